/*
 * Reads and writes the songs table through DbHelper, working mostly through two text columns:
 * name, which getItemByCat turns into a file name by adding ".mp3", and showName, the display
 * title. insertSongs seeds the table with 26 fixed rows in category "1" with favourite "0".
 * Favourites are set and cleared by matching showName, and listed by matching the favourite text.
 * Each lookup opens its own connection and closes it before returning, so no connection is held
 * between those calls.
 */
package obdelio.birthdaysongmaker.sqLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obdelio.birthdaysongmaker.Model.Item;

public class SongHelper {

    /**
     * Projection order fixes the cursor indexes used below: 0 id, 1 name, 2 category, 3 favourite,
     * 4 showName.
     */
    public String[] columns = {
            DbStructure.SongInfo.COLUMN_SONG_ID,
            DbStructure.SongInfo.COLUMN_SONG_NAME,
            DbStructure.SongInfo.COLUMN_SONG_CATEGORY,
            DbStructure.SongInfo.COLUMN_IS_FAV,
            DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME};
    public DbHelper dbHelper;

    public SongHelper(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * SELECT * returns columns in the table's creation order, which matches the columns array, so
     * readSong's indexes still hold. An empty table gives an empty list.
     */
    public List<Songs> getAllSongs() {
        List<Songs> songsList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + DbStructure.SongInfo.TABLE_SONGS;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Songs songs = readSong(cursor);
                songsList.add(songs);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return songsList;
    }

    /**
     * Copies id, name, category and favourite by position; index 4 is not read, so the returned
     * Songs has a null showName. The cursor must already sit on a row and use the creation column
     * order.
     */
    public Songs readSong(Cursor cursor) {
        Songs songs = new Songs();
        songs.setID(cursor.getString(0));
        songs.setName(cursor.getString(1));
        songs.setCategory(cursor.getString(2));
        songs.setFavourite(cursor.getString(3));
        return songs;
    }

    /**
     * A null where clause deletes every row; the result is the number of rows removed.
     */
    public Integer deleteAllSongs() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(DbStructure.SongInfo.TABLE_SONGS, null, null);
    }

    /**
     * id is left out so SQLite assigns the next rowid, which insert returns; insert returns -1
     * when the row could not be written.
     */
    public long insertData(Songs songs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_SONG_NAME, songs.getName());
        values.put(DbStructure.SongInfo.COLUMN_SONG_CATEGORY, songs.getCategory());
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, songs.getFavourite());
        values.put(DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME, songs.getShowName());
        long id = db.insert(DbStructure.SongInfo.TABLE_SONGS, null, values);
        db.close();
        return id;
    }

    /**
     * Nothing makes name or showName unique, so each call appends another 26 rows; running
     * deleteAllSongs first gives a fresh set.
     */
    public void insertSongs() {
        // Favourite flags are the strings "0" and "1", the same values addFavourites and
        // removeFavourites write.
        String isFav = "0";
        String cat_trdi = "1";
        insertData(new Songs("traditionalbirthday", cat_trdi, isFav, "Traditional BirthDay"));
        insertData(new Songs("simplyterrificloyalloyalhappybirthday", cat_trdi, isFav, "Simply Terrific Loyal Birthday"));
        insertData(new Songs("happybirthdaytomother", cat_trdi, isFav, "Happy Birthday To Mother"));
        insertData(new Songs("mommyhappybirthday", cat_trdi, isFav, "Happy Birthday To Mommy"));
        insertData(new Songs("daddybirthday", cat_trdi, isFav, "Happy Birthday To Daddy"));
        insertData(new Songs("fatherhappybirthday", cat_trdi, isFav, "Happy Birthday To Father"));
        insertData(new Songs("sweetheartbirthday", cat_trdi, isFav, "Happy Birthday To Sweet Heart"));
        insertData(new Songs("sisterspecialbirthday", cat_trdi, isFav, "Happy Birthday To Sister"));
        insertData(new Songs("brotherhappybirthday", cat_trdi, isFav, "Happy Birthday To Brother"));
        insertData(new Songs("traditionalhappybirthdayforbrother", cat_trdi, isFav, "Happy Birthday To Brother (Traditional)"));
        insertData(new Songs("instrumentalmelodybirthday", cat_trdi, isFav, "Instrumental Melody"));
        insertData(new Songs("birthdaynstrumental", cat_trdi, isFav, "Mexican birthday Instrumental"));
        insertData(new Songs("bubbletuningbirthday", cat_trdi, isFav, "Bubble Tuning"));
        insertData(new Songs("shahirogersbirthday", cat_trdi, isFav, "Shahi Rogers Birthday"));
        insertData(new Songs("slowacousticinstrumental", cat_trdi, isFav, "Slowa Coustic Instrumental"));
        insertData(new Songs("birthdaysoftly", cat_trdi, isFav, "Softly Rock Tuning"));
        insertData(new Songs("mandolinorchestrabirthday", cat_trdi, isFav, "Mando Linor Chestra"));
        insertData(new Songs("instrumentalbirthday", cat_trdi, isFav, "Waltz Instrumental"));
        insertData(new Songs("pianospecialbirthday", cat_trdi, isFav, "Piano Special Birthday"));
        insertData(new Songs("softlyinstrument", cat_trdi, isFav, "Softly Instrument"));
        insertData(new Songs("birthdayinspanish", cat_trdi, isFav, "Birthday Inspanish"));
        insertData(new Songs("birthdaytuning", cat_trdi, isFav, "Bebon Tuning"));
        insertData(new Songs("yourgreatbirthday", cat_trdi, isFav, "Your Great Birthday"));
        insertData(new Songs("singingbell", cat_trdi, isFav, "Singing Bell"));
        insertData(new Songs("arabicbirthday", cat_trdi, isFav, "Arabic Birthday"));
        insertData(new Songs("coolinstrumental", cat_trdi, isFav, "Cool Instrumental"));
    }

    /**
     * Builds an Item from each matching row's showName (index 4) and its name with ".mp3"
     * appended; e.g. name "singingbell" gives "singingbell.mp3". Category is compared as text, and
     * the seeded rows use "1".
     */
    public ArrayList<Item> getItemByCat(String cat_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {cat_id};

        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection,
                selectionArgs, null, null, null);
        final ArrayList<Item> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                Item item = new Item(cItem.getString(4), cItem.getString(1) + ".mp3");
                bItemList.add(item);
            } while (cItem.moveToNext());
        }
        cItem.close();
        db.close();
        return bItemList;
    }

    /**
     * Returns the name of every row whose category equals cat_id, in the order the query yields
     * them; no match gives an empty list.
     */
    public ArrayList<String> getNameByCat(String cat_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {cat_id};

        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection,
                selectionArgs, null, null, null);
        ArrayList<String> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                bItemList.add(readName(cItem));
            } while (cItem.moveToNext());
        }
        cItem.close();
        db.close();
        return bItemList;
    }

    public String readName(Cursor cItem) {
        return cItem.getString(1);
    }

    /**
     * favId is compared as text, so "1" lists the favourites and "0" lists the rest.
     */
    public ArrayList<String> getNameByFavourites(String favId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = DbStructure.SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {favId};
        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns, selection,
                selectionArgs, null, null, null);
        ArrayList<String> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                bItemList.add(readName(cItem));
            } while (cItem.moveToNext());
        }
        cItem.close();
        db.close();
        return bItemList;
    }

    /**
     * Same filter as getNameByCat, but collects showName from index 4.
     */
    public ArrayList<String> getShowNameByCat(String cat_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {cat_id};
        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection,
                selectionArgs, null, null, null);
        ArrayList<String> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                bItemList.add(readShowName(cItem));
            } while (cItem.moveToNext());
        }
        cItem.close();
        db.close();
        return bItemList;
    }

    public String readShowName(Cursor cItem) {
        return cItem.getString(4);
    }

    /**
     * Same filter as getNameByFavourites, but collects showName from index 4.
     */
    public ArrayList<String> getShowNameByFavourites(String favId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = DbStructure.SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {favId};
        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection,
                selectionArgs, null, null, null);
        ArrayList<String> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                bItemList.add(readShowName(cItem));
            } while (cItem.moveToNext());
        }
        cItem.close();
        db.close();
        return bItemList;

    }

    /**
     * Maps a display title back to its name; returns null when no row matches, and the first row
     * the query returns when several share the title.
     */
    public String getNameByShowName(String nm) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";

        String[] selectionArgs = {nm};

        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection,
                selectionArgs, null, null, null);
        String nmMp3 = null;
        // Checking getCount before moveToFirst makes an empty result return null instead of
        // reading a missing row.
        if (cItem.getCount() > 0) {
            cItem.moveToFirst();
            nmMp3 = cItem.getString(1);
        }
        cItem.close();
        db.close();
        return nmMp3;
    }

    /**
     * The argument is matched against showName, not the id column; every row with that title gets
     * favourite "1". A title that matches nothing changes zero rows and raises no error.
     */
    public void addFavourites(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String isFav = "1";
        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, isFav);
        String where = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] whereArgs = {id};
        db.update(DbStructure.SongInfo.TABLE_SONGS, values, where, whereArgs);
        db.close();
    }

    /**
     * Same matching as addFavourites, writing "0" instead.
     */
    public void removeFavourites(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String isFav = "0";
        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, isFav);
        String where = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] whereArgs = {id};
        db.update(DbStructure.SongInfo.TABLE_SONGS, values, where, whereArgs);
        db.close();
    }

    /**
     * Looks up a row by name and returns its favourite text ("0" or "1" for seeded rows), or null
     * when no row has that name.
     */
    public String getFavByName(String nm) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = DbStructure.SongInfo.COLUMN_SONG_NAME + "= ?";
        String[] selectionArgs = {nm};
        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection, selectionArgs, null, null, null);
        String favStatus = null;
        if (cItem.getCount() > 0) {
            cItem.moveToFirst();
            favStatus = cItem.getString(3);
        }
        cItem.close();
        db.close();
        return favStatus;
    }

    /**
     * Same as getFavByName, but the row is found by showName.
     */
    public String getFavByShowName(String nm) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";
        String[] selectionArgs = {nm};
        Cursor cItem = db.query(DbStructure.SongInfo.TABLE_SONGS, columns,
                selection, selectionArgs, null, null, null);
        String favStatus = null;
        if (cItem.getCount() > 0) {
            cItem.moveToFirst();
            favStatus = cItem.getString(3);
        }
        cItem.close();
        db.close();
        return favStatus;
    }
}
