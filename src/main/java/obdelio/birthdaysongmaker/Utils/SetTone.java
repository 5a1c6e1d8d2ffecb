/*
 * In the background it checks the write-settings grant, streams the file at baseUrl plus fileName
 * into a new media-store ringtone entry, and makes that entry the default ringtone. doInBackground
 * has three outcomes: null when the grant is missing, true on success and false on any exception.
 * onPostExecute turns null into the system settings screen and the others into a toast. The
 * settings result reaches the caller's onActivityResult under requestCode, and retrying needs a
 * new task, since an AsyncTask runs only once.
 */
package obdelio.birthdaysongmaker.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import obdelio.birthdaysongmaker.R;

/**
 * Downloads a song and makes it the default ringtone; without the write-settings grant it asks
 * for it with requestCode instead.
 */
public class SetTone extends AsyncTask<String, Void, Boolean> {

    public String fileName;
    public String title;
    public String baseUrl;
    public int requestCode;
    public Activity activity;

    public SetTone(String fileName, String title, String baseUrl, int requestCode, Activity activity) {
        this.fileName = fileName;
        this.title = title;
        this.baseUrl = baseUrl;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // null: the grant is missing and is asked for in onPostExecute, on the main thread.
        if (!Settings.System.canWrite(activity)) {
            return null;
        }
        try {
            // Only spaces are escaped: "happy birthday.mp3" becomes happy%20birthday.mp3. baseUrl
            // is joined directly, so it needs its trailing slash.
            InputStream in = new URL(baseUrl + fileName.replace(" ", "%20")).openStream();
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, title);
            // Every download is marked audio/mpeg, whatever its real format.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store refuses _data, so the song is written through its entry.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/" + activity.getString(R.string.app_name));
                // The entry is created first, then the song's bytes are written into it through
                // the resolver.
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Ringtones");
                dir.mkdirs();
                // A file of the same name in this folder is overwritten.
                File file = new File(dir, fileName);
                // On these versions the media row points at the file path, which the store still
                // accepts.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                out = new FileOutputStream(file);
            }
            // Copies in 8 KB chunks until read returns -1; a dropped connection throws and the
            // task reports false.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // Runs only after the grant check above; uri is the entry just inserted.
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done == null) {
            // Opens the system page for this app's write-settings switch; its result comes back to
            // the activity under requestCode.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        // Apart from the settings screen, this toast is the only sign of success or failure.
        Toast.makeText(activity, done ? "Ringtone set" : "Could not set ringtone", Toast.LENGTH_SHORT).show();
    }
}
