/*
 * Tests the parts that fetch over HTTP: the home screen's app grid, the online song list, the
 * player and setting a ringtone. setUp starts BackendServer on port 8765 over stubs/backend/data
 * and points the app at it through the API_URL and PassWord system properties. It also registers
 * media info for each song URL so ShadowMediaPlayer can prepare and play them; tearDown stops the
 * server and clears the properties. Several tests swap AsyncTask onto a PausedExecutorService to
 * count fetches. They move the nextCallDate and songNextCallDt preference dates to check when a
 * cached result is refetched.
 */
package obdelio.birthdaysongmaker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import obdelio.birthdaysongmaker.Activity.AdActivity;
import obdelio.birthdaysongmaker.Activity.PlayerActivity;
import obdelio.birthdaysongmaker.Activity.SongListActivity;
import obdelio.birthdaysongmaker.Utils.Preference;

/** Issue 5: the home grid, online songs list, player and set ringtone against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {

    /**
     * Base URL of the song files; its port must match the one the server is started on.
     */
    static final String SONGS = "http://127.0.0.1:8765/songs/";
    /**
     * Row order the song list is expected to show.
     */
    static final List<String> NAMES = asList("Happy Birthday Tune", "Party Song", "Wishes");
    /**
     * Used to parse the stored next-call dates, so it must match the format the app writes them
     * in.
     */
    final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    HttpServer server;
    Application app;
    Preference pref;
    /**
     * Kept so a test can drive the player's lifecycle to destroy.
     */
    ActivityController<PlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        app = RuntimeEnvironment.getApplication();
        pref = new Preference(app);
        // The password given here must equal the PassWord property; with a different one the list
        // stays empty.
        server = BackendServer.start(8765, new File("stubs/backend/data"), "pw");
        System.setProperty("API_URL", "http://127.0.0.1:8765/api");
        System.setProperty("PassWord", "pw");
        for (String s : NAMES) {
            // Spaces become %20, e.g. "Party Song" gives ".../songs/Party%20Song.mp3", which must
            // match the player's data source exactly. The 6060 ms duration with no preparation
            // delay makes the end time read "00:06".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS + (s + ".mp3").replace(" ", "%20")),
                    new ShadowMediaPlayer.MediaInfo(6060, 0));
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("API_URL");
        System.clearProperty("PassWord");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out at 480x2000 so its children exist, then reads the given TextView from each
     * attached child in order.
     */
    static List<String> texts(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Depth-first search for any TextView whose text equals the given string exactly.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The stored date must lie within 60000 ms of now plus the given days; e.g. with 3, it must be
     * about three days ahead.
     */
    void assertDaysAhead(String key, int days) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        assertTrue(Math.abs(fmt.parse(pref.getString(key)).getTime() - c.getTimeInMillis()) < 60000);
    }

    /**
     * Changes the status of the existing active network info rather than removing it, so callers
     * still get an object but see it disconnected.
     */
    void setOnline(boolean on) {
        shadowOf(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo())
                .setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    SongListActivity list() {
        SongListActivity l = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // Idling delivers results that were posted back to the main thread.
        idle();
        return l;
    }

    SongListActivity openList() throws Exception {
        AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
        home.findViewById(R.id.loutMySong).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        SongListActivity l = Robolectric.buildActivity(SongListActivity.class, i).setup().get();
        // The fetch finishes asynchronously, so this waits until the adapter exists.
        TestSupport.waitFor(() -> l.songListAdapter != null);
        return l;
    }

    PlayerActivity openPlayer(int row) throws Exception {
        SongListActivity l = openList();
        // Called only to force a layout so the requested row exists as a child.
        texts(l.recyclerView, R.id.header_title);
        l.recyclerView.getChildAt(row).findViewById(R.id.relativeFull).performClick();
        ShadowActivity.IntentForResult r = shadowOf(l).getNextStartedActivityForResult();
        // The player is started for a result with request code 15; its controller is kept in
        // player.
        assertEquals(15, r.requestCode);
        player = Robolectric.buildActivity(PlayerActivity.class, r.intent).setup();
        idle();
        return player.get();
    }

    @Test
    public void homeGridShowsCatalogue() throws Exception {
        AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Waits for the grid fetch to fill the adapter.
        TestSupport.waitFor(() -> home.adapter.getItemCount() > 0);
        assertEquals(asList("Party Planner", "Greeting Cards"), texts(home.recyclerView, R.id.appName));
        // Tapping the second tile opens that app's store page.
        home.recyclerView.getChildAt(1).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.greetingcards"),
                shadowOf(home).getNextStartedActivity().getData());
        // After a fetch, the next grid fetch is scheduled three days ahead.
        assertDaysAhead("nextCallDate", 3);
    }

    @Test
    public void homeGridRefetchedOnlyAfterItsDate() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Robolectric.buildActivity(AdActivity.class).setup();
        // The first start queues exactly one fetch task.
        assertEquals(1, tasks.runAll());
        idle();
        AdActivity again = Robolectric.buildActivity(AdActivity.class).setup().get();
        // A second start before the stored date queues nothing and fills the grid from the cache.
        assertFalse(tasks.hasQueuedTasks());
        assertEquals(asList("Party Planner", "Greeting Cards"), texts(again.recyclerView, R.id.appName));
        // Moving the date one minute into the past makes the next start fetch again.
        pref.setString("nextCallDate", fmt.format(new Date(System.currentTimeMillis() - 60000)));
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(1, tasks.runAll());
    }

    @Test
    public void songListFromHomeOpensPlayer() throws Exception {
        SongListActivity l = openList();
        assertEquals(NAMES, texts(l.recyclerView, R.id.header_title));
        l.recyclerView.getChildAt(1).findViewById(R.id.relativeFull).performClick();
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        // The player gets the tapped row's index and an array with every song.
        assertEquals(1, i.getIntExtra("position", -1));
        assertEquals(NAMES.size(), i.getStringArrayExtra("data").length);
    }

    @Test
    public void songListCachedForADayAndShownOffline() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        list();
        // One fetch, after which the list is due again one day later.
        assertEquals(1, tasks.runAll());
        idle();
        assertDaysAhead("songNextCallDt", 1);
        // Within that day the list comes from the cache, with no task queued.
        assertEquals(NAMES, texts(list().recyclerView, R.id.header_title));
        assertFalse(tasks.hasQueuedTasks());
        // Offline, the cached list is still shown and no fetch is attempted.
        setOnline(false);
        SongListActivity off = list();
        assertEquals(NAMES, texts(off.recyclerView, R.id.header_title));
        assertFalse(tasks.hasQueuedTasks());
        // Tapping a song offline starts nothing and shows the no_net message instead.
        off.recyclerView.getChildAt(0).findViewById(R.id.relativeFull).performClick();
        idle();
        assertNull(shadowOf(off).getNextStartedActivity());
        assertTrue(shows(off.getWindow().getDecorView(), app.getString(R.string.no_net)));
        setOnline(true);
        // An expired date with the network back triggers a new fetch.
        pref.setString("songNextCallDt", fmt.format(new Date(System.currentTimeMillis() - 60000)));
        list();
        assertEquals(1, tasks.runAll());
    }

    @Test
    public void wrongPasswordLeavesListEmpty() throws Exception {
        System.setProperty("PassWord", "wrong");
        SongListActivity l = list();
        TestSupport.waitFor(() -> l.songListAdapter != null);
        assertEquals(0, l.songListAdapter.getItemCount());
        assertEquals(View.VISIBLE, l.emptyView.getVisibility());
        // A rejected request leaves nothing cached under the "list" key.
        assertNull(pref.getString("list"));
    }

    @Test
    public void playerMovesWithinListAndKeepsRepeat() throws Exception {
        PlayerActivity p = openPlayer(1);
        assertEquals("Party Song", p.ringtoneText.getText().toString());
        // 6060 ms is shown as minutes and seconds.
        assertEquals("00:06", p.endTimeText.getText().toString());
        assertTrue(p.mediaPlayer.isPlaying());
        p.loutPrev.performClick();
        idle();
        assertEquals("Happy Birthday Tune", p.ringtoneText.getText().toString());
        // Previous is disabled on the first song and next on the last.
        assertFalse(p.loutPrev.isEnabled());
        p.loutNext.performClick();
        idle();
        p.loutNext.performClick();
        idle();
        assertEquals("Wishes", p.ringtoneText.getText().toString());
        assertFalse(p.loutNext.isEnabled());
        // Repeat starts off, and turning it on also sets the player to loop.
        assertEquals(R.drawable.ic_repeat_btn, shadowOf(p.imgRepeat.getDrawable()).getCreatedFromResId());
        p.loutRepeat.performClick();
        assertEquals(R.drawable.ic_repeat_btn_on, shadowOf(p.imgRepeat.getDrawable()).getCreatedFromResId());
        assertTrue(p.mediaPlayer.isLooping());
        // A new player instance shows repeat on, so the setting is stored outside the activity.
        PlayerActivity next = Robolectric.buildActivity(PlayerActivity.class, p.getIntent()).setup().get();
        assertEquals(R.drawable.ic_repeat_btn_on, shadowOf(next.imgRepeat.getDrawable()).getCreatedFromResId());
    }

    // Ended without back (rotation, the system), the player releases its stream and stops its ticker.
    @Test
    public void playerReleasedWhenDestroyed() throws Exception {
        PlayerActivity p = openPlayer(0);
        MediaPlayer mp = p.mediaPlayer;
        // Destroying must leave the MediaPlayer in END (released) and the handler with nothing
        // queued.
        player.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(p.handler.hasMessagesOrCallbacks());
    }

    @Test
    public void playerPausesWhenNetworkLost() throws Exception {
        PlayerActivity p = openPlayer(0);
        assertTrue(p.mediaPlayer.isPlaying());
        setOnline(false);
        // Going offline and broadcasting the connectivity change pauses playback and shows no_net.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(p.mediaPlayer.isPlaying());
        assertTrue(shows(p.getWindow().getDecorView(), app.getString(R.string.no_net)));
    }

    @Test
    public void setRingtoneAsksGrantThenSetsDownloadedSong() throws Exception {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT for WRITE_SETTINGS counts as not granted here, so the first tap must ask
        // for the grant.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        PlayerActivity p = openPlayer(2);
        shadowOf(p).clearNextStartedActivities();
        p.setRingtoneButton.performClick();
        TestSupport.waitFor(() -> shadowOf(p).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        // The grant is requested with code 101 through the manage-write-settings screen, and no
        // ringtone is set yet.
        assertEquals(101, r.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, r.intent.getAction());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // Once allowed, a second tap downloads the song and sets it as ringtone.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        p.setRingtoneButton.performClick();
        TestSupport.waitFor(() -> Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE) != null);
        Uri tone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (InputStream in = app.getContentResolver().openInputStream(tone)) {
            // The ringtone URI must yield the same bytes the server serves for that song.
            assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/songs/Wishes.mp3").toPath()), in.readAllBytes());
        }
    }
}
