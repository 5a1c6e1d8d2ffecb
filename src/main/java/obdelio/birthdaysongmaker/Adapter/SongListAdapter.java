/*
 * Lists song file names as tappable rows and opens PlayerActivity for the tapped one, passing the
 * whole name array and its position. A tap works only when Const.isOnline reports a connection;
 * otherwise a snackbar shows. A click counter kept through Preference under "songAdCnt" decides
 * when the interstitial supplied by the owning SongListActivity is shown before the player opens.
 * After that ad closes, its listener reloads it and then starts the player.
 */
package obdelio.birthdaysongmaker.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import obdelio.birthdaysongmaker.Activity.PlayerActivity;
import obdelio.birthdaysongmaker.Activity.SongListActivity;
import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.Preference;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public String[] data;
    public SongListActivity activity;
    public Preference preference;
    /**
     * Shared by all rows. This adapter both shows the ad and reloads it after each close.
     */
    public InterstitialAd interstitialAd;

    public SongListAdapter(SongListActivity activity, String[] data, InterstitialAd interstitialAd) {
        context = activity;
        this.data = data;
        this.activity = activity;
        preference = new Preference(activity);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String dText = data[position];
        Log.i("item_dText", " : " + dText);
        ListHeaderViewHolder holder1 = (ListHeaderViewHolder) holder;
        // Drops the extension by cutting at the last '.', so "song.mp3" shows as "song". Each name
        // needs a '.': without one, lastIndexOf returns -1 and substring throws.
        holder1.header_title.setText(dText.substring(0, dText.lastIndexOf('.')));
        holder1.relativeFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Const.isOnline(context)) {
                    // The counter rises by one for each online tap that takes the else branch.
                    // Once it equals Const.SongsClickCnt, the ad branch runs and resets it to 0.
                    // Starting from 0, the ad branch therefore comes on every (SongsClickCnt +
                    // 1)th tap.
                    if (preference.getInteger("songAdCnt") == Const.SongsClickCnt) {
                        // If no ad is ready, the player opens at once and the ad is skipped for
                        // this round, since the counter still resets below.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(activity, PlayerActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("data", data);
                            // The activity gets this player's result back under request code 15.
                            activity.startActivityForResult(intent, 15);
                        }
                        // The listener is set after show(), but the close callback only comes once
                        // the user dismisses the ad, after this handler has returned, so this
                        // listener receives it. Each ad-branch tap replaces the previous listener.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Intent intent = new Intent(activity, PlayerActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("data", data);
                                activity.startActivityForResult(intent, 15);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                        preference.setInteger("songAdCnt", 0);
                    } else {
                        preference.setInteger("songAdCnt", preference.getInteger("songAdCnt") + 1);
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("data", data);
                        activity.startActivityForResult(intent, 15);
                    }
                } else {
                    Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), context.getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.recycle_header, parent, false);
        return new SongListAdapter.ListHeaderViewHolder(v);
    }

    /**
     * Holds the title text and the clickable row layout of one recycle_header row.
     */
    public static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public RelativeLayout relativeFull;
        public CardView callCard;

        public ListHeaderViewHolder(View view) {
            super(view);
            this.header_title = view.findViewById(R.id.header_title);
            this.relativeFull = view.findViewById(R.id.relativeFull);
            this.callCard = view.findViewById(R.id.callCard);
        }
    }
}
