/*
 * Keeps app-wide mutable state in static fields that screens read and write directly, beside
 * stateless helpers for connectivity, date arithmetic, file names and media-store deletion. The
 * four echo strings hold the aecho settings that the echo screens show and join into the ffmpeg
 * filter.
 */
package obdelio.birthdaysongmaker.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared settings and small helpers used across the app.
 */
public class Const {

    public static int mainInt = 0;
    public static int musicfilepos = 0;
    public static int delaypos = 0;

    // Where the voice starts in each bundled track (6 tracks): ms for the preview, seconds for the
    // saved mix; the two must stay equal.
    public static int[] handlersec = {2000, 2000, 2000, 2000, 2000, 2000};
    public static double[] silenceDur = {2, 2, 2, 2, 2, 2};
    public static double[] durSilence = {2, 2, 2, 2, 2, 2};

    /**
     * Kept as strings because they are joined straight into the aecho filter; the defaults give
     * aecho=0.6:0.6:110:0.5.
     */
    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delays = "110";
    public static String decays = "0.5";

    public static int rateCnt = 5;
    public static int SongsClickCnt = 4;
    public static int QuotesAdClickCnt = 4;

    public static String data = "data";

    public static RequestOptions albumoption = new RequestOptions();

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries over months and years, so one day after a month's last day is the
        // first of the next; negative counts go back.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static String removeExtension(String name) {
        // Only the last dot counts: song.v2.mp3 becomes song.v2, and a name without a dot comes
        // back unchanged.
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static void deleteFile(Context context, File file, String mimeType) {
        // Looks up media-store rows whose data path equals the file's absolute path and deletes
        // each match; a null cursor ends the call with nothing done.
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            context.getContentResolver().delete(ContentUris.withAppendedId(files, cursor.getLong(0)), null, null);
        }
        cursor.close();
    }

    public static String decrypt(String text) {
        // Owner's rule: no decoder is written here; the stored text is handed back unchanged.
        return text;
    }
}
