/*
 * startPermissionActivity opens this screen only when missingPermissions finds at least one listed
 * permission not granted. The screen rebuilds that list when created, asks for just those, and
 * closes once the system answers, whatever the answer.
 */
package obdelio.birthdaysongmaker.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the app needs that are not granted yet, then closes.
 */
public class RequestPermissionsActivity extends AppCompatActivity {

    /**
     * Adding a permission here puts it in both the pre-check and the request.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int REQUEST_CODE = 1;

    public static void startPermissionActivity(Activity activity) {
        // The check comes first, so when all three are granted this screen never opens.
        if (!missingPermissions(activity).isEmpty()) {
            activity.startActivity(new Intent(activity, RequestPermissionsActivity.class));
        }
    }

    public static ArrayList<String> missingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked again because the grants may have changed since the caller's check.
        ArrayList<String> missing = missingPermissions(this);
        if (missing.isEmpty()) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes on any answer, granted or denied; the outcome is not passed back to the caller.
        finish();
    }
}
