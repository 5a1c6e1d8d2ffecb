/*
 * Builds the final song file by running three FFmpeg commands in a chain: a silent track, that
 * silence joined in front of the second music file, and a mix of the first music file with the
 * joined track into the Merged folder. The constructor starts the chain, and the success callback
 * in execFFmpegBinary starts each next step according to the executed counter, which goes 0, 1, 2.
 * The input paths and the activity come from static fields of BirthDaySongActivity; they must be
 * set before construction and are cleared at the end. msec holds the expected length of the
 * running step so the shared dialog can show percent progress.
 */
package obdelio.birthdaysongmaker.Activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;
import java.util.Arrays;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class AfterMusicAsyncClass {
    public MaterialDialog progressDialog;
    public String ffmpegTag = "mobile_ffmpeg";
    public int executed = 0;
    public int msec;
    public Context context;
    public String filePath, mergedSilencepath;

    public AfterMusicAsyncClass(final Context context, String OutPut) {
        this.context = context;
        // Both app folders are created under external storage if missing, and the files in
        // .MidFolder are then removed.
        File mainDire = Environment.getExternalStorageDirectory();
        File direMerge = new File(mainDire.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!direMerge.exists()) {
            direMerge.mkdirs();
        }
        File direTEMP = new File(mainDire.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!direTEMP.exists()) {
            direTEMP.mkdirs();
        } if (direTEMP.exists()) {
            deleteDirectory(direTEMP);
        }

        filePath = mainDire.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + OutPut + ".mp3";
        // The timestamp gives each run its own intermediate file name.
        mergedSilencepath = mainDire.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/silenceMerged" + System.currentTimeMillis() + ".mp3";
        // The first music file's duration is read here only for logging.
        MediaPlayer mp = MediaPlayer.create(BirthDaySongActivity.mainActivity, Uri.fromFile(new File(BirthDaySongActivity.music1Path)));
        int duration = mp.getDuration();
        mp.release();
        Log.i("PathDuration", " : music1Path " + duration);
        // This is the first progress denominator in milliseconds, from the silence length in
        // seconds for the selected music; for example, 2.5 becomes 2500.
        msec = (int) (1000 * Const.silenceDur[Const.musicfilepos]);
        progressDialog = new MaterialDialog.Builder(BirthDaySongActivity.mainActivity)
                .content("Collecting Audio")
                .progress(false, 100, true)
                .cancelable(false)
                .show();
        GenerateSilence();
    }


    /**
     * Deletes only the files directly inside the folder; the folder itself stays.
     */
    private void deleteDirectory(File dirToDelete) {
        if(dirToDelete.isDirectory()){
            String[] children = dirToDelete.list();
            for (String file : children) {
                File thisFile = new File(dirToDelete, file);
                thisFile.delete();
            }
        }
    }

    private void execFFmpegBinary(final String[] command) {

        // These callbacks are registered again before each command, so progress is measured
        // against the current value of msec.
        Config.enableLogCallback(new LogCallback() {
            public void apply(LogMessage message) {
                Log.e(Config.TAG, message.getText());
            }
        });

        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics statistics) {
                Log.e(Config.TAG, String.format("frame: %d, time: %d", statistics.getVideoFrameNumber(), statistics.getTime()));
                Log.d(ffmpegTag, "progress : " + statistics.toString());
                // statistics.getTime() is in milliseconds; for example, 3000 out of an msec of
                // 12000 gives 25 percent.
                int progress = ((statistics.getTime() * 100) / msec);
                progressDialog.setProgress(progress);
            }
        });

        Log.d(ffmpegTag, "Started command : ffmpeg " + Arrays.toString(command));
        // Each finished step starts the next: silence -> merged silence -> final mix
        long executionId = FFmpeg.executeAsync(command, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.d(ffmpegTag, "Finished command : ffmpeg " + Arrays.toString(command));


                // executed is set right after the next command starts, so that command's
                // completion takes the next branch. msec is then set to the longer of that
                // command's two inputs.
                if (executed == 0) {
                    MergeSilence();
                    executed = 1;
                    MediaPlayer mpsilence = MediaPlayer.create(BirthDaySongActivity.mainActivity, Uri.fromFile(new File(BirthDaySongActivity.silencePath)));
                    MediaPlayer mpmusic = MediaPlayer.create(BirthDaySongActivity.mainActivity, Uri.fromFile(new File(BirthDaySongActivity.music2Path)));

                    int silenceDur = mpsilence.getDuration();
                    int musicDur = mpmusic.getDuration();
                    mpsilence.release();
                    mpmusic.release();
                    Log.i("MILI_SECOND ", " silence : " + silenceDur);
                    Log.i("MILI_SECOND ", " music : " + musicDur);

                    if (musicDur >= silenceDur) {
                        msec = musicDur;
                        Log.i("MILI_SECOND ", " musicvvv : " + musicDur);
                    } else {
                        msec = silenceDur;
                        Log.i("MILI_SECOND ", " silencevvv : " + silenceDur);
                    }
                } else if (executed == 1) {
                    CreateFinalFile();
                    executed = 2;
                    MediaPlayer mpMusic = MediaPlayer.create(BirthDaySongActivity.mainActivity, Uri.fromFile(new File(BirthDaySongActivity.music1Path)));
                    MediaPlayer mpMerg = MediaPlayer.create(BirthDaySongActivity.mainActivity, Uri.fromFile(new File(mergedSilencepath)));

                    int musicPathDur = mpMusic.getDuration();
                    int mergSilenceDur = mpMerg.getDuration();
                    mpMusic.release();
                    mpMerg.release();
                    Log.i("MILI_SECOND ", " musicPath : " + musicPathDur);
                    Log.i("MILI_SECOND ", " mergedSilence : " + mergSilenceDur);
                    if (musicPathDur >= mergSilenceDur) {
                        msec = musicPathDur;
                        Log.i("MILI_SECOND ", " musicPathvvv : " + musicPathDur);
                    } else {
                        msec = mergSilenceDur;
                        Log.i("MILI_SECOND ", " mergedSilencevvv : " + mergSilenceDur);
                    }
                } else {
                    // Once the final file is written, the shared paths are cleared and the calling
                    // activity is finished.
                    BirthDaySongActivity.music1Path = null;
                    BirthDaySongActivity.music2Path = null;
                    BirthDaySongActivity.music1FileName = null;
                    BirthDaySongActivity.music2FileName = null;
                    BirthDaySongActivity.silencePath = null;
                    BirthDaySongActivity.mainActivity.finish();
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                }
            } else {
                // A failed step ends the pipeline: the dialog is closed and the user is told, so
                // the screen can be used again.
                progressDialog.dismiss();
                Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show();
            }
        });

        Log.e(ffmpegTag, "execFFmpegMergeVideo executionId-" + executionId);

    }

    public void CreateFinalFile() {
        progressDialog.setContent("Saving File");
        progressDialog.show();
        // amix with duration=longest runs until the longer input ends, and volume=4 raises the
        // mixed level.
        execFFmpegBinary(new String[]{
                "-i", BirthDaySongActivity.music1Path, "-i", mergedSilencepath, "-filter_complex", "amix=inputs=2:duration=longest:dropout_transition=2,volume=4", filePath
        });
    }


    public void GenerateSilence() {
        progressDialog.show();
        // The .Silence folder is created if missing and emptied of files before the new
        // silence.mp3 is written there.
        File mainDire = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.Silence");
        if (!mainDire.exists()) {
            mainDire.mkdir();
        }
        if (mainDire.exists()) {
            deleteDirectory(mainDire);
        }
        // The silence path is stored on BirthDaySongActivity so that MergeSilence and the first
        // callback can read it.
        BirthDaySongActivity.silencePath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.Silence" + File.separator + "silence.mp3";

        // anullsrc produces silent 5.1 audio at 48 kHz, and -t limits it to Const.durSilence
        // seconds for the selected music.
        execFFmpegBinary(new String[]{
                "-f", "lavfi", "-i", "anullsrc=channel_layout=5.1:sample_rate=48000",
                "-t", Const.durSilence[Const.musicfilepos] + "",
                BirthDaySongActivity.silencePath});
    }

    public void MergeSilence() {
        progressDialog.setContent("Generating Audio");
        progressDialog.show();
        // concat with v=0:a=1 joins the silence and then the second music file into one audio
        // stream, which is mapped to the output.
        execFFmpegBinary(new String[]{
                "-i", BirthDaySongActivity.silencePath, "-i", BirthDaySongActivity.music2Path, "-filter_complex", "[0:0][1:0]concat=n=2:v=0:a=1[out]", "-map", "[out]", mergedSilencepath});
    }

}
