/*
 * Builds a birthday song screen. The first track defaults to a song copied from raw resources to
 * external storage. The second track comes from one of four voice sources listed in a
 * RecyclerView. Play starts the first track at once and the second after
 * Const.handlersec[Const.musicfilepos] milliseconds. Save asks for a name, rejects blank names and
 * names already in FirstActivity.ringtones, then starts AfterMusicAsyncClass and shows an
 * interstitial ad. Track paths and names live in public static fields, which onResume displays
 * again on return; back first closes the voice picker and only then clears that state and
 * finishes.
 */
package obdelio.birthdaysongmaker.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.PathUtil;

/**
 * A single onClick handles the back layout, both track layouts, Play and Save; findViews registers
 * all five.
 */
public class BirthDaySongActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in findViews to the newest instance, so it refers to the screen created last.
     */
    @SuppressLint("StaticFieldLeak")
    public static BirthDaySongActivity mainActivity;
    /**
     * The two tracks' paths and names. onCreate may set music1 to the bundled song, and the voice
     * picker sets music2. Play and Save both show a notice instead of running while either path is
     * null.
     */
    public static String music1FileName;
    public static String music1Path;
    public static String music2FileName;
    public static String music2Path;
    /**
     * Cleared along with the track fields whenever the screen is left through back.
     */
    public static String silencePath;
    public RelativeLayout music1Layout;
    public RelativeLayout music2Layout;
    public RelativeLayout backLayout;
    public TextView music1TextView;
    public TextView music2TextView;
    public TextView headingTextView;
    /**
     * The voice picker panel; while it is visible, back closes it instead of leaving the screen.
     */
    public RelativeLayout preRelativeLayout;
    public Button saveButton, playButton;
    public SeekBar volumeSeekBar;
    public RecyclerView recyclerView;
    /**
     * Row titles from R.array.postfix. The adapter indexes this array by row position, so it needs
     * at least as many entries as voiceImageList.
     */
    public String[] chooseAudioAction;
    /**
     * Preview players. Play releases and recreates both, and the completion listener sets both to
     * null, so every use checks for null first.
     */
    public MediaPlayer player1, player2;
    public Handler handler;
    /**
     * Result of the latest name check in the save dialog; a true value stops the save.
     */
    public boolean duplicateNameFound = false;
    public LinearLayout songCollectionLayout;
    /**
     * Fixed file for recorded voice, handed to RecordedAudioActivity by row 3.
     */
    public String recordingPath;
    public MusicListAdapter musicListAdapter;
    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Icons for the voice sources. The array length sets the row count, and the row index picks
     * the action in the row click switch: 0 none, 1 text to speech, 2 pick from storage, 3 record.
     */
    public int[] voiceImageList = {R.drawable.ic_none, R.drawable.ic_text_to_speech, R.drawable.ic_storage, R.drawable.ic_voice};
    /**
     * Row that shows the tick; it goes back to 0 whenever the second track is cleared or picking
     * fails.
     */
    public int selectedIndex = 0;

    /**
     * Streams a raw resource into rawFile in 1 KB chunks and replaces any existing file there. A
     * rawId of 0 copies nothing. Both streams close through try-with-resources, and an IOException
     * passes to the caller, which deletes the partial file.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int rawId, String rawFile) throws IOException {
        byte[] buff = new byte[1024];
        if (rawId == 0) {
            return;
        }
        try (InputStream raw = getResources().openRawResource(rawId);
             FileOutputStream out = new FileOutputStream(rawFile)) {
            while (true) {
                int read = raw.read(buff);
                // read() returns -1 at end of stream; a return of 0 also ends the copy.
                if (read <= 0) {
                    break;
                }
                out.write(buff, 0, read);
            }
        }
    }

    /**
     * The bundled song's file, which onCreate copies and onResume copies again when missing.
     */
    private String bundledSongPath() {
        // Built from the external storage root and the app name, so onResume can compare it with
        // music1Path to tell whether the bundled song is still the selected first track.
        return Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones" + File.separator + "2131689476" + ".mp3";
    }

    /**
     * Returns true when nothing exists at the path, so callers read true as "needs creating".
     */
    private boolean checkPathAvailability(String path) {
        return !new File(path).exists();
    }

    /**
     * Deletes the entries directly inside dir but not dir itself; a subdirectory that still has
     * contents is not removed.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                new File(dir, child).delete();
            }
        }
    }

    /**
     * Binds every view field, creates fresh players, a handler and the adapter, and sets this
     * activity as click listener. onCreate calls this before it touches any view field.
     */
    private void findViews() {
        this.music1Layout = findViewById(R.id.music1Lay);
        this.music2Layout = findViewById(R.id.music2Lay);
        this.backLayout = findViewById(R.id.back);
        this.music1TextView = findViewById(R.id.music1);
        this.music2TextView = findViewById(R.id.music2);
        this.headingTextView = findViewById(R.id.headingMain);
        this.preRelativeLayout = findViewById(R.id.preReLay);
        this.saveButton = findViewById(R.id.save);
        this.playButton = findViewById(R.id.play);
        this.volumeSeekBar = findViewById(R.id.volumeSB);
        this.recyclerView = findViewById(R.id.musiclistRecyclerView);
        this.songCollectionLayout= findViewById(R.id.loutSongCollection);
        this.player1 = new MediaPlayer();
        this.player2 = new MediaPlayer();
        this.handler = new Handler();
        this.musicListAdapter = new MusicListAdapter();
        // Publishes this instance through the static field.
        mainActivity = this;

        // Creates the recordings folder, and the app folder above it, before recordingPath points
        // into it.
        File filePathFile =new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/" + ".Recordings");
        if (!filePathFile.exists()) {
            filePathFile.mkdirs();
        }
        this.recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + ".Recordings/" + "RecordedAudio.mp3";
        this.music1Layout.setOnClickListener(this);
        this.music2Layout.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker panel closes for every result, whatever the request code.
        this.preRelativeLayout.setVisibility(View.GONE);
        if (requestCode == 1) {
            try {
                String filePath;
                if (data != null) {
                    music2Path = PathUtil.getPath(getApplicationContext(), data.getData());
                    Log.d("bbbbbbbb", "pathact" + music2Path);
                    // Takes the text after the last slash, so /sdcard/Music/wish.mp3 gives
                    // wish.mp3. A null path from PathUtil throws here, and the catch then clears
                    // the selection.
                    filePath = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                    music2FileName = filePath;
                    this.music2TextView.setText(filePath);
                    return;
                }
                this.selectedIndex = 0;
                music2Path = null;
                music2FileName = null;
            } catch (Exception e) {
                e.printStackTrace();
                this.selectedIndex = 0;
                music2Path = null;
                music2FileName = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.preRelativeLayout.getVisibility() == View.VISIBLE) {
            this.preRelativeLayout.setVisibility(View.GONE);
            this.headingTextView.setText(getString(R.string.app_name));
            if (this.player1 != null) {
                this.player1.stop();
            }
            if (this.player2 != null) {
                this.player2.stop();
            }
            return;
        }
        music1Path = null;
        music2Path = null;
        music1FileName = null;
        music2FileName = null;
        silencePath = null;
        Const.musicfilepos = 0;
        Const.delaypos = 0;
        this.selectedIndex = 0;
        this.music2TextView.setText(R.string.none);
        if (this.player1 != null) {
            this.player1.stop();
            this.player1.reset();
            this.player1.release();
        }
        if (this.player2 != null) {
            this.player2.stop();
            this.player2.reset();
            this.player2.release();
            this.player2 = null;
        }
        finish();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        // Each case returns, so exactly one action runs per click.
        switch (view.getId()) {
            case R.id.back:
                // Follows the same two-step order as onBackPressed.
                if (this.preRelativeLayout.getVisibility() == View.VISIBLE) {
                    this.preRelativeLayout.setVisibility(View.GONE);
                    if (this.player1 != null) {
                        this.player1.stop();
                    }
                    if (this.player2 != null) {
                        this.player2.stop();
                    }
                    this.headingTextView.setText(getString(R.string.app_name));
                    return;
                }
                music1Path = null;
                music2Path = null;
                music1FileName = null;
                music2FileName = null;
                silencePath = null;
                Const.delaypos = 0;
                Const.musicfilepos = 0;
                this.selectedIndex = 0;
                this.music2TextView.setText(R.string.none);
                if (this.player1 != null) {
                    this.player1.stop();
                    this.player1.reset();
                    this.player1.release();
                }
                if (this.player2 != null) {
                    this.player2.stop();
                    this.player2.reset();
                    this.player2.release();
                    this.player2 = null;
                }
                finish();
                return;
            case R.id.music1Lay:
                // Silences any preview before the first-track list opens; the players stay
                // allocated.
                if (this.player1 != null) {
                    this.player1.stop();
                    this.player1.reset();
                }
                if (this.player2 != null) {
                    this.player2.stop();
                    this.player2.reset();
                }
                // Opened without a request for a result; onResume shows music1FileName again when
                // this screen returns.
                startActivity(new Intent(this, MusicFilesActivity.class));
                return;
            case R.id.music2Lay:
                if (this.player1 != null) {
                    this.player1.stop();
                    this.player1.reset();
                }
                if (this.player2 != null) {
                    this.player2.stop();
                    this.player2.reset();
                }
                // Opens the voice picker and redraws its rows so the tick follows selectedIndex.
                this.preRelativeLayout.setVisibility(View.VISIBLE);
                songCollectionLayout.setVisibility(View.GONE);
                this.headingTextView.setText(getString(R.string.voice));
                this.musicListAdapter.notifyDataSetChanged();
                return;
            case R.id.play:
                // Each press of Play starts from two new players, so earlier previews never keep
                // playing underneath.
                if (this.player1 != null) {
                    this.player1.stop();
                    this.player1.reset();
                    this.player1.release();
                }
                if (this.player2 != null) {
                    this.player2.stop();
                    this.player2.reset();
                    this.player2.release();
                }
                // Drops a delayed start from an earlier press, so it cannot start the new player2
                // early.
                this.handler.removeCallbacksAndMessages(null);
                this.player1 = new MediaPlayer();
                this.player2 = new MediaPlayer();
                // Play needs both paths; if either is missing the same notice appears. Playback
                // itself runs only when Const.mainInt is 1.
                if (music1Path != null) {
                    if (music2Path == null) {
                        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                        alertDialog1.setTitle(getResources().getString(R.string.dlg_confm_title));
                        alertDialog1.setMessage(getResources().getString(R.string.music_path_empty));
                        alertDialog1.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alertDialog1.show();
                    } else if (Const.mainInt == 1) {
                        try {
                            this.player1.setDataSource(music1Path);
                            this.player2.setDataSource(music2Path);
                            // prepare() blocks until each source is ready, so both are loaded
                            // before player1 starts.
                            this.player1.prepare();
                            this.player2.prepare();
                            this.player1.start();
                            // player2 starts Const.handlersec[Const.musicfilepos] milliseconds
                            // after player1. For example, a table value of 3000 brings the voice
                            // in three seconds into the song. musicfilepos must be a valid index
                            // into that table.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BirthDaySongActivity.this.player2 != null) {
                                        BirthDaySongActivity.this.player2.start();
                                    }
                                }
                            }, Const.handlersec[Const.musicfilepos]);
                            // When the song ends, the voice stops too. Both players are freed and
                            // set to null, and the next Play creates new ones.
                            this.player1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    BirthDaySongActivity.this.player1.stop();
                                    BirthDaySongActivity.this.player2.stop();
                                    BirthDaySongActivity.this.player1.reset();
                                    BirthDaySongActivity.this.player2.reset();
                                    BirthDaySongActivity.this.player1.release();
                                    BirthDaySongActivity.this.player2.release();
                                    BirthDaySongActivity.this.player1 = null;
                                    BirthDaySongActivity.this.player2 = null;
                                }
                            });
                        } catch (IOException e) {
                            // If a source cannot be read or prepared, a toast reports that
                            // playback failed.
                            e.printStackTrace();
                            Toast.makeText(this, R.string.play_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialog.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show();
                    return;
                }
                return;
            case R.id.save:
                // Save needs both tracks, just as Play does.
                if (music2Path == null || music1Path == null) {
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
                    alertDialog2.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialog2.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialog2.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog2.show();
                    return;
                }
                // Previews stop before the name dialog opens.
                if (this.player1 != null) {
                    this.player1.stop();
                    this.player1.reset();
                }
                if (this.player2 != null) {
                    this.player2.stop();
                    this.player2.reset();
                }
                final Dialog dialog = new Dialog(this);
                // Without a title the dialog shows only its own heading view.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.rename_d);
                final EditText nameEditText = dialog.findViewById(R.id.editText);
                Button okayButton = dialog.findViewById(R.id.okay);
                TextView headingTextView1 = dialog.findViewById(R.id.heading);
                Button cancelButton = dialog.findViewById(R.id.cancel);
                headingTextView1.setText(R.string.save);
                // The default name is Bday- followed by the current epoch milliseconds, and the
                // cursor is placed at its end.
                nameEditText.setText("Bday-" + System.currentTimeMillis());
                nameEditText.setSelection(nameEditText.getText().length());
                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any saved name in FirstActivity.ringtones that matches the trimmed text
                        // exactly blocks the save. The loop stops at the first match, and an empty
                        // list leaves duplicateNameFound untouched.
                        int j = 0;
                        while (j <= FirstActivity.ringtones.size() - 1) {
                            Log.i("FileName", " All : " + FirstActivity.ringtones.get(j));
                            if (Objects.equals(nameEditText.getText().toString().trim(), FirstActivity.ringtones.get(j))) {
                                nameEditText.setError(BirthDaySongActivity.this.getResources().getString(R.string.error_file_exist));
                                BirthDaySongActivity.this.duplicateNameFound = true;
                                break;
                            } else {
                                BirthDaySongActivity.this.duplicateNameFound = false;
                                j++;
                            }
                        }
                        if (BirthDaySongActivity.this.duplicateNameFound) {
                            return;
                        }
                        // The duplicate check, the empty check and the saved name all use the
                        // trimmed text.
                        if (nameEditText.getText().toString().trim().isEmpty()) {
                            nameEditText.setError(BirthDaySongActivity.this.getString(R.string.error_name));
                            return;
                        }
                        // The dialog closes only after both checks pass. AfterMusicAsyncClass
                        // receives the application context and the trimmed name. When
                        // Const.mainInt is not 1, nothing is saved.
                        dialog.dismiss();
                        if (Const.mainInt == 1) {
                            new AfterMusicAsyncClass(BirthDaySongActivity.this.getApplicationContext(), nameEditText.getText().toString().trim());
                            BirthDaySongActivity.this.showImediateAd();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            default:
                return;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Above API 22, permissions are granted at run time, so RequestPermissionsActivity is
        // started on top while this screen finishes its setup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RequestPermissionsActivity.startPermissionActivity(this);
        }

        // The interstitial starts loading now, so showImediateAd can show it after a save.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.full));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());

        this.adView = findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        // The banner is visible only after an ad has loaded and is hidden when loading fails.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                BirthDaySongActivity.this.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                BirthDaySongActivity.this.adView.setVisibility(View.GONE);
            }
        });

        // findViews must run before any view field below is used.
        findViews();

        this.chooseAudioAction = getResources().getStringArray(R.array.postfix);
        this.headingTextView.setText(getString(R.string.app_name));
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(recyclerViewlayoutManager);
        this.recyclerView.setAdapter(this.musicListAdapter);
        try {
            // The seek bar maps one to one onto the music stream's volume steps: its maximum is
            // the stream maximum, and each change sets that step with no flags. With a maximum of
            // 15, dragging to 7 sets step 7.
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                this.volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                this.volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            // A failure here leaves the seek bar unwired, but onCreate carries on.
            e.printStackTrace();
        }
        // The bundled song becomes the first track only when Const.mainInt is 1.
        if (Const.mainInt == 1) {
            music1Path = bundledSongPath();
            music1FileName = "Hindi Birthday Song";

            // The copy happens only when the file is missing. The app folder and .Ringtones are
            // created one level at a time, then the files in .Ringtones are cleared, then the raw
            // song is written.
            if (checkPathAvailability(music1Path)) {
                File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Clears .Ringtones so that it holds only the bundled song.
                deleteDirectory(dir);
                try {
                    CopyRAWtoSDCard(R.raw.a_sample_birthday, dir.getAbsolutePath() + File.separator + "2131689476" + ".mp3");
                } catch (IOException e2) {
                    e2.printStackTrace();
                    // A partial copy is removed, so that onResume copies the song again.
                    new File(music1Path).delete();
                }
            }
            // Resets the delay index so Play uses the first handlersec entry.
            Const.musicfilepos = 0;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onResume() {
        // On return from any child screen, the picker closes, the heading is restored and both
        // track names are shown again from the static fields.
        super.onResume();
        this.preRelativeLayout.setVisibility(View.GONE);
        this.headingTextView.setText(getString(R.string.app_name));
        this.music1TextView.setText(music1FileName);
        this.music2TextView.setText(music2FileName);
        Log.i("aaaaaaaaa", "aaaa");
        // The copy in onCreate runs before the permission screen grants storage access, so the
        // bundled song is copied again when it is still missing on return.
        if (Const.mainInt == 1 && bundledSongPath().equals(music1Path) && checkPathAvailability(music1Path)) {
            // mkdirs creates every missing folder above the song in one call.
            new File(music1Path).getParentFile().mkdirs();
            try {
                CopyRAWtoSDCard(R.raw.a_sample_birthday, music1Path);
            } catch (IOException e) {
                e.printStackTrace();
                new File(music1Path).delete();
            }
        }
        // With no second track, the label reads none and the tick returns to row 0.
        if (music2FileName == null) {
            this.music2TextView.setText(R.string.none);
            this.selectedIndex = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rotation or the system can end this screen without the back paths, so the players and a
        // pending delayed start are released here too. release() is safe on a released player.
        this.handler.removeCallbacksAndMessages(null);
        if (this.player1 != null) {
            this.player1.release();
        }
        if (this.player2 != null) {
            this.player2.release();
        }
    }

    /**
     * Shows the interstitial only if it has already loaded. The listener set afterwards loads a
     * fresh ad each time one closes, so a later save can show one.
     */
    public void showImediateAd() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                BirthDaySongActivity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Lists the voice sources, ticks the row at selectedIndex and turns a row tap into the
     * matching action.
     */
    public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemRowHolder> {
        /**
         * The constructor is private, so only the enclosing activity creates the adapter.
         */
        private MusicListAdapter() {
        }

        public class ItemRowHolder extends RecyclerView.ViewHolder {
            public RelativeLayout playPauseLayout;
            public TextView titleTextView;
            public RelativeLayout relLayout;
            public ImageView tickedImageView;
            public ImageView itemImageView;

            /**
             * Looks up the row's views once and always shows the source icon.
             */
            public ItemRowHolder(View view) {
                super(view);
                relLayout = view.findViewById(R.id.rel);
                this.playPauseLayout = view.findViewById(R.id.playPause);
                this.titleTextView = view.findViewById(R.id.pretv);
                this.tickedImageView = view.findViewById(R.id.ticked);
                this.itemImageView = view.findViewById(R.id.img);
                this.itemImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @NonNull
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ItemRowHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
            // Title and icon come from parallel arrays at the same position; only the row equal to
            // selectedIndex shows the tick.
            holder.titleTextView.setText(BirthDaySongActivity.this.chooseAudioAction[position]);
            holder.itemImageView.setImageResource(BirthDaySongActivity.this.voiceImageList[position]);
            if (BirthDaySongActivity.this.selectedIndex == position) {
                holder.tickedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.tickedImageView.setVisibility(View.GONE);
            }
            holder.relLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is captured at bind time. The row list never changes in this code,
                    // so the captured value stays correct.
                    switch (position) {
                        // Row 0 clears the second track, shows the row 0 title as its label and
                        // closes the picker.
                        case 0:
                            BirthDaySongActivity.this.preRelativeLayout.setVisibility(View.GONE);
                            BirthDaySongActivity.this.selectedIndex = 0;
                            music2Path = null;
                            music2FileName = null;
                            BirthDaySongActivity.this.music2TextView.setText(BirthDaySongActivity.this.chooseAudioAction[0]);
                            return;
                        case 1:
                            // Rows 1 and 3 write the same gain, delay and decay strings into Const
                            // before opening their screens.
                            BirthDaySongActivity.this.selectedIndex = 1;
                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";
                            startActivity(new Intent(getApplicationContext(), TextToSpeechActivity.class));
                            return;
                        case 2:
                            // Row 2 opens a chooser for audio in shared storage. The result comes
                            // back to onActivityResult with request code 1, which resets the tick
                            // if no path comes back.
                            BirthDaySongActivity.this.selectedIndex = 2;
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                            BirthDaySongActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Audio"), 1);
                            return;
                        case 3:
                            BirthDaySongActivity.this.selectedIndex = 3;

                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";
                            // Row 3 passes the fixed recordingPath to the recorder screen as the
                            // "path" extra.
                            Intent intent2 = new Intent(getApplicationContext(), RecordedAudioActivity.class);
                            intent2.putExtra("path", BirthDaySongActivity.this.recordingPath);
                            startActivity(intent2);
                            return;
                        default:
                            return;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The icon array sets the number of rows, four here.
            return BirthDaySongActivity.this.voiceImageList.length;
        }
    }
}
