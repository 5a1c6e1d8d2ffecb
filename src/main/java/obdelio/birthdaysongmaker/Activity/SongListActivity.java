/*
 * Shows a list of song names in a RecyclerView and refreshes that list from a remote API at most
 * once per stored interval, falling back to a cached copy. onCreate fetches remote config, and its
 * completion callback reads the API URL and password. It then either starts GetData or renders the
 * cached list directly through settabdata. GetData posts the stored cache counter and password,
 * saves the returned url, list and cache into Preference, and then calls settabdata, which
 * rebuilds the adapter from the stored "list" JSON array. The interstitial ad loaded in onCreate
 * is handed to every adapter built.
 */
package obdelio.birthdaysongmaker.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obdelio.birthdaysongmaker.Adapter.SongListAdapter;
import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.HttpServiceHandler;
import obdelio.birthdaysongmaker.Utils.Preference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public RelativeLayout back;
    public ProgressBar progressBar;
    public TextView emptyView;
    public SongListAdapter songListAdapter;

    /**
     * Replaced with a freshly parsed array on every settabdata call.
     */
    public JSONArray songs;
    public Preference preference;
    /**
     * The pattern uses "HH" (24-hour clock), so a stored time such as 20240102 21:00:00 reads back
     * as 9 PM.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public InterstitialAd iad;

    /**
     * These are remote-config key names, not the values; the values land in apiUrl and password.
     */
    public final String API_URL = "API_URL";
    public final String PASSWORD = "PassWord";
    /**
     * Both stay null until the remote-config callback runs, and GetData is only started from that
     * callback, so they are set before doInBackground reads them.
     */
    public String apiUrl,password;
    public AdView adView;

    public void initViews(){
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        initViews();
        preference = new Preference(this);

        progressBar.setVisibility(View.VISIBLE);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // onComplete fires whether the fetch succeeded or failed, and the task result is never
        // checked, so the currently active config values are read either way.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        apiUrl=mFirebaseRemoteConfig.getString(API_URL);
                        password = mFirebaseRemoteConfig.getString(PASSWORD);
                        if(Const.isOnline(SongListActivity.this)) {
                            // A fetch happens when no list or no next-call time is stored yet;
                            // otherwise it waits for the stored time. For example, if
                            // songNextCallDt is one hour in the past, compareTo returns a positive
                            // value and GetData runs; if it is one hour ahead, the cached list is
                            // shown.
                            if (preference.getString("list") != null && preference.getString("songNextCallDt") != null) {
                                String songNextCallDt = preference.getString("songNextCallDt");
                                Date currentDate = new Date();
                                Date newdate;
                                try {
                                    newdate = dateFormat.parse(songNextCallDt);
                                    if (currentDate.compareTo(newdate) > 0) {
                                        new GetData().execute();
                                    } else {
                                        settabdata();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new GetData().execute();
                            }
                        }else {
                            // Offline, the cached list is shown, or the empty view appears if
                            // nothing was ever stored.
                            settabdata();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // The completion listener is dispatched on the main thread after onCreate returns, so iad
        // and the layout manager below already exist when settabdata first runs.
        iad = new InterstitialAd(SongListActivity.this);
        iad.setAdUnitId(getString(R.string.full));
        AdRequest adIRequest = new AdRequest.Builder().build();
        iad.loadAd(adIRequest);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The banner only takes space once an ad has actually loaded.
                adView.setVisibility(View.GONE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL,false));
    }

    /**
     * Runs the POST off the main thread; onPostExecute runs back on the main thread, which lets it
     * touch views.
     */
    public class GetData extends AsyncTask<Void, Void, String> {

        public String response;

        private GetData() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... voids) {
            // The server's cache counter from the previous successful response is echoed back with
            // each request.
            int cache = preference.getInteger("cache");
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("cache",cache+"");
                jsonObj.put("forApp","2");
                jsonObj.put("password",password);

                HttpServiceHandler sh = new HttpServiceHandler();

                // Making a request to url and getting response
                response = sh.makeServiceCall(apiUrl, "POST", jsonObj);

                if (response != null) {
                    JSONObject resObj = new JSONObject(response);
                    // If success is not 1, stored data is left unchanged, but the response is
                    // still returned, so onPostExecute still pushes the next-call time forward.
                    if (resObj.getInt("success") == 1) {
                        preference.setString("url", resObj.getString("url"));

                        preference.setString("list", resObj.getString("list"));

                        preference.setInteger("cache", resObj.getInt("cache"));
                        // Cleared after every successful save of new data.
                        preference.setBoolean(Const.data,false);

                    }
                    return response;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null result from a JSON error or an empty response leaves songNextCallDt
            // untouched, so the next onCreate tries the request again.
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Runs on every outcome and shows whatever list is currently stored.
            settabdata();
            progressBar.setVisibility(View.GONE);

            if(response!=null){
                // Stores the time from Const.addDays(now, 1), formatted with dateFormat, as the
                // point after which onCreate will call the API again.
                preference.setString("songNextCallDt",dateFormat.format(Const.addDays(new Date(),1)));
            }

        }

    }

    public void settabdata(){
        try {
            // The "[]" default turns a missing list into an empty array, which leads to the empty
            // view.
            songs = new JSONArray(preference.getString("list","[]"));
            String[] songNames = new String[songs.length()];
            for (int i = 0; i < songs.length(); i++) {
                songNames[i] = songs.getString(i);
            }

            // A new adapter is built on each call, so a refresh after GetData replaces the cached
            // rows entirely.
            songListAdapter = new SongListAdapter(this, songNames,iad);
            recyclerView.setAdapter(songListAdapter);

            if(songNames.length>0) {
                emptyView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
