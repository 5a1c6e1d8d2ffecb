/*
 * Robolectric tests for the home screen (AdActivity) and the saved-songs list (FirstActivity).
 * They cover the hand-off to the permission screen, the back-press rating dialog, and playing,
 * sharing, deleting, renaming and creating songs. Songs are real files in the app's "Merged"
 * folder under external storage. They are written with TestSupport.tone, or registered first
 * through a MediaStore insert. The list is checked through its RecyclerView holders after a forced
 * layout. The helpers work together: open clicks a view and returns the started intent, row lays
 * the list out and fetches a holder, and more opens a row's menu dialog.
 */
package obdelio.birthdaysongmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import obdelio.birthdaysongmaker.Activity.AdActivity;
import obdelio.birthdaysongmaker.Activity.BirthDaySongActivity;
import obdelio.birthdaysongmaker.Activity.FirstActivity;
import obdelio.birthdaysongmaker.Activity.QuotesListActivity;
import obdelio.birthdaysongmaker.Activity.RequestPermissionsActivity;
import obdelio.birthdaysongmaker.Activity.SongListActivity;
import obdelio.birthdaysongmaker.Activity.FirstActivity.RingAdapter.ItemRowHolder;
import obdelio.birthdaysongmaker.Utils.Const;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSavedSongsTest {

    /**
     * Must equal the FileProvider authority the app uses, so that uri(file) yields the same
     * content URIs the activity puts into its play and share intents; otherwise the equality
     * checks fail.
     */
    private static final String AUTHORITY = "com.example.birthdaysongmaker.provider";

    /** Job 1: permission screen when missing, the three entries and the policy button. */
    @Test
    public void homeOpensPermissionsEntriesAndPolicy() {
        // Built before TestSupport.grantPermissions runs, so setup is expected to redirect
        // straight to RequestPermissionsActivity.
        AdActivity bare = Robolectric.buildActivity(AdActivity.class).setup().get();
        Intent ask = shadowOf(bare).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), ask.getComponent().getClassName());
        RequestPermissionsActivity perm = Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
        assertArrayEquals(RequestPermissionsActivity.PERMISSIONS,
                shadowOf(perm).getLastRequestedPermission().requestedPermissions);
        TestSupport.grantPermissions();
        // Request code 1 with PERMISSION_GRANTED (0) results simulates the user accepting;
        // permissions are granted first so the shadow state agrees with the result array.
        perm.onRequestPermissionsResult(1, RequestPermissionsActivity.PERMISSIONS, new int[]{0, 0, 0});
        assertTrue(perm.isFinishing());
        // Started intents are recorded application-wide, so the permission screen's leftovers are
        // cleared before the next home screen is asserted to start nothing.
        shadowOf(perm).clearNextStartedActivities();

        AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Once permissions are held, setup must not redirect anywhere.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(FirstActivity.class.getName(), open(home, R.id.loutBirthDaySong).getComponent().getClassName());
        assertEquals(QuotesListActivity.class.getName(), open(home, R.id.loutQuotes).getComponent().getClassName());
        assertEquals(SongListActivity.class.getName(), open(home, R.id.loutMySong).getComponent().getClassName());
        Intent policy = open(home, R.id.policyBtn);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(home.getString(R.string.policy_url)), policy.getData());
    }

    /** Rating rule: dialog on the 1st back, then every Const.rateCnt presses; offline rating doesn't count. */
    @Test
    public void backShowsRatingByCountUntilGiven() {
        TestSupport.grantPermissions();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The schedule follows the constant. Example: with rateCnt 5, the dialog shows on presses
        // 1, 6 and 11, and the loop runs to press 16.
        int n = Const.rateCnt;
        for (int press = 1; press <= 1 + 3 * n; press++) {
            // Each press uses a fresh activity, so the press counter the dialog depends on has to
            // survive across activity instances.
            AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
            // A dialog is detected by the shown-dialog list growing past this count.
            int shown = ShadowDialog.getShownDialogs().size();
            home.onBackPressed();
            boolean dialog = ShadowDialog.getShownDialogs().size() > shown;
            // The dialog appears on press 1, 1+n and 1+2n only. The first is cancelled and the
            // second is accepted offline, so neither counts as a rating. The online acceptance on
            // 1+2n does count, which is why press 1+3n shows no dialog.
            assertEquals("press " + press, press == 1 || press == 1 + n || press == 1 + 2 * n, dialog);
            if (!dialog) {
                // Without a dialog, back just finishes the activity.
                assertTrue(home.isFinishing());
                continue;
            }
            assertFalse(home.isFinishing());
            Dialog rate = ShadowDialog.getLatestDialog();
            // Only the second dialog (press 1+n) sees no active network; the others see the
            // original network info restored.
            shadowOf(cm).setActiveNetworkInfo(press == 1 + n ? null : online);
            // The first dialog is dismissed with cancel, and the later ones with okay.
            rate.findViewById(press == 1 ? R.id.cancel : R.id.okay).performClick();
            assertFalse(rate.isShowing());
            assertTrue(home.isFinishing());
            // Accepted dialogs must open the store page for the app id whether online or not; the
            // cancelled first press is not checked for an intent.
            if (press > 1) {
                Intent store = shadowOf(home).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
            }
        }
    }

    /** Job 2: empty view, newest first, play, share, delete after confirm, fab. */
    @Test
    public void savedSongsListPlayShareDeleteAndFab() throws Exception {
        TestSupport.grantPermissions();
        AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Built from the intent the home entry starts, so it receives whatever extras the real
        // navigation passes.
        ActivityController<FirstActivity> c = Robolectric.buildActivity(FirstActivity.class,
                open(home, R.id.loutBirthDaySong)).setup();
        FirstActivity songs = c.get();
        // With no song files yet, the empty view is shown and the adapter is empty.
        assertEquals(View.VISIBLE, songs.emptyView.getVisibility());
        assertEquals(0, songs.adapter.getItemCount());

        // "z" is written directly, while the other song goes through the MediaStore so the test
        // can later check that its store entry is removed.
        File older = TestSupport.tone(song("z"), 1);
        File newer = scannedSong(songs);
        // Explicit timestamps, the second larger, fix the order: the list sorts newest first, so
        // the scanned song is row 0 and "z" is row 1.
        older.setLastModified(1_500_000_000_000L);
        newer.setLastModified(1_600_000_000_000L);
        // Rows show the file name without ".mp3", and the store chose this file's name.
        String name = newer.getName().replace(".mp3", "");
        // Pausing and resuming makes the activity reload its folder, so files added after setup
        // appear.
        c.pause().resume();
        assertEquals(View.GONE, songs.emptyView.getVisibility());
        assertEquals(name, row(songs, 0).title.getText().toString());
        assertEquals("z", row(songs, 1).title.getText().toString());

        // Tapping a row plays it. The intent carries the FileProvider URI plus a read grant, so
        // the receiving player can open the file.
        row(songs, 0).row.performClick();
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri(newer), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Share from row 1's menu is wrapped in a chooser, whose EXTRA_INTENT holds the
        // ACTION_SEND with the older file's URI as the stream.
        more(songs, 1).findViewById(R.id.shareRingtone).performClick();
        Intent chooser = shadowOf(songs).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri(older), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation first: the file still exists until the positive button is
        // pressed.
        more(songs, 0).findViewById(R.id.deleteRingtone).performClick();
        assertTrue(newer.exists());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that deletes the file and refreshes the list.
        shadowOf(getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, songs.adapter.getItemCount());
        assertEquals("z", row(songs, 0).title.getText().toString());
        // The deleted song's MediaStore row must be gone too.
        assertEquals(0, inMediaStore(newer));

        // The floating button starts BirthDaySongActivity for a result.
        songs.fabNew.performClick();
        assertEquals(BirthDaySongActivity.class.getName(),
                shadowOf(songs).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Rename refuses an empty name and a listed one, else renames file and row. */
    @Test
    public void renameRefusesEmptyAndListedNames() throws Exception {
        TestSupport.grantPermissions();
        File a = TestSupport.tone(song("a"), 1);
        File b = TestSupport.tone(song("b"), 1);
        // "a" gets the larger timestamp, so it is row 0 and "b" is row 1.
        a.setLastModified(1_600_000_000_000L);
        b.setLastModified(1_500_000_000_000L);
        FirstActivity songs = Robolectric.buildActivity(FirstActivity.class).setup().get();

        more(songs, 0).findViewById(R.id.renameRingtone).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.editText);
        // The rename dialog is prefilled with the current name, without extension.
        assertEquals("a", input.getText().toString());
        input.setText("");
        rename.findViewById(R.id.okay).performClick();
        // An empty name leaves the dialog open with the error_filename error on the field.
        assertEquals(songs.getString(R.string.error_filename), String.valueOf(input.getError()));
        input.setText("b");
        rename.findViewById(R.id.okay).performClick();
        // A name already in the list is refused with error_file_exist, and neither file is
        // touched.
        assertEquals(songs.getString(R.string.error_file_exist), String.valueOf(input.getError()));
        assertTrue(rename.isShowing() && a.exists() && b.exists());

        // An accepted name renames the file within the same folder and updates the row; "c" takes
        // row 0 ahead of "b".
        input.setText("c");
        rename.findViewById(R.id.okay).performClick();
        assertFalse(rename.isShowing());
        assertFalse(a.exists());
        assertTrue(song("c").exists());
        assertEquals("c", row(songs, 0).title.getText().toString());
        assertEquals("b", row(songs, 1).title.getText().toString());
    }

    /**
     * Returns null when the click starts no activity.
     */
    private static Intent open(AdActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The path the list reads: external storage, then the app_name folder, then "Merged", then the
     * name plus ".mp3". This is the same folder scannedSong targets through RELATIVE_PATH.
     */
    private static File song(String name) {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication()
                .getString(R.string.app_name) + "/Merged/" + name + ".mp3");
    }

    /** A song the media store holds, as the device's scanner adds it (the store picks the file name). */
    private static File scannedSong(Context ctx) throws Exception {
        // Only the relative path and display name are given; the store fills in the DATA column
        // with the absolute path it picked.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, ctx.getString(R.string.app_name) + "/Merged/");
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.mp3");
        Uri entry = ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // The DATA column is read back so a tone can be written at exactly that path, making file
        // and store row agree (checked by inMediaStore returning 1).
        try (Cursor c = ctx.getContentResolver().query(entry, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File song = TestSupport.tone(new File(c.getString(0)), 1);
            assertEquals(1, inMediaStore(song));
            return song;
        }
    }

    /**
     * Counts external-store rows whose DATA equals the file's absolute path: 1 after a scanned
     * insert, 0 once the app deletes the entry.
     */
    private static int inMediaStore(File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    /**
     * Content URI built the same way the app builds it, for comparing with intent data.
     */
    private static Uri uri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, file);
    }

    /**
     * Idling, then an exact 1000x2000 measure and layout, makes the RecyclerView bind holders.
     * Without a layout, findViewHolderForAdapterPosition returns null; it also returns null for
     * rows outside the laid-out area.
     */
    private static ItemRowHolder row(FirstActivity songs, int pos) {
        shadowOf(getMainLooper()).idle();
        songs.ringtoneList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        songs.ringtoneList.layout(0, 0, 1000, 2000);
        return (ItemRowHolder) songs.ringtoneList.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Opens a row's overflow menu and returns it, so callers can click share, delete or rename
     * inside it.
     */
    private static Dialog more(FirstActivity songs, int pos) {
        row(songs, pos).moreButton.performClick();
        return ShadowDialog.getLatestDialog();
    }
}
