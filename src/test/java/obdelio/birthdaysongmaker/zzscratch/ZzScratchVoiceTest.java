package obdelio.birthdaysongmaker.zzscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obdelio.birthdaysongmaker.Activity.*;
import obdelio.birthdaysongmaker.Utils.Const;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchVoiceTest {
    static void tone(File f) throws Exception {
        f.getParentFile().mkdirs(); f.delete();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=1", f.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
    static void waitFinish(android.app.Activity a) throws Exception {
        for (int i = 0; i < 200 && !a.isFinishing(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(a.isFinishing());
    }

    @Test
    public void tts() throws Exception {
        Const.inGain = "0.6"; Const.outGain = "0.6"; Const.delays = "110"; Const.decays = "0.5";
        TextToSpeechActivity a = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        assertEquals("110", a.delayTextView.getText().toString());
        a.findViewById(obdelio.birthdaysongmaker.R.id.delayLay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("pp", -1));
        a.doneButton.performClick();
        assertNotNull(a.speechEditText.getError());
        a.speechEditText.setText("Happy birthday");
        a.doneButton.performClick();
        File f = new File(a.speechPath);
        assertTrue(f.exists());
        tone(f);
        shadowOf(a.textToSpeech).getUtteranceProgressListener().onDone(a.utteranceId);
        waitFinish(a);
        System.out.println("M2 " + BirthDaySongActivity.music2Path + " " + BirthDaySongActivity.music2FileName + " " + new File(BirthDaySongActivity.music2Path).length());
    }

    @Test
    public void rec() throws Exception {
        Const.inGain = "0.6"; Const.outGain = "0.6"; Const.delays = "110"; Const.decays = "0.5";
        String path = Environment.getExternalStorageDirectory() + "/x/RecordedAudio.mp3";
        RecordedAudioActivity a = Robolectric.buildActivity(RecordedAudioActivity.class, new Intent().putExtra("path", path)).setup().get();
        a.doneButton.performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        a.recordButton.performClick();
        tone(new File(path));
        a.stopButton.performClick();
        assertTrue(a.recorded);
        a.doneButton.performClick();
        waitFinish(a);
        System.out.println("M2 " + BirthDaySongActivity.music2Path + " " + new File(BirthDaySongActivity.music2Path).length());
    }
}
