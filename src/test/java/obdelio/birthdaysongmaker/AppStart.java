/*
 * Starts a local backend on a fixed port serving files from stubs/backend/data, sets the API_URL
 * and PassWord system properties, and grants the three runtime permissions before building
 * AdActivity through its full lifecycle. It then waits for the list to fill, prints every visible
 * non-empty text in the window, and renders the window to a PNG.
 */
package obdelio.birthdaysongmaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import obdelio.birthdaysongmaker.Activity.AdActivity;

/**
 * The start command (see README): runs the backend stand-in on this machine, points the
 * remote-config stand-in at it, launches the launcher activity in Robolectric, prints what its
 * screen shows and saves a screenshot to target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start(8765, new File("stubs/backend/data"), "birthday");
        // Set before the activity is built, so anything it reads at start-up sees these values.
        System.setProperty("API_URL", "http://127.0.0.1:8765/api");
        System.setProperty("PassWord", "birthday");
        Application app = RuntimeEnvironment.getApplication();
        // Granting all three up front means a missing-permission check finds nothing to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
        // posted results reach the adapter; it stops as soon as the list has an item.
        for (int i = 0; i < 100 && activity.adapter.getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The window must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children, so only what is on screen prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        // Depth-first walk, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
