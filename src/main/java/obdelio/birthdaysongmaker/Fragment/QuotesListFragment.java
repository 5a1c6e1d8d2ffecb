/*
 * Shows the quotes of one category as a list. They are read from QuotesHelper in a background
 * AsyncTask and shown through the inner ListAdapter. Tapping a quote opens a small dialog that
 * copies it to the clipboard or shares it as plain text. setIndex must be called before the view
 * is created, because onCreateView starts the load with the stored category. A tap counter in the
 * default SharedPreferences under "quoteAdCnt" decides when an interstitial is shown before the
 * dialog; the ad's close listener reloads it and then opens the dialog.
 */
package obdelio.birthdaysongmaker.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.sqLite.QuotesHelper;

public class QuotesListFragment extends Fragment {

    /**
     * The category is passed to QuotesHelper as a string. setIndex stores the page position plus
     * one, and the value stays 0 if setIndex is never called.
     */
    public int index = 0;
    public RecyclerView recyclerview;
    public ProgressBar progressBar;
    public InterstitialAd interstitialAd;
    public SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quotest_fragment, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A fresh interstitial is created and starts loading each time the view is built.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        recyclerview = view.findViewById(R.id.recyclerView);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        Log.i("Catindex", " vvv_category : " + index);
        progressBar = view.findViewById(R.id.progressBar1);
        // Runs the query off the main thread. The list appears only when onPostExecute sets the
        // adapter, and the progress bar shows until then.
        new LoadData().execute("");
        return view;
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        public Context context;
        public ArrayList<String> quotes;

        public ListAdapter(Context context, ArrayList<String> quotes) {
            this.context = context;
            this.quotes = quotes;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView messageView;

            public MyViewHolder(View view) {
                super(view);
                messageView = view.findViewById(R.id.msg);
                cardView = view.findViewById(R.id.mainLyt);
            }
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            String item = quotes.get(position);
            holder.messageView.setText(item);
            holder.cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The counter reads as 0 when absent, and each tap in the else branch adds
                    // one. When it equals Const.QuotesAdClickCnt, the ad branch runs and resets
                    // it. Starting from 0, the ad branch therefore comes on every
                    // (QuotesAdClickCnt + 1)th tap.
                    if (preferences.getInt("quoteAdCnt", 0) == Const.QuotesAdClickCnt) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            // With no ad loaded, the dialog opens directly, yet the counter still
                            // resets below.
                            optionDialog(context, item);
                        }
                        // The listener is set after show(), but the close callback comes only once
                        // the user dismisses the ad. So this listener still receives it and opens
                        // the dialog for this same quote. A later ad-branch tap replaces it.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                optionDialog(context, item);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                        SharedPreferences.Editor edi = preferences.edit();
                        edi.putInt("quoteAdCnt", 0);
                        edi.apply();
                    } else {
                        SharedPreferences.Editor edi = preferences.edit();
                        // apply() writes to disk in the background, but the in-memory value
                        // updates at once, so the next tap reads the new count.
                        edi.putInt("quoteAdCnt", preferences.getInt("quoteAdCnt", 0) + 1);
                        edi.apply();
                        optionDialog(context, item);
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quotes_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    public class LoadData extends AsyncTask<String, Void, String> {

        public ArrayList<String> messages;

        private LoadData() {}

        @Override
        public String doInBackground(String... urls) {
            // Reads on the worker thread. The result travels through the messages field rather
            // than the return value, which is always null.
            messages = QuotesHelper.getInstance(getActivity()).getMsgByCat(String.valueOf(index));
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread, so it may touch views. A new adapter replaces any earlier
            // one, and the progress bar is hidden once rows are set.
            ListAdapter listAdapter = new ListAdapter(getActivity(), messages);
            recyclerview.setAdapter(listAdapter);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void optionDialog(final Context context, final String item) {
        // The dialog is built from getActivity(), so the fragment must still be attached when a
        // quote is tapped.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quote_option_d);
        LinearLayout relativeViewCopy = dialog.findViewById(R.id.relativeViewCopy);
        LinearLayout relativeViewShare = dialog.findViewById(R.id.relativeViewShare);
        relativeViewCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Honeycomb only the older android.text ClipboardManager exists. Later
                // versions use a ClipData whose label is the quote text itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(item);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(item, item);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(context, context.getString(R.string.copied_msg), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        relativeViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, item);
                // The chooser asks the user for the target app each time. The dialog closes right
                // after launching it.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setIndex(int position) {
        Log.i("Catindex", " v1 : " + position);
        // Page position 0 becomes category 1 and position 1 becomes category 2.
        position = position + 1;
        this.index = position;
        Log.i("Catindex", " category : " + position);
    }
}
