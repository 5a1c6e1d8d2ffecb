package obdelio.birthdaysongmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: permissions, waiting on the main looper, real audio files. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Granted before any screen is built.
     */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s, before failing with "timed out".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(50);
            }
        }
        // One last idle runs anything the background work posted just as the condition became
        // true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Writes a real mp3 tone of the given length with ffmpeg, as a device's engine would. */
    public static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites an existing file; it makes a 300 Hz mono sine.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=300:duration=" + seconds, "-ac", "1", file.getAbsolutePath())
                .inheritIO().start();
        assertTrue(p.waitFor() == 0);
        return file;
    }
}
