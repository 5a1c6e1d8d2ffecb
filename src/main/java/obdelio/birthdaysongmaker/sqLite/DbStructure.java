/*
 * Holds the table and column names for the songs, quotes and categories tables, plus the SQL that
 * creates and drops the songs table. Only the songs table gets create and drop statements here;
 * the quotes and categories names are used by QuotesHelper to query tables that already exist in
 * its database file.
 */
package obdelio.birthdaysongmaker.sqLite;

import android.provider.BaseColumns;

public class DbStructure {

    /**
     * Although it implements BaseColumns, the songs table keys on its own id column, not _ID.
     */
    public abstract static class SongInfo implements BaseColumns {
        public static final String TABLE_SONGS = "songs";
        public static final String COLUMN_SONG_ID = "id";
        public static final String COLUMN_SONG_NAME = "name";
        public static final String COLUMN_SONG_CATEGORY = "category";
        public static final String COLUMN_IS_FAV = "favourite";
        public static final String COLUMN_SONG_SHOW_NAME = "showName";
    }

    public abstract static class QuotesInfo implements BaseColumns {
        public static final String TABLE_QUOTES = "quotes";
        public static final String COLUMN_QUOTE_ID = "id";
        public static final String COLUMN_QUOTE_MSG = "msg";
        public static final String COLUMN_QUOTE_CATEGORY = "category";
    }

    public abstract static class QuotesCat implements BaseColumns {
        public static final String TABLE_QUOTES_CAT = "categories";
        public static final String COLUMN_CAT_ID = "id";
        public static final String COLUMN_CAT_NAME = "name";
        public static final String COLUMN_CAT_IC = "ic";
    }

    public static final String TEXT_TYPE = " TEXT";
    public static final String COMMA_SEP = ",";
    /**
     * Builds CREATE TABLE songs(id INTEGER PRIMARY KEY,name TEXT,category TEXT,favourite
     * TEXT,showName TEXT). The favourite flag is a TEXT column, so code compares it as the strings
     * "0" and "1".
     */
    public static final String SQL_CREATE_SONG_INFO =
            "CREATE TABLE " + SongInfo.TABLE_SONGS + "(" +
                    SongInfo.COLUMN_SONG_ID + " INTEGER PRIMARY KEY," +
                    SongInfo.COLUMN_SONG_NAME + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_SONG_CATEGORY + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_IS_FAV + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_SONG_SHOW_NAME + TEXT_TYPE +
                    ")";

    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    public static final String SQL_DELETE_SONG_INFO =
            "DROP TABLE IF EXISTS " + SongInfo.TABLE_SONGS;
}
