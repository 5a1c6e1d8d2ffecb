// Stand-in for Firebase Remote Config: values come from this machine's JVM system properties named as the keys ("" when unset).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    public static FirebaseRemoteConfig instance;

    public FirebaseRemoteConfigSettings configSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        // Always true here; the real result is true only when fetched values were activated.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return System.getProperty(key, "");
    }
}
