// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (fetch interval and timeout; kept, nothing is fetched).
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;
    private final long fetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(Builder b) {
        minimumFetchIntervalInSeconds = b.minimumFetchInterval;
        fetchTimeoutInSeconds = b.fetchTimeout;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public static class Builder {
        private long minimumFetchInterval = 12 * 60 * 60;
        private long fetchTimeout = 60;

        @NonNull
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchInterval = seconds;
            return this;
        }

        @NonNull
        public Builder setFetchTimeoutInSeconds(long seconds) {
            // Negative values are stored without a check, unlike the real builder, which throws
            // IllegalArgumentException for them.
            fetchTimeout = seconds;
            return this;
        }

        @NonNull
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
