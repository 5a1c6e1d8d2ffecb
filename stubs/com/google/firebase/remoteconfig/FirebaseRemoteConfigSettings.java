// Stand-in for Firebase Remote Config's settings: holds the minimum fetch interval.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public long minimumFetchIntervalInSeconds;

    public static class Builder {
        /**
         * Defaults to 0 here, while Firebase's builder defaults to twelve hours.
         */
        public long minimumFetchIntervalInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();
            settings.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
            return settings;
        }
    }
}
