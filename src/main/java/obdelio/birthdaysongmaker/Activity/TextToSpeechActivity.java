package obdelio.birthdaysongmaker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout backLayout;
    public TextView headingTextView;
    public EditText speechEditText;
    public TextView inGainTextView, outGainTextView, delayTextView, decayTextView;
    public Button doneButton;
    public TextToSpeech textToSpeech;
    public String speechPath;
    public String utteranceId = "birthdayVoice";

    /**
     * Echoes the voice at inputPath with the Const settings into a new file under .Recordings,
     * which becomes music 2; the activity closes when ffmpeg succeeds.
     */
    public static void applyEcho(final Activity activity, String inputPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/.Recordings");
        dir.mkdirs();
        final File output = new File(dir, "Voice" + System.currentTimeMillis() + ".mp3");
        FFmpeg.executeAsync(new String[]{"-i", inputPath, "-af",
                "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays,
                output.getAbsolutePath()}, (executionId, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                BirthDaySongActivity.music2Path = output.getAbsolutePath();
                BirthDaySongActivity.music2FileName = output.getName();
                activity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_text_to_speech);

        backLayout = findViewById(R.id.back);
        headingTextView = findViewById(R.id.headingMain);
        speechEditText = findViewById(R.id.editText);
        inGainTextView = findViewById(R.id.inGainTV);
        outGainTextView = findViewById(R.id.outGainTV);
        delayTextView = findViewById(R.id.delayTV);
        decayTextView = findViewById(R.id.decayTV);
        doneButton = findViewById(R.id.done);

        backLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        findViewById(R.id.inGainLay).setOnClickListener(this);
        findViewById(R.id.outGainLay).setOnClickListener(this);
        findViewById(R.id.delayLay).setOnClickListener(this);
        findViewById(R.id.decayLay).setOnClickListener(this);

        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Recordings");
        dir.mkdirs();
        speechPath = new File(dir, "tts.wav").getAbsolutePath();

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.i("TextToSpeech", "init status " + status);
            }
        });
        // The engine reports on its own thread; the echo starts on the main thread once the file
        // for this utterance is written.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                if (utteranceId.equals(id)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEcho(TextToSpeechActivity.this, speechPath);
                        }
                    });
                }
            }

            @Override
            public void onError(String id) {
                Log.e("TextToSpeech", "synthesis failed " + id);
            }
        });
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
            case R.id.done:
                String text = speechEditText.getText().toString().trim();
                if (text.isEmpty()) {
                    speechEditText.setError(getString(R.string.error_name));
                    return;
                }
                textToSpeech.synthesizeToFile(text, null, new File(speechPath), utteranceId);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
