/*
 * Serves quote categories and decrypted quote messages from a prebuilt SQLite file shipped in the
 * app's assets. Construction copies that asset into the app's databases directory when the file is
 * absent or when the version stored in default shared preferences is below DB_VERSION, then
 * records DB_VERSION. Queries go through the SQLiteOpenHelper machinery, which opens the copied
 * file by name; onCreate and onUpgrade do no schema work, so the asset file is the only source of
 * tables. getInstance keeps one shared instance built on the application context.
 */
package obdelio.birthdaysongmaker.sqLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import obdelio.birthdaysongmaker.Model.QuotesCat;
import obdelio.birthdaysongmaker.Utils.Const;

public class QuotesHelper extends SQLiteOpenHelper {

    public static String TAG = "QuotesHelper";
    public static String DB_NAME = "quotesDBFinal.db";
    /**
     * Raising this above the stored "quotesDBVer" makes the next construction overwrite the copied
     * file with the asset; e.g. stored 1 and DB_VERSION 3, so the copy runs and 3 is saved.
     */
    public static int DB_VERSION = 3;
    public SQLiteDatabase mDataBase;
    public final Context mContext;
    /**
     * Static and reassigned by every constructor call; copyDataBase, checkDataBase and
     * openDataBase all build paths from it.
     */
    public static String DB_PATH = "";
    public static QuotesHelper sInstance;
    public SharedPreferences preferences;

    public QuotesHelper(Context context) {
        // The helper's own version is fixed at 1; refreshes of the copied file are driven by the
        // preference check in createDataBase, not by DB_VERSION here.
        super(context, DB_NAME, null, 1);
        // On API 17 and above the data directory comes from ApplicationInfo; older devices use the
        // fixed /data/data/<package> layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The copy runs here, before any getReadableDatabase call, so the helper later opens the
        // copied file instead of creating an empty one.
        try {
            createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
    }

    /**
     * Caching an instance built on the application context keeps it from holding on to an
     * Activity.
     */
    public static QuotesHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new QuotesHelper(context.getApplicationContext());
        return sInstance;
    }

    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        // getInt falls back to 1 when the key was never written, so with DB_VERSION at 3 a device
        // that already has the file but no stored version still gets a fresh copy.
        if (!mDataBaseExist || preferences.getInt("quotesDBVer", 1) < DB_VERSION) {
            try {
                copyDataBase();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("quotesDBVer", DB_VERSION);
                editor.apply();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                mIOException.printStackTrace();
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Streams the asset to DB_PATH + DB_NAME in 1024-byte chunks, overwriting any existing file;
     * the databases directory is created first when missing.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        File f = new File(DB_PATH);
        if (!f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.mkdir();
        }
        OutputStream mOutput = null;
        // Both streams are closed in finally, even when a read or write throws.
        try {
            mOutput = new FileOutputStream(outFileName);
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, which ends the loop; the > 0 test also stops on a
            // zero-length read.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } finally {
            if (mOutput != null) {
                mOutput.close();
            }
            mInput.close();
        }
    }

    /**
     * Opens the copied file straight into mDataBase, apart from the helper-managed connection;
     * close() shuts both.
     */
    public boolean openDataBase() throws SQLException {
        String mPath = DB_PATH + DB_NAME;
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }


    @Override
    public synchronized void close() {
        Log.e(TAG, "database closing");
        if (mDataBase != null)
            mDataBase.close();
        super.close();

    }

    /**
     * Left empty because the tables come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "database upgrade " + oldVersion + " = " + newVersion);
    }

    /**
     * Reads every categories row as (id, name, ic), in the order those columns are requested, and
     * builds one QuotesCat per row. The database is closed before returning, so each call reopens
     * it.
     */
    public ArrayList<QuotesCat> getCat() {

        mDataBase = getReadableDatabase();

        Cursor cCat = mDataBase.query(DbStructure.QuotesCat.TABLE_QUOTES_CAT, new String[]{
                        DbStructure.QuotesCat.COLUMN_CAT_ID,
                        DbStructure.QuotesCat.COLUMN_CAT_NAME,
                        DbStructure.QuotesCat.COLUMN_CAT_IC},
                null,
                null, null, null, null);

        ArrayList<QuotesCat> bCatList = new ArrayList<>();
        if (cCat != null && cCat.moveToFirst()) {
            do {
                QuotesCat item = new QuotesCat(cCat.getInt(0), cCat.getString(1), cCat.getString(2));
                bCatList.add(item);
            } while (cCat.moveToNext());
        }
        cCat.close();
        mDataBase.close();
        return bCatList;
    }

    /**
     * Returns the msg of every quote whose category equals cat_id, passed as a bound argument.
     * Each stored message goes through Const.decrypt; a row whose decrypt throws is skipped after
     * its stack trace is printed, so the list can be shorter than the row count.
     */
    public ArrayList<String> getMsgByCat(String cat_id) {
        mDataBase = getReadableDatabase();

        String selection = DbStructure.QuotesInfo.COLUMN_QUOTE_CATEGORY + "= ?";
        String[] selectionArgs = {cat_id};

        Cursor cItem = mDataBase.query(DbStructure.QuotesInfo.TABLE_QUOTES, new String[]{
                        DbStructure.QuotesInfo.COLUMN_QUOTE_MSG},
                selection,
                selectionArgs, null, null, null);
        ArrayList<String> bItemList = new ArrayList<>();
        if (cItem != null && cItem.moveToFirst()) {
            do {
                try {
                    bItemList.add(Const.decrypt(cItem.getString(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cItem.moveToNext());
        }
        cItem.close();
        mDataBase.close();
        return bItemList;
    }
}
