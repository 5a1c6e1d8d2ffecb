/*
 * Records the microphone into the path passed as the "path" extra, then hands the finished take to
 * the echo step inherited from EchoVoiceActivity. Each click goes to onEchoClick first, so back
 * and the four echo rows are handled there and only record, stop and done reach the switch here.
 * The recorder field is non-null only between a successful start and stopRecording or onDestroy.
 * The recorded flag is cleared on each new start, and done checks it together with the file on
 * disk before echoing.
 */
package obdelio.birthdaysongmaker.Activity;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import obdelio.birthdaysongmaker.R;

public class RecordedAudioActivity extends EchoVoiceActivity {
    public Button recordButton, stopButton;
    public MediaRecorder recorder;
    public String recordingPath;
    public boolean recorded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);
        findEchoViews();

        // The output path comes only from the caller; no default path is built here.
        recordingPath = getIntent().getStringExtra("path");
        recordButton = findViewById(R.id.record);
        stopButton = findViewById(R.id.stop);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    public void stopRecording() {
        if (recorder != null) {
            // stop() throws when nothing was captured; only a clean stop counts as a recording.
            try {
                recorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Release runs whether or not stop threw, and the field is cleared so the next record
            // press builds a new recorder; re-enabling the button allows a fresh take.
            recorder.release();
            recorder = null;
            recordButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (onEchoClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.record:
                // A second press while recording is ignored instead of opening another recorder on
                // the same file.
                if (recorder != null) {
                    return;
                }
                recorded = false;
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, then format, then encoder and output
                // file, all before prepare.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(recordingPath);
                try {
                    recorder.prepare();
                    recorder.start();
                    recordButton.setEnabled(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    recorder.release();
                    recorder = null;
                }
                return;
            case R.id.stop:
                stopRecording();
                return;
            case R.id.done:
                // Pressing done mid-take first finishes that take, so it can be used right away.
                stopRecording();
                File file = new File(recordingPath);
                // No clean stop, a missing file or a zero-length file all show the toast instead
                // of echoing.
                if (!recorded || !file.exists() || file.length() == 0) {
                    Toast.makeText(this, getString(R.string.record_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                applyEcho(recordingPath);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        // A recorder still open when the screen is destroyed is released without stop, so recorded
        // keeps its old value.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
