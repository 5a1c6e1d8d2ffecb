/*
 * Shows a list of bundled birthday tracks and records the chosen one as a file path and display
 * name in static fields of BirthDaySongActivity, which the calling screen can read after this one
 * finishes. Tapping a row, when Const.mainInt is 1, copies the matching raw resource into a hidden
 * .Ringtones folder under an app-named directory on external storage, clearing that folder first,
 * then ticks the row and closes. The Next control opens the system ringtone picker instead, and
 * its result is turned into a file path through PathUtil and stored in the same static fields. A
 * banner ad is requested at start and is shown or hidden depending on whether it loads.
 */
package obdelio.birthdaysongmaker.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.PathUtil;

public class MusicFilesActivity extends AppCompatActivity {
    public RecyclerView musicListRV;
    public RecycleAdapter adapter;
    public RelativeLayout backButton;
    public TextView nextTextView;
    /**
     * Holds the URI returned by the system ringtone picker and is set only in onActivityResult.
     */
    public Uri selectedRingtoneUri;
    public AdView adView;

    /**
     * Raw audio resources that line up by index with trackNames, so row i plays rawResourceIds[i]
     * and shows trackNames[i]. The numeric resource id also names the copied file, as in
     * "<id>.mp3".
     */
    public int[] rawResourceIds = {
            R.raw.a_sample_birthday,
            R.raw.a_tradition,
            R.raw.a_chorus_bday,
            R.raw.a_child_bday,
            R.raw.a_my_bdaysong,
            R.raw.a_classic_bday

    };

    /**
     * getItemCount takes its count from rawResourceIds.length, so this array must be at least as
     * long or onBindViewHolder throws an ArrayIndexOutOfBoundsException.
     */
    public String[] trackNames = {
            "Hindi Birthday Song",
            "Traditional Birthday Song",
            "Chorus Birthday Song",
            "Child Birthday Song",
            "Sweet Birthday Song",
            "Classic Birthday Song"

    };
    /**
     * Streams a raw resource into destinationPath in 1024-byte chunks, overwriting any existing
     * file. A resource id of 0 writes nothing. Read and write errors propagate as IOException
     * after the finally block has closed whichever streams were opened.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int resourceId, String destinationPath) throws IOException {
        if (resourceId == 0) {
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = getResources().openRawResource(resourceId);
            out = new FileOutputStream(destinationPath);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and the > 0 test ends the loop there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /* Deletes the files directly inside the given directory */
    private void deleteDirectory(File directory) {
        // A path that is not a directory is left untouched. Only direct children are removed, and
        // File.delete does not remove a subfolder that still holds files.
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (String child : children) {
                new File(directory, child).delete();
            }
        }
    }

    /**
     * setContentView must run before the findViewById calls, because they look up views in that
     * layout.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);

        adView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // Visibility follows the ad result, so a failed request leaves no empty banner space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }

        });


        /* Assign Views */
        musicListRV = findViewById(R.id.musicListRV);
        nextTextView = findViewById(R.id.nextTV);
        backButton = findViewById(R.id.back);

        adapter = new RecycleAdapter();

        /* Handle Events */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Next opens the system picker limited to ringtone-type sounds. Request code 1 is the
        // value onActivityResult checks for.
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                startActivityForResult(intent, 1);
            }
        });

        /* Build Adapter and Events */
        musicListRV.setHasFixedSize(true);
        // VERTICAL with reverseLayout false lists the tracks top to bottom in array order.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        musicListRV.setLayoutManager(llm);
        musicListRV.setAdapter(adapter);
    }
    /**
     * Acts only on request code 1 with RESULT_OK. Any other result leaves the static fields
     * unchanged and keeps this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check the request code to identify which intent result it is
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Ringtone is selected, store the Uri in the selectedRingtoneUri variable
                selectedRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                try {
                    // Get the ringtone title
                    Ringtone ringtone = RingtoneManager.getRingtone(this, selectedRingtoneUri);
                    String ringtoneTitle = ringtone.getTitle(this);
                    // PathUtil converts the picked URI to a filesystem path. The display name is
                    // the text after the last '/', so "/sdcard/Ringtones/ring.mp3" gives
                    // "ring.mp3". If the path is null, the substring call throws, the catch below
                    // prints the error, and the screen stays open.
                    BirthDaySongActivity.music1Path = PathUtil.getPath(getApplicationContext(),selectedRingtoneUri);
                    Log.d("aaaaaaaaaaa", BirthDaySongActivity.music1Path+"");
                    BirthDaySongActivity.music1FileName = BirthDaySongActivity.music1Path.substring(BirthDaySongActivity.music1Path.lastIndexOf("/")+1);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /* Create The List Adapter */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ItemRowHolder> {
        private RecycleAdapter() {
        }

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder holder, final @SuppressLint("RecyclerView") int position) {

            // Titles are set only when Const.mainInt is 1. Otherwise getItemCount returns 0 and no
            // row is bound.
            if (Const.mainInt == 1) {
                holder.titleText.setText(trackNames[position]);
            }

            // The tick marks the row whose index is stored in Const.musicfilepos. The else branch
            // is needed because a recycled holder keeps the visibility from its previous row.
            if (Const.musicfilepos == position) {
                holder.tickedImage.setVisibility(View.VISIBLE);
            } else {
                holder.tickedImage.setVisibility(View.GONE);
            }

             /* Set Click Event */
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                // Returns true when the file is absent, so the copy below runs only when no copy
                // of this track exists yet.
                private boolean checkPathAvailability(String musicPath) {
                    File file = new File(musicPath);
                    return !file.exists();
                }
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // Each track has a fixed path. For index 0 it is <external storage>/<app
                    // name>/.Ringtones/<rawResourceIds[0]>.mp3.
                    if (Const.mainInt == 1) {
                        BirthDaySongActivity.music1Path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + ".Ringtones" + File.separator + rawResourceIds[position] + ".mp3";
                        BirthDaySongActivity.music1FileName = trackNames[position];

                        // When the copy is missing, both folders are created one level at a time
                        // with mkdir before writing.
                        if (checkPathAvailability(BirthDaySongActivity.music1Path)) {
                            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                            if (!folder.exists()) {
                                folder.mkdir();//If there is no folder it will be created.
                            }
                            File folder1 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + ".Ringtones");
                            if (!folder1.exists()) {
                                folder1.mkdir();//If there is no folder it will be created.
                            }
                            // Clearing the folder first keeps at most the newly copied track in
                            // it, so a track chosen earlier is copied again the next time it is
                            // picked.
                            deleteDirectory(folder1);
                            String fileName =  rawResourceIds[position] + ".mp3";
                            try {
                                // On an IOException the partial file is removed and no track
                                // is chosen, so Play and Save ask for one.
                                CopyRAWtoSDCard(rawResourceIds[position], folder1.getAbsolutePath() + File.separator + fileName);
                            } catch (IOException e) {
                                e.printStackTrace();
                                new File(folder1, fileName).delete();
                                BirthDaySongActivity.music1Path = null;
                                BirthDaySongActivity.music1FileName = null;
                            }

                        }
                        // finish() only asks for the activity to close, so the next line still
                        // runs and stores the selected index.
                        finish();
                        Const.musicfilepos = position;
                    }
                    // Rebinds every row so the tick moves to the newly selected position.
                    adapter.notifyDataSetChanged();
                }

            });

        }

        @Override
        public int getItemCount() {
            // The list is empty unless Const.mainInt is 1.
            int cnt = 0;
            if (Const.mainInt == 1) {
                cnt = rawResourceIds.length;
            }

            return cnt;
        }

        /**
         * Looks up each row's child views once when the row is inflated, so binding does not
         * repeat findViewById.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout, playPauseLayout, moreLayout;
            public TextView titleText;
            public ImageView iconImage, tickedImage;

            public ItemRowHolder(View v) {
                super(v);

                /* Assign Views */
                itemLayout = v.findViewById(R.id.rel);
                playPauseLayout = v.findViewById(R.id.playPause);
                titleText = v.findViewById(R.id.pretv);
                moreLayout = v.findViewById(R.id.more);
                tickedImage = v.findViewById(R.id.ticked);
                iconImage = v.findViewById(R.id.img);

                /* Set The List Image */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iconImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_musical_note, getApplicationContext().getTheme()));
                } else {
                    iconImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_musical_note));
                }
            }
        }
    }
}//end of class
