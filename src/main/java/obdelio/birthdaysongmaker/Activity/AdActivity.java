/*
 * Runs a menu screen that shows a three-column grid of ads, sends the three menu tiles to other
 * activities and opens the policy page in a viewer. The grid is filled at once from the JSON text
 * cached in preferences. An AdsOperation posts the app id to the ads URL when no next-fetch time
 * is stored or that time has passed. A successful reply replaces the cache, refreshes the adapter
 * and stores a new next-fetch time, so later launches reuse the cache. Back presses go through a
 * counter in preferences that decides when the rating dialog appears.
 */
package obdelio.birthdaysongmaker.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import obdelio.birthdaysongmaker.Adapter.AdViewAdapter;
import obdelio.birthdaysongmaker.BuildConfig;
import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public AdViewAdapter adapter;
    public LinearLayout birthDaySongLayout, quotesLayout, mySongLayout;
    public ImageView policyButton;

    /**
     * The format stores the next-fetch time as text in preferences, on the 24-hour clock.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    @SuppressLint("StaticFieldLeak")
    public Preference preference;

    /**
     * Returns false when there is no active network or it is not connected; dialogBox uses it to
     * decide whether to record the rating as given.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the rating dialog from R.layout.rate_d in place of the normal back action, so both
     * buttons close it and also finish the activity.
     */
    public void dialogBox() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_d);
        try {
            // The transparent background leaves only the layout's content visible; a null window
            // is caught and only logged.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        Button okay = dialog.findViewById(R.id.okay);
        Button cancel = dialog.findViewById(R.id.cancel);

        okay.setOnClickListener(view -> {
            // The flag is stored only with a network, so an offline tap still opens the store page
            // but the dialog can appear again on a later back press.
            if (isNetworkAvailable()) {
                preference.setBoolean("ratingGiven", true);
            }
            try {
                // The market scheme opens the app's store page; when no app handles it,
                // ActivityNotFoundException falls back to the web link in R.string.menu_share_link
                // followed by the same application id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
            } catch (ActivityNotFoundException activityNotFoundException) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + BuildConfig.APPLICATION_ID)));
            }
            dialog.dismiss();
            finish();
        });

        cancel.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ad);
        // Above API 22 the permission screen is started on top, since runtime permissions apply
        // from API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RequestPermissionsActivity.startPermissionActivity(this);
        }
        preference = new Preference(this);
        birthDaySongLayout = findViewById(R.id.loutBirthDaySong);
        quotesLayout = findViewById(R.id.loutQuotes);
        mySongLayout = findViewById(R.id.loutMySong);
        policyButton = findViewById(R.id.policyBtn);
        birthDaySongLayout.setOnClickListener(this);
        quotesLayout.setOnClickListener(this);
        mySongLayout.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        JSONObject object = null;
        try {
            // A missing cache yields the empty object "{}"; text that fails to parse leaves object
            // null, and that null is what the adapter receives.
            object = new JSONObject(preference.getString("AdJson", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new AdViewAdapter(this, object);
        recyclerView.setAdapter(adapter);

        // Reload the ads only once the stored next call date has passed
        if (preference.getString("AdJson") != null && preference.getString("nextCallDate") != null) {
            String date = preference.getString("nextCallDate");
            Date currentDate = new Date();
            Date nextDate;
            try {
                // An unparseable stored date lands in the catch and no fetch is made on this
                // launch; compareTo above 0 means the current time is later than the stored one.
                nextDate = dateFormat.parse(date);
                if (currentDate.compareTo(nextDate) > 0) {
                    AdsOperation obj = new AdsOperation(getResources().getString(R.string.ads_json));
                    obj.execute("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached JSON or no stored date, as on a first run, the ads are fetched right
            // away.
            AdsOperation obj = new AdsOperation(getResources().getString(R.string.ads_json));
            obj.execute("");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loutBirthDaySong:
                startActivity(new Intent(this, FirstActivity.class));
                break;
            case R.id.loutQuotes:
                startActivity(new Intent(this, QuotesListActivity.class));
                break;
            case R.id.loutMySong:
                startActivity(new Intent(this, SongListActivity.class));
                break;
            case R.id.policyBtn:
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(getString(R.string.policy_url)));
                startActivity(myIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the rating counter, which may show the dialog instead of leaving.
        ratingDialog();
    }

    /**
     * Once ratingGiven is true, back acts normally. Otherwise a count of 0 or Const.rateCnt shows
     * the dialog and resets the count to 1, and any other count is raised by one before back acts
     * normally. With a rateCnt of 5, the first press (count 0) shows the dialog, the next four
     * raise the count from 1 to 5 and leave, and the press after that shows it again.
     */
    public void ratingDialog() {
        if (!preference.getBoolean("ratingGiven", false)) {
            if (preference.getInteger("ratingCnt") != Const.rateCnt && preference.getInteger("ratingCnt") != 0) {
                preference.setInteger("ratingCnt", preference.getInteger("ratingCnt") + 1);
                super.onBackPressed();
            } else {
                preference.setInteger("ratingCnt", 1);
                dialogBox();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Fetches the ad JSON off the main thread: doInBackground returns the response body or null,
     * and onPostExecute applies it on the main thread.
     */
    public class AdsOperation extends AsyncTask<String, Void, String> {

        public String url;

        public AdsOperation(String url) {
            this.url = url;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            String response = null;
            HttpURLConnection conn = null;
            try {

                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send the body as a POST.
                conn.setDoOutput(true);
                conn.setDoInput(true);

                JSONObject data_obj = new JSONObject();
                data_obj.put("appId", BuildConfig.APPLICATION_ID);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is a form-encoded string that holds only appId.
                writer.write(getPostDataString(data_obj));

                writer.flush();
                writer.close();
                os.close();

                // Reading the status sends the request; for an error status getInputStream throws,
                // the catch logs it and null is returned.
                conn.getResponseCode();

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer response1 = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    response1.append(line);
                }
                br.close();
                response = response1.toString();

            } catch (Exception e) {
                System.out.println("MainActivity.LongOperation.doInBackground()" + e);
            } finally {
                // disconnect also releases the connection's streams when a step above throws.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // A null result or a body that is not a JSON object leaves the cache and the
                // next-fetch time as they were, so the next launch tries again.
                if (result != null) {
                    JSONObject resultObject = new JSONObject(result);
                    adapter.refresh(resultObject);
                    // The raw text is cached so onCreate can rebuild the grid without a network.
                    preference.setString("AdJson", result);
                    // The next fetch is allowed after the date Const.addDays gives for now and 3,
                    // stored in dateFormat's text form so onCreate can parse it back.
                    preference.setString("nextCallDate",dateFormat.format(Const.addDays(new Date(),3)));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Joins each key and value of params as key=value pairs separated by &, URL-encoding both in
     * UTF-8; for example {"appId":"a b"} gives appId=a+b. The order follows the JSON object's key
     * iteration, and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
