/*
 * These tests drive the three ways of making music 2 from the maker's voice list: text to speech,
 * a microphone recording, and the echo settings both screens share. setUp points the "ffmpeg.path"
 * property at a shell script. The script appends the command the app built to the args file and
 * then runs the host's ffmpeg, so a test can read the command and still get a real output file.
 * Each test feeds a voice screen real audio, waits for it to finish, then checks that music 2 is a
 * 2 s file named in the maker's label. tearDown puts the property back.
 */
package obdelio.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import obdelio.birthdaysongmaker.Activity.BirthDaySongActivity;
import obdelio.birthdaysongmaker.Activity.EchoParamActivity;
import obdelio.birthdaysongmaker.Activity.RecordedAudioActivity;
import obdelio.birthdaysongmaker.Activity.TextToSpeechActivity;
import obdelio.birthdaysongmaker.Utils.Const;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * ROWS and VALUES pair by index, in aecho's order: in gain, out gain, delay, decay. Row k
     * opens the picker with "pp" set to k+1, and VALUES[k] shows the value chosen.
     */
    private static final int[] ROWS = {R.id.inGainLay, R.id.outGainLay, R.id.delayLay, R.id.decayLay};
    private static final int[] VALUES = {R.id.inGainTV, R.id.outGainTV, R.id.delayTV, R.id.decayTV};
    /**
     * A null value here means the property was unset, and tearDown clears it again.
     */
    private String oldFfmpeg;
    private File args;
    private ActivityController<BirthDaySongActivity> maker;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        Const.mainInt = 1;
        BirthDaySongActivity.music2Path = null;
        BirthDaySongActivity.music2FileName = null;
        // ffmpeg goes through a script that notes the command the app built, then runs the real one
        File dir = Files.createTempDirectory("ffmpeg").toFile();
        args = new File(dir, "args");
        File script = new File(dir, "ffmpeg");
        // printf with "$*" writes all the arguments on one line, separated by spaces. exec then
        // hands them unchanged to the ffmpeg found on the PATH.
        Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$*\" >> '" + args + "'\nexec ffmpeg \"$@\"\n").getBytes());
        assertTrue(script.setExecutable(true));
        oldFfmpeg = System.getProperty("ffmpeg.path");
        System.setProperty("ffmpeg.path", script.getPath());
        // The maker is built with no intent, unlike in SongMakerTest.
        maker = Robolectric.buildActivity(BirthDaySongActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (oldFfmpeg == null) {
            System.clearProperty("ffmpeg.path");
        } else {
            System.setProperty("ffmpeg.path", oldFfmpeg);
        }
    }

    // Job 5: typed text -> engine's file -> echo -> music 2; an empty text is refused.
    @Test
    public void textToSpeechBecomesMusic2() throws Exception {
        TextToSpeechActivity tts = open(1, TextToSpeechActivity.class).get();
        // With empty text, done is refused with error_name and no synthesis is asked for, so the
        // last text is null.
        tts.findViewById(R.id.done).performClick();
        assertEquals(tts.getString(R.string.error_name), String.valueOf(tts.speechEditText.getError()));
        assertEquals(null, shadowOf(tts.textToSpeech).getLastSynthesizeToFileText());
        tts.speechEditText.setText("Happy birthday");
        speak(tts);
        assertEquals("Happy birthday", shadowOf(tts.textToSpeech).getLastSynthesizeToFileText());
        // With no echo picked, the defaults 0.6:0.6:110:0.5 are used. The trailing space checks
        // that the filter ends there.
        assertTrue(lastCommand().contains("-i " + tts.speechPath + " -af aecho=0.6:0.6:110:0.5 "));
        assertMusic2();
    }

    // Job 6: microphone into the "path" extra -> stop -> echo -> music 2; done without a recording is refused.
    @Test
    public void recordingBecomesMusic2() throws Exception {
        ActivityController<RecordedAudioActivity> c = open(3, RecordedAudioActivity.class);
        RecordedAudioActivity rec = c.get();
        String path = c.getIntent().getStringExtra("path");
        // A file left at the path from an earlier session is not taken as a recording; done still
        // gives record_first.
        TestSupport.tone(new File(path), 1); // an earlier session's recording
        rec.findViewById(R.id.done).performClick();
        assertEquals(rec.getString(R.string.record_first), ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.record).performClick();
        // The recorder is started but the file is left at zero bytes. done is refused again, shown
        // as a second toast, and the screen stays open.
        new FileOutputStream(path).close(); // a device's recorder opens the file, then captures nothing
        rec.findViewById(R.id.done).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(rec.isFinishing());
        record(rec, path);
        assertTrue(lastCommand().contains("-i " + path + " -af aecho=0.6:0.6:110:0.5 "));
        assertMusic2();
    }

    // Job 7: each echo row on both screens opens the picker with its "pp"; the pick shows and is what the echo uses.
    @Test
    public void echoRowsSetTheEcho() throws Exception {
        ActivityController<RecordedAudioActivity> rec = open(3, RecordedAudioActivity.class);
        // Values are picked on the recording screen first, then the maker is resumed and text to
        // speech gets different values. The command must carry the text-to-speech values.
        pick(rec, "0.9", "0.1", "130", "1.0");
        rec.pause();
        maker.resume();
        ActivityController<TextToSpeechActivity> tts = open(1, TextToSpeechActivity.class);
        pick(tts, "0.8", "0.3", "150", "0.2");
        tts.get().speechEditText.setText("Happy birthday");
        speak(tts.get());
        assertTrue(lastCommand().contains(" -af aecho=0.8:0.3:150:0.2 "));
        assertMusic2();
    }

    /**
     * The maker is paused, as leaving it would do, before its started intent is read. The started
     * screen must be the expected one.
     */
    private <T extends Activity> ActivityController<T> open(int voiceRow, Class<T> screen) {
        BirthDaySongActivity a = maker.get();
        a.findViewById(R.id.music2Lay).performClick();
        tap(a.recyclerView, voiceRow).performClick();
        maker.pause();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * For each of the four rows, the picker must arrive with pp = k+1, for example pp 3 for the
     * delay. Rows are walked from the top, checking that only the row equal to the shown value is
     * ticked, until the wanted text is found. If the list runs out first, the test fails with that
     * value as its message.
     */
    private void pick(ActivityController<? extends Activity> c, String... picks) {
        for (int k = 0; k < 4; k++) {
            TextView shown = c.get().findViewById(VALUES[k]);
            String old = shown.getText().toString();
            c.get().findViewById(ROWS[k]).performClick();
            c.pause();
            Intent intent = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(k + 1, intent.getIntExtra("pp", 0));
            EchoParamActivity p = Robolectric.buildActivity(EchoParamActivity.class, intent).setup().get();
            for (int pos = 0; ; pos++) {
                assertTrue(picks[k], pos < p.recyclerView.getAdapter().getItemCount());
                View row = tap(p.recyclerView, pos);
                String text = ((TextView) row.findViewById(R.id.pretv)).getText().toString();
                assertEquals(text.equals(old), row.findViewById(R.id.ticked).getVisibility() == View.VISIBLE);
                if (text.equals(picks[k])) {
                    row.performClick();
                    break;
                }
            }
            assertTrue(p.isFinishing());
            // Resuming after the picker closes must show the picked value.
            c.resume();
            assertEquals(picks[k], shown.getText().toString());
        }
    }

    /**
     * Scrolling before measure and layout gives a holder to a row beyond the 800 px height. The
     * returned view is the row's rel child, which is what the tests click.
     */
    private static View tap(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.rel);
    }

    /**
     * done asks for synthesis. A 2 s tone is then written where the speech file should be, and
     * onDone is called with the screen's utterance id. The echo then runs off the main thread
     * until the screen finishes.
     */
    private static void speak(TextToSpeechActivity tts) throws Exception {
        tts.findViewById(R.id.done).performClick();
        // the host's engine wrote the text; a device's engine writes speech there, then reports done
        TestSupport.tone(new File(tts.speechPath), 2);
        shadowOf(tts.textToSpeech).getUtteranceProgressListener().onDone(tts.utteranceId);
        TestSupport.waitFor(tts::isFinishing);
    }

    private static void record(RecordedAudioActivity rec, String path) throws Exception {
        rec.findViewById(R.id.record).performClick();
        // The recorder must write to the path extra and take its sound from the microphone.
        assertEquals(path, shadowOf(rec.recorder).getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(rec.recorder).getAudioSource());
        // the host's microphone writes nothing; a device's would fill the file while recording
        TestSupport.tone(new File(path), 2);
        rec.findViewById(R.id.stop).performClick();
        rec.findViewById(R.id.done).performClick();
        TestSupport.waitFor(rec::isFinishing);
    }

    private String lastCommand() throws Exception {
        List<String> lines = Files.readAllLines(args.toPath());
        // A trailing space is added so that contains(" ... ") and endsWith checks can match the
        // last argument too.
        return lines.get(lines.size() - 1) + " ";
    }

    private void assertMusic2() throws Exception {
        File out = new File(BirthDaySongActivity.music2Path);
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                out.getPath()).start();
        double seconds = Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
        assertEquals(0, p.waitFor());
        // The output keeps the 2 s of its input, within 0.2.
        assertEquals(2, seconds, 0.2);
        // The output path must be the last argument of the command.
        assertTrue(lastCommand().endsWith(" " + out.getPath() + " "));
        // The maker is resumed, as on return, before its label is compared with the output's file
        // name.
        maker.resume();
        assertEquals(out.getName(), maker.get().music2TextView.getText().toString());
    }
}
