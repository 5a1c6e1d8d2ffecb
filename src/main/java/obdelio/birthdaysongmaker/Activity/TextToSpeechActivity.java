/*
 * Turns typed text into speech saved as a wav file under the app's .Recordings folder, then runs
 * the inherited echo on that file. The done click only starts synthesis. The utterance listener,
 * matched on utteranceId, moves control on to applyEcho once the engine reports the file done.
 * Back and the echo rows are handled first by onEchoClick.
 */
package obdelio.birthdaysongmaker.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import obdelio.birthdaysongmaker.R;

public class TextToSpeechActivity extends EchoVoiceActivity {
    public EditText speechEditText;
    public TextToSpeech textToSpeech;
    public String speechPath;
    /**
     * The same id goes to synthesizeToFile and is compared in onDone; if the two differ, the echo
     * never starts.
     */
    public String utteranceId = "birthdayVoice";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_text_to_speech);
        findEchoViews();
        speechEditText = findViewById(R.id.editText);

        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Recordings");
        dir.mkdirs();
        // The name is fixed, so each synthesis overwrites the previous tts.wav.
        speechPath = new File(dir, "tts.wav").getAbsolutePath();

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The init status is only logged; done does not wait for a successful init.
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
                // Ids from any other utterance are ignored.
                if (utteranceId.equals(id)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEcho(speechPath);
                        }
                    });
                }
            }

            @Override
            public void onError(String id) {
                // A failed synthesis is only logged; the screen stays open and done can be pressed
                // again.
                Log.e("TextToSpeech", "synthesis failed " + id);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (onEchoClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.done:
                String text = speechEditText.getText().toString().trim();
                // Blank or whitespace-only text is rejected with an error on the field before any
                // synthesis starts.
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
        // Releases the speech engine before the activity is torn down.
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
