/*
 * Checks that the launcher intent for the app's own package resolves first to AdActivity. It then
 * checks that, with permissions granted, the home screen's three entries are visible and labelled.
 * Labels are found by text, which walks each entry's view tree and joins the text of its
 * TextViews.
 */
package obdelio.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import obdelio.birthdaysongmaker.Activity.AdActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityStartsAndShowsItsThreeEntries() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first resolved launcher activity must be the home screen.
        assertEquals(AdActivity.class.getName(), launchers.get(0).activityInfo.name);

        // Granted first, so setup stays on the home screen.
        TestSupport.grantPermissions();
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        for (int id : new int[]{R.id.loutMySong, R.id.loutQuotes, R.id.loutBirthDaySong}) {
            View entry = activity.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertTrue(text(entry).length() > 0);
        }
    }

    /**
     * Depth-first: a TextView returns its own text without descending, groups concatenate their
     * children, and any other view contributes an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
