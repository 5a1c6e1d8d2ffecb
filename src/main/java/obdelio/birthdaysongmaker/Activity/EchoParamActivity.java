/*
 * Shows a scrollable list of values for one echo setting, and when a row is tapped it stores that
 * row's text in a static field of Const and closes. The setting comes from the integer extra "pp"
 * read in onCreate. It picks the heading, the list the adapter shows, the Const field that decides
 * the tick mark, and the field a tap writes. Modes 1, 2 and 4 list the in_out_gain string array;
 * every other mode lists generated values from 100 to 1900. A row is ticked when its text equals
 * the current Const value, so the earlier choice shows as selected when the screen opens.
 */
package obdelio.birthdaysongmaker.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

public class EchoParamActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public EchoParamsAdapter adapter;
    // 1 = in gain, 2 = out gain, 3 = delay, anything else = decay
    public int pickerMode = -1;
    /**
     * Numeric choices held as strings and filled once in onCreate. They are shown for mode 3 and
     * for any mode other than 1, 2 or 4.
     */
    public ArrayList<String> options = new ArrayList<>();
    public RelativeLayout backButton;
    public TextView heading;
    public AdView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back);
        heading = findViewById(R.id.headingMain);

        // Steps of 10 from 100 through 1900 inclusive give (1900 - 100) / 10 + 1 = 181 entries:
        // "100", "110", and so on up to "1900".
        for (int i = 100; i <= 1900; i = i+10){
            options.add(""+i);
        }

        // A missing extra leaves -1. In that case the decay heading is shown below, but the
        // adapter uses the numeric list, because only 1, 2 and 4 choose the string array.
        pickerMode = getIntent().getIntExtra("pp",-1);

        if (pickerMode == 1) {
            heading.setText(getString(R.string.in_gain));
        } else if (pickerMode == 2) {
            heading.setText(getString(R.string.out_gain));
        } else if (pickerMode == 3) {
            heading.setText(getString(R.string.delay));
        } else {
            heading.setText(getString(R.string.decay));
        }

        // The adapter reads pickerMode and options from the enclosing activity, so both are set
        // before it is attached.
        adapter = new EchoParamsAdapter();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inner, non-static class, so it can reach the activity's pickerMode, options, getResources
     * and finish.
     */
    public class EchoParamsAdapter extends RecyclerView.Adapter<EchoParamsAdapter.ItemRowHolder> {

        private EchoParamsAdapter() {
        }

        @Override
        public int getItemCount() {
            // Must pick the same source as onBindViewHolder; otherwise a position could run past
            // the end of the list indexed there.
            if((pickerMode == 1) || (pickerMode == 2) || (pickerMode == 4)) {        // *********InGain,OutGain,Decay
                return (getResources().getStringArray(R.array.in_out_gain).length);
            } else {
                return options.size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder itemRowHolder, @SuppressLint("RecyclerView") final int position) {

            if((pickerMode == 1) || (pickerMode == 2) || (pickerMode == 4)) {        // *********InGain,OutGain,Decay

                itemRowHolder.title.setText(getResources().getStringArray(R.array.in_out_gain)[position]);

            } else {
                itemRowHolder.title.setText(options.get(position));
            }

            // Compares the text just set on the row with the stored value, not the source list.
            // The match is exact, so a row is ticked only when its string is identical to the
            // Const field for this mode.
            if (pickerMode == 1) {                 // *********InGain

                if(Const.inGain.equals(itemRowHolder.title.getText().toString())) {
                    itemRowHolder.tickIcon.setVisibility(View.VISIBLE);
                } else {
                    itemRowHolder.tickIcon.setVisibility(View.GONE);
                }

            } else if (pickerMode == 2) {      // *********OutGain

                if(Const.outGain.equals(itemRowHolder.title.getText().toString())) {
                    itemRowHolder.tickIcon.setVisibility(View.VISIBLE);
                } else {
                    itemRowHolder.tickIcon.setVisibility(View.GONE);
                }

            } else if (pickerMode ==3) {      // *********Delay

                if(Const.delays.equals(itemRowHolder.title.getText().toString())) {
                    itemRowHolder.tickIcon.setVisibility(View.VISIBLE);
                } else {
                    itemRowHolder.tickIcon.setVisibility(View.GONE);
                }

            } else {      // *********Decay

                // Reached for mode 4 and for any unexpected mode, matching the heading's fallback
                // to decay.
                if(Const.decays.equals(itemRowHolder.title.getText().toString())) {
                    itemRowHolder.tickIcon.setVisibility(View.VISIBLE);
                } else {
                    itemRowHolder.tickIcon.setVisibility(View.GONE);
                }
            }

            // A tap copies the row's displayed text into the Const field for the current mode and
            // closes the screen. No result Intent is set; the chosen value lives only in Const.
            itemRowHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pickerMode == 1) {      // *********InGain

                        Const.inGain =     itemRowHolder.title.getText().toString();
                        finish();

                    } else if (pickerMode == 2) {      // *********OutGain

                        Const.outGain =     itemRowHolder.title.getText().toString();
                        finish();

                    } else if (pickerMode ==3) {      // *********Delay

                        Const.delays =     itemRowHolder.title.getText().toString();
                        finish();

                    } else {      // *********Decay

                        Const.decays =     itemRowHolder.title.getText().toString();
                        finish();
                    }
                }
            });
        }

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);

            return new ItemRowHolder(v);
        }

        /**
         * Holds the views of one recycle_items row. The image view is hidden at creation because
         * this list shows only text and a tick.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public RelativeLayout row;
            public RelativeLayout playPause;
            public ImageView tickIcon;
            public ImageView image;

            public ItemRowHolder(View view) {
                super(view);

                this.row = view.findViewById(R.id.rel);
                this.playPause = view.findViewById(R.id.playPause);
                this.title = view.findViewById(R.id.pretv);
                this.tickIcon = view.findViewById(R.id.ticked);
                this.image = view.findViewById(R.id.img);

                image.setVisibility(View.GONE);
            }
        }
    }
}
