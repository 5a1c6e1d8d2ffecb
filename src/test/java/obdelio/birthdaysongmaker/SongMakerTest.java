/*
 * These tests drive the song-making screens through Robolectric. Each test opens the maker the way
 * a user does, from FirstActivity's new button, then picks background music and a voice. It then
 * checks the statics on BirthDaySongActivity, the views, the media players and the files written
 * under the "Birthday Song Maker" folder of external storage. setUp resets those statics and the
 * Const fields, because they outlive any one activity and would carry over between tests in the
 * same JVM. Audio files are real mp3s and their lengths are read with the host's ffprobe, so
 * ffmpeg and ffprobe must be on the PATH.
 */
package obdelio.birthdaysongmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.arthenica.mobileffmpeg.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import obdelio.birthdaysongmaker.Activity.BirthDaySongActivity;
import obdelio.birthdaysongmaker.Activity.FirstActivity;
import obdelio.birthdaysongmaker.Activity.MusicFilesActivity;
import obdelio.birthdaysongmaker.Utils.Const;

@RunWith(RobolectricTestRunner.class)
public class SongMakerTest {

    /**
     * The root of Robolectric's external storage. The app folder below it is where the tests
     * expect the .Ringtones copies and the Merged songs.
     */
    private File ext;
    private File app;
    /**
     * Each call to open() replaces both controllers, so the tests can pause and resume the list
     * screen and the maker screen that were opened last.
     */
    private ActivityController<FirstActivity> first;
    private ActivityController<BirthDaySongActivity> maker;

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        // Const fields are static and survive from one test to the next, so they are set again
        // here. VoiceTest sets mainInt to 1 instead.
        Const.mainInt = 0;
        Const.musicfilepos = 0;
        BirthDaySongActivity.music2Path = null;
        BirthDaySongActivity.music2FileName = null;
        ext = Environment.getExternalStorageDirectory();
        app = new File(ext, "Birthday Song Maker");
        // The map is static, so it is emptied before each test; otherwise a URI registered by an
        // earlier test would still resolve.
        Media.FILES.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A device's player reads a file's length from the file itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (Stream<Path> files = Files.walk(ext.toPath())) {
                return Stream.concat(Media.FILES.entrySet().stream().filter(e -> source.equals(DataSource.toDataSource(e.getKey().toString())))
                                .map(Map.Entry::getValue), files.map(Path::toFile).filter(f -> source.equals(DataSource.toDataSource(f.getPath()))
                                || source.equals(DataSource.toDataSource(Uri.fromFile(f).toString()))))
                        .findFirst().map(f -> new ShadowMediaPlayer.MediaInfo((int) (seconds(f) * 1000), 0)).orElse(null);
            } catch (IOException e) {
                // A failed walk fails the test at once, instead of leaving the player with no
                // length.
                throw new AssertionError(e);
            }
        });
    }

    // Job 3: the bundled song is music 1 at start; a tapped track is copied and ticked; a picked ringtone (not "None") becomes music 1.
    @Test
    public void backgroundMusicFromTrackOrRingtone() throws Exception {
        BirthDaySongActivity a = open();
        // At start, music 1 is the bundled song's copy under the hidden .Ringtones folder.
        assertEquals(new File(app, ".Ringtones/2131689476.mp3").getPath(), BirthDaySongActivity.music1Path);
        assertEquals("Hindi Birthday Song", a.music1TextView.getText().toString());
        a.music1Layout.performClick();
        // The tap starts the track list with a plain start, not for a result, so the next started
        // intent is the one used to build it.
        MusicFilesActivity m = Robolectric.buildActivity(MusicFilesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Six tracks are listed, and row 0 carries the tick because it is the current music 1.
        assertEquals(6, m.adapter.getItemCount());
        assertEquals(View.VISIBLE, tick(m.musicListRV, 0));
        // Tapping row 2 copies that raw track to .Ringtones, names the copy after its resource id
        // and closes the list.
        row(m.musicListRV, 2).performClick();
        assertTrue(m.isFinishing());
        File chorus = new File(app, ".Ringtones/" + R.raw.a_chorus_bday + ".mp3");
        assertEquals(chorus.getPath(), BirthDaySongActivity.music1Path);
        // The folder lists only the new copy, so the earlier bundled copy is no longer there.
        assertArrayEquals(new String[]{chorus.getName()}, chorus.getParentFile().list());
        // A length of 8 s, within 0.3, shows that the whole track was copied and not an empty
        // file.
        assertEquals(8, seconds(chorus), 0.3);
        assertEquals(View.GONE, tick(m.musicListRV, 0));
        assertEquals(View.VISIBLE, tick(m.musicListRV, 2));
        // The maker is paused and resumed, as on return from the list, before its label is read.
        maker.pause().resume();
        assertEquals("Chorus Birthday Song", a.music1TextView.getText().toString());

        // A null pick, "None" in the ringtone picker, leaves the list screen open and music 1
        // unchanged.
        assertFalse(pickRingtone(a, null).isFinishing());
        assertEquals(chorus.getPath(), BirthDaySongActivity.music1Path);
        File chime = TestSupport.tone(new File(ext, "Ringtones/Chime.mp3"), 4);
        // The picked content URI resolves through Media to the file's own path. Music 1 becomes
        // that path, with no copy, and the label shows the file name.
        assertTrue(pickRingtone(a, media("internal", 12, chime)).isFinishing());
        assertEquals(chime.getPath(), BirthDaySongActivity.music1Path);
        assertEquals("Chime.mp3", a.music1TextView.getText().toString());
    }

    // The bundled song's copy in onCreate runs before the permission grant; when it is missing on return it is copied then.
    @Test
    public void bundledSongCopiedAgainOnReturn() throws Exception {
        open();
        File song = new File(BirthDaySongActivity.music1Path);
        // Deleting the copy stands for a copy that failed in onCreate. After a pause and resume
        // the file must be back at its full 8 s.
        assertTrue(song.delete());
        maker.pause().resume();
        assertEquals(8, seconds(song), 0.3);
    }

    // Job 4: the voice list has four rows; a stored file from the media store becomes music 2; cancel and "none" clear it.
    @Test
    public void voiceFromStoredFile() throws Exception {
        BirthDaySongActivity a = open();
        File voice = pickVoice(a, 3);
        // After the pick the voice panel is hidden.
        assertEquals(View.GONE, a.preRelativeLayout.getVisibility());
        assertEquals(voice.getPath(), BirthDaySongActivity.music2Path);
        assertEquals("wish.mp3", a.music2TextView.getText().toString());
        a.music2Layout.performClick();
        assertEquals(a.getString(R.string.voice), a.headingTextView.getText().toString());
        // The reopened voice list has four rows, and row 2, the stored-file row just used, is
        // ticked.
        assertEquals(4, a.musicListAdapter.getItemCount());
        assertEquals(View.VISIBLE, tick(a.recyclerView, 2));
        row(a.recyclerView, 2).performClick();
        // Cancelling the chooser clears music 2 and moves the selection back to row 0.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(BirthDaySongActivity.music2Path);
        assertEquals(0, a.selectedIndex);

        pickVoice(a, 3);
        a.music2Layout.performClick();
        // Row 0 is "none": it clears the path and the label shows R.string.none.
        row(a.recyclerView, 0).performClick();
        assertNull(BirthDaySongActivity.music2Path);
        assertEquals(a.getString(R.string.none), a.music2TextView.getText().toString());
    }

    // Job 8: play starts music 1 and music 2 handlersec later; the volume bar sets the music stream.
    @Test
    public void previewStartsVoiceAfterHandlersec() throws Exception {
        BirthDaySongActivity a = open();
        pickVoice(a, 3);
        a.playButton.performClick();
        ShadowMediaPlayer p1 = shadowOf(a.player1);
        ShadowMediaPlayer p2 = shadowOf(a.player2);
        assertEquals(DataSource.toDataSource(BirthDaySongActivity.music1Path), p1.getDataSource());
        assertEquals(State.STARTED, p1.getState());
        // One millisecond short of handlersec[0] the voice is still only prepared. The next
        // millisecond starts it, so the delay is exactly handlersec[0] ms.
        ShadowLooper.idleMainLooper(Const.handlersec[0] - 1, TimeUnit.MILLISECONDS);
        assertEquals(State.PREPARED, p2.getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(State.STARTED, p2.getState());
        assertEquals(DataSource.toDataSource(BirthDaySongActivity.music2Path), p2.getDataSource());
        // A volume bar progress of 3 sets the music stream's volume to 3.
        a.volumeSeekBar.setProgress(3);
        assertEquals(3, ((AudioManager) a.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // Ended without back (rotation, the system), the screen releases both players and the voice's delayed start.
    @Test
    public void destroyReleasesPreview() throws Exception {
        BirthDaySongActivity a = open();
        pickVoice(a, 3);
        a.playButton.performClick();
        // References are taken before destroy so the checks look at the same players that were
        // playing.
        MediaPlayer p1 = a.player1, p2 = a.player2;
        maker.pause().stop().destroy();
        assertEquals(State.END, shadowOf(p1).getState());
        assertEquals(State.END, shadowOf(p2).getState());
        // No callback is left pending, so the delayed start of the voice was removed.
        assertFalse(a.handler.hasMessagesOrCallbacks());
    }

    // Play and Save without the voice show music_path_empty and neither plays nor asks a name.
    @Test
    public void playAndSaveNeedBothTracks() throws Exception {
        BirthDaySongActivity a = open();
        assertEmptyDialog(a, a.playButton);
        // The player stays IDLE: play set no data source.
        assertEquals(State.IDLE, shadowOf(a.player1).getState());
        assertEmptyDialog(a, a.saveButton);
        // Exactly two dialogs were shown, both alerts, so no name dialog was opened.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    // The save name is refused when empty or already in the saved-songs list.
    @Test
    public void saveNameRefusesEmptyAndListed() throws Exception {
        // The saved song is written before open() so that the saved-songs list already contains
        // "Old".
        TestSupport.tone(new File(app, "Merged/Old.mp3"), 1);
        BirthDaySongActivity a = open();
        pickVoice(a, 3);
        a.saveButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.editText);
        // The name box is filled in advance with a name starting "Bday-".
        assertTrue(name.getText().toString().startsWith("Bday-"));
        // "Old" matches a listed song without its extension, which gives error_file_exist.
        name.setText("Old");
        d.findViewById(R.id.okay).performClick();
        assertEquals(a.getString(R.string.error_file_exist), String.valueOf(name.getError()));
        // A name of spaces only counts as empty and gives error_name. The dialog stays open after
        // both refusals.
        name.setText("  ");
        d.findViewById(R.id.okay).performClick();
        assertEquals(a.getString(R.string.error_name), String.valueOf(name.getError()));
        assertTrue(d.isShowing());
        // Three seconds of main-looper time let any delayed work run. After that the screen must
        // still be open and Merged must hold only Old.mp3.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(a.isFinishing());
        assertArrayEquals(new String[]{"Old.mp3"}, new File(app, "Merged").list());
    }

    // Back first closes the voice list, then clears the chosen tracks and leaves; the next session starts clean.
    @Test
    public void backClearsTracks() throws Exception {
        BirthDaySongActivity a = open();
        pickVoice(a, 3);
        a.music2Layout.performClick();
        // The first back only hides the voice panel.
        a.backLayout.performClick();
        assertEquals(View.GONE, a.preRelativeLayout.getVisibility());
        assertFalse(a.isFinishing());
        // The second back finishes the screen and sets all three statics to null.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(BirthDaySongActivity.music1Path);
        assertNull(BirthDaySongActivity.music2Path);
        assertNull(BirthDaySongActivity.music2FileName);
        // A new session shows "none" for the voice and the bundled song for music 1.
        a = open();
        assertEquals(a.getString(R.string.none), a.music2TextView.getText().toString());
        assertEquals("Hindi Birthday Song", a.music1TextView.getText().toString());
    }

    // Job 9: save runs ffmpeg's three steps into Merged/NAME.mp3 (longer of music 1 and silence + voice); the list shows it.
    @Test
    public void saveMakesSongAndListsIt() throws Exception {
        BirthDaySongActivity a = open();
        // A 9 s voice against the 8 s bundled music 1.
        MaterialDialog progress = save(a, 9, "Party");
        // ffmpeg runs off the main thread and posts its result back, so the looper is run until
        // the screen finishes.
        TestSupport.waitFor(a::isFinishing);
        assertFalse(progress.isShowing());
        assertEquals(100, progress.getCurrentProgress());
        // The voice follows durSilence[0] seconds of silence, which gives durSilence[0] + 9
        // seconds. That is longer than music 1's 8 s, so it sets the song's length.
        assertEquals(Const.durSilence[0] + 9, seconds(new File(app, "Merged/Party.mp3")), 0.3);
        // ffmpeg's "Output #0" header is logged under Config.TAG, and its progress lines under
        // "mobile_ffmpeg".
        assertTrue(ShadowLog.getLogsForTag(Config.TAG).stream().anyMatch(l -> l.msg.startsWith("Output #0")));
        assertTrue(ShadowLog.getLogsForTag("mobile_ffmpeg").stream().anyMatch(l -> l.msg.startsWith("progress")));
        // FirstActivity is resumed so it reads the saved songs again; it lists "Party" without the
        // extension and hides its empty view.
        first.resume();
        assertEquals(Arrays.asList("Party"), FirstActivity.ringtones);
        assertEquals(View.GONE, first.get().emptyView.getVisibility());
    }

    // A failed ffmpeg step (the name holds a folder that does not exist) closes the progress and says so.
    @Test
    public void failedSaveClosesProgress() throws Exception {
        BirthDaySongActivity a = open();
        // Merged/Mom does not exist, so ffmpeg has nowhere to write Party's output.
        MaterialDialog progress = save(a, 1, "Mom/Dad");
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // After the failure toast the maker stays open for another try.
        assertFalse(a.isFinishing());
    }

    /**
     * FirstActivity is built fully and its new button is tapped. It is then paused, as leaving it
     * would do, and the maker is built from the intent it started for a result.
     */
    private BirthDaySongActivity open() {
        first = Robolectric.buildActivity(FirstActivity.class).setup();
        first.get().fabNew.performClick();
        Intent intent = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        first.pause();
        maker = Robolectric.buildActivity(BirthDaySongActivity.class, intent).setup();
        return maker.get();
    }

    /**
     * A tone of the given length is written to Music/wish.mp3. Row 2 of the voice list starts a
     * chooser that wraps an ACTION_PICK intent. The result is the content URI external/7, which
     * Media resolves to that file.
     */
    private File pickVoice(BirthDaySongActivity a, int seconds) throws Exception {
        File voice = TestSupport.tone(new File(ext, "Music/wish.mp3"), seconds);
        a.music2Layout.performClick();
        row(a.recyclerView, 2).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(media("external", 7, voice)));
        return voice;
    }

    /** Picks a voice of the given length and saves under the name; returns the shown progress dialog. */
    private MaterialDialog save(BirthDaySongActivity a, int seconds, String name) throws Exception {
        // The first dialog asks for the name. Once okay closes it, the latest dialog is the
        // progress dialog.
        pickVoice(a, seconds);
        a.saveButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(name);
        d.findViewById(R.id.okay).performClick();
        assertFalse(d.isShowing());
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    /**
     * The "next" item of the track list opens the system ringtone picker for a result. The given
     * URI, which may be null, is returned as the pick. The list screen is returned so callers can
     * check whether it closed.
     */
    private MusicFilesActivity pickRingtone(BirthDaySongActivity a, Uri uri) {
        a.music1Layout.performClick();
        MusicFilesActivity m = Robolectric.buildActivity(MusicFilesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        m.nextTextView.performClick();
        Intent picker = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
        maker.pause().resume();
        return m;
    }

    /**
     * Dismissing the dialog makes sure the next check reads a newly shown one.
     */
    private static void assertEmptyDialog(Activity a, View button) {
        button.performClick();
        assertEquals(a.getString(R.string.music_path_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Robolectric lays out no rows until the list is measured and laid out. No scrolling is done
     * here, so the requested row must fit within 2000 px or its holder is null and this throws.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Gives VISIBLE for the row of the current choice and GONE for the others.
     */
    private static int tick(RecyclerView rv, int i) {
        return row(rv, i).findViewById(R.id.ticked).getVisibility();
    }

    /**
     * Builds a URI in the MediaStore form and registers its file. Both the Media query and the
     * media-info provider look it up.
     */
    private static Uri media(String volume, int id, File file) {
        Uri uri = Uri.parse("content://media/" + volume + "/audio/media/" + id);
        Media.FILES.put(uri, file);
        return uri;
    }

    /**
     * ffprobe prints the length as a bare number of seconds. The output is read before waitFor, so
     * a full pipe cannot block the process. A non-zero exit or output that cannot be parsed fails
     * the test.
     */
    private static double seconds(File f) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            assertEquals(0, p.waitFor());
            return Double.parseDouble(out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device's media store: answers queries for the files the test put in it. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test helpers fill it through
         * media().
         */
        static final Map<Uri, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // The cursor has exactly the columns asked for. A URI that is not registered gives an
            // empty cursor.
            MatrixCursor c = new MatrixCursor(cols);
            File f = FILES.get(uri);
            if (f != null) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // DATA gives the path and "_id" gives the URI's last segment, such as "7". Any
                    // other column, a display name for example, gives the file name, such as
                    // "wish.mp3".
                    row[i] = cols[i].equals(MediaStore.MediaColumns.DATA) ? f.getPath() : cols[i].equals("_id") ? uri.getLastPathSegment() : f.getName();
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as audio/mpeg.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }
}
