package obdelio.birthdaysongmaker.Activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout backLayout;
    public TextView headingTextView;
    public TextView inGainTextView, outGainTextView, delayTextView, decayTextView;
    public Button recordButton, stopButton, doneButton;
    public MediaRecorder recorder;
    public String recordingPath;
    public boolean recorded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded_audio);

        recordingPath = getIntent().getStringExtra("path");

        backLayout = findViewById(R.id.back);
        headingTextView = findViewById(R.id.headingMain);
        inGainTextView = findViewById(R.id.inGainTV);
        outGainTextView = findViewById(R.id.outGainTV);
        delayTextView = findViewById(R.id.delayTV);
        decayTextView = findViewById(R.id.decayTV);
        recordButton = findViewById(R.id.record);
        stopButton = findViewById(R.id.stop);
        doneButton = findViewById(R.id.done);

        backLayout.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        findViewById(R.id.inGainLay).setOnClickListener(this);
        findViewById(R.id.outGainLay).setOnClickListener(this);
        findViewById(R.id.delayLay).setOnClickListener(this);
        findViewById(R.id.decayLay).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EchoParamActivity writes the picked value into Const, so the rows are read again here.
        inGainTextView.setText(Const.inGain);
        outGainTextView.setText(Const.outGain);
        delayTextView.setText(Const.delays);
        decayTextView.setText(Const.decays);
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
            recorder.release();
            recorder = null;
            recordButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.inGainLay:
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 1));
                return;
            case R.id.outGainLay:
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 2));
                return;
            case R.id.delayLay:
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 3));
                return;
            case R.id.decayLay:
                startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", 4));
                return;
            case R.id.record:
                if (recorder != null) {
                    return;
                }
                recorded = false;
                recorder = new MediaRecorder();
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
                stopRecording();
                File file = new File(recordingPath);
                if (!recorded || !file.exists() || file.length() == 0) {
                    Toast.makeText(this, getString(R.string.record_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                TextToSpeechActivity.applyEcho(this, recordingPath);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
