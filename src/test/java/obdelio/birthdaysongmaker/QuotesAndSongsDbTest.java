/*
 * Tests the quotes screen reached from home, plus two SQLite helpers. QuotesHelper copies a
 * packaged quotes database into the app's database path, and SongHelper seeds song rows and keeps
 * favourites. reset clears the QuotesHelper singleton before and after each test, so getInstance
 * builds against that test's fresh application and files. shown reads the msg text of each
 * attached quote row in order.
 */
package obdelio.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obdelio.birthdaysongmaker.Activity.AdActivity;
import obdelio.birthdaysongmaker.Activity.QuotesListActivity;
import obdelio.birthdaysongmaker.Fragment.QuotesListFragment;
import obdelio.birthdaysongmaker.Model.Item;
import obdelio.birthdaysongmaker.Model.QuotesCat;
import obdelio.birthdaysongmaker.TabLayout.SlidingTabLayout;
import obdelio.birthdaysongmaker.sqLite.QuotesHelper;
import obdelio.birthdaysongmaker.sqLite.SongHelper;

@RunWith(RobolectricTestRunner.class)
public class QuotesAndSongsDbTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        // Without this, getInstance would keep returning the previous test's helper.
        QuotesHelper.sInstance = null;
    }

    private static List<String> shown(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.msg)).getText().toString());
        }
        return out;
    }

    /** Job 10: home -> quotes; two tabs list their category, tabs/swipe move the indicator, copy and share. */
    @Test
    public void quotesScreen() throws Exception {
        TestSupport.grantPermissions();
        AdActivity home = Robolectric.buildActivity(AdActivity.class).setup().get();
        home.findViewById(R.id.loutQuotes).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The click may start other activities first, so this skips until the quotes screen is
        // found.
        while (!QuotesListActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        QuotesListActivity act = Robolectric.buildActivity(QuotesListActivity.class, next).setup().get();
        // The strip holds one TextView tab per category.
        SlidingTabLayout.TabStrip strip = act.tabLayout.mTabStrip;
        assertEquals(2, strip.getChildCount());
        assertEquals("English", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Hindi", ((TextView) strip.getChildAt(1)).getText().toString());
        RecyclerView en = ((QuotesListFragment) act.mAdapter.getFragment(0)).recyclerview;
        RecyclerView hi = ((QuotesListFragment) act.mAdapter.getFragment(1)).recyclerview;
        // Waits until both fragments have adapters and the English list has laid out its three
        // rows.
        TestSupport.waitFor(() -> en.getAdapter() != null && hi.getAdapter() != null && en.getChildCount() == 3);
        assertEquals(Arrays.asList("Happy birthday! Wishing you a year full of joy.",
                "Many happy returns of the day!", "May all your birthday wishes come true."), shown(en));
        assertEquals(3, hi.getAdapter().getItemCount());

        assertTrue(strip.getChildAt(0).isSelected());
        assertTrue(act.viewPager.beginFakeDrag());
        // Dragging left by two-thirds of the width keeps position 0 but moves the indicator past
        // halfway, so the offset lies between 0.5 and 1.
        act.viewPager.fakeDragBy(-act.viewPager.getWidth() * 2 / 3f);
        assertEquals(0, strip.selectedPosition);
        assertTrue(strip.selectionOffset > 0.5f && strip.selectionOffset < 1f);
        act.viewPager.endFakeDrag();
        // Ending the drag settles on page 1, and the selection follows.
        TestSupport.waitFor(() -> act.viewPager.getCurrentItem() == 1 && hi.getChildCount() == 3);
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertEquals(1, strip.selectedPosition);
        assertEquals("Janamdin ki hardik shubhkamnayein!", shown(hi).get(0));

        // Tapping a tab moves the pager back to that page.
        strip.getChildAt(0).performClick();
        TestSupport.waitFor(() -> act.viewPager.getCurrentItem() == 0);
        assertTrue(strip.getChildAt(0).isSelected());
        assertFalse(strip.getChildAt(1).isSelected());
        assertEquals(0, strip.selectedPosition);

        String quote = shown(en).get(1);
        // Tapping a quote opens a dialog. Copy puts the quote on the clipboard, shows the
        // copied_msg toast and dismisses the dialog.
        en.getChildAt(1).findViewById(R.id.mainLyt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeViewCopy).performClick();
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Share sends the quote as plain text through a chooser.
        en.getChildAt(1).findViewById(R.id.mainLyt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeViewShare).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(quote, send.getStringExtra(Intent.EXTRA_TEXT));

        List<String> cats = new ArrayList<>();
        // Categories come back in id order, as id followed by name.
        for (QuotesCat c : QuotesHelper.getInstance(app).getCat()) {
            cats.add(c.id + c.name);
        }
        assertEquals(Arrays.asList("1English", "2Hindi"), cats);
    }

    /** Job 14: seeded songs by category, favourites by show name, unknown names give null. */
    @Test
    public void songsDb() {
        SongHelper songs = new SongHelper(app);
        // Seeds the song rows before any query.
        songs.insertSongs();
        ArrayList<Item> items = songs.getItemByCat("1");
        // Category 1 holds 26 songs; the first and last are checked for show name and file name,
        // and category 2 is empty.
        assertEquals(26, items.size());
        assertEquals("Traditional BirthDay", items.get(0).showName);
        assertEquals("traditionalbirthday.mp3", items.get(0).fileName);
        assertEquals("Cool Instrumental", items.get(25).showName);
        assertEquals("coolinstrumental.mp3", items.get(25).fileName);
        assertTrue(songs.getItemByCat("2").isEmpty());

        // Favourites are listed by file name without extension, and the per-song flag reads "1" or
        // "0".
        songs.addFavourites("Singing Bell");
        assertEquals(Arrays.asList("singingbell"), songs.getNameByFavourites("1"));
        assertEquals("1", songs.getFavByShowName("Singing Bell"));
        assertEquals("0", songs.getFavByShowName("Arabic Birthday"));
        songs.removeFavourites("Singing Bell");
        assertTrue(songs.getNameByFavourites("1").isEmpty());
        assertEquals("0", songs.getFavByShowName("Singing Bell"));

        // Unknown names give null rather than a flag.
        assertNull(songs.getFavByShowName("No Such Song"));
        assertNull(songs.getNameByShowName("No Such Song"));
        assertNull(songs.getFavByName("nosuchsong"));
    }

    /** Quotes db copy: copied when missing or stored version below DB_VERSION, kept otherwise. */
    @Test
    public void quotesDbCopyRule() {
        File db = app.getDatabasePath(QuotesHelper.DB_NAME);
        // Each test starts without the database file; constructing the helper copies it and stores
        // the version under "quotesDBVer".
        assertFalse(db.exists());
        new QuotesHelper(app);
        assertTrue(db.exists());
        assertEquals(QuotesHelper.DB_VERSION, PreferenceManager.getDefaultSharedPreferences(app).getInt("quotesDBVer", 0));

        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A marker table shows whether the file was replaced: it survives when the stored version
        // is current.
        d.execSQL("CREATE TABLE marker(x)");
        d.close();
        new QuotesHelper(app);
        assertTrue(hasMarker(db));

        // A stored version below DB_VERSION forces a fresh copy, which drops the marker and stores
        // 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("quotesDBVer", 2).commit();
        new QuotesHelper(app);
        assertFalse(hasMarker(db));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("quotesDBVer", 0));

        // A missing file is copied again even when the stored version is current, giving both
        // categories back.
        assertTrue(db.delete());
        assertEquals(2, new QuotesHelper(app).getCat().size());
    }

    /**
     * Looks for a table named "marker" in sqlite_master of a read-only connection.
     */
    private static boolean hasMarker(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"marker"});
        boolean has = c.getCount() > 0;
        c.close();
        d.close();
        return has;
    }
}
