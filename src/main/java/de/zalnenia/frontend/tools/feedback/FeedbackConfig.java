/*
 * Collects the query parameters for the feedback form, plus a flag that says whether a QR code is
 * shown. Builder puts the values into a HashMap under the keys user, device, software and uptime.
 * build() hands that same map to the config, so setters called on the builder afterwards also
 * change a config that was already built. auto() fills a builder from application state and adds
 * uptime and user only when they are available.
 */
package de.zalnenia.frontend.tools.feedback;

import de.zalnenia.ErgoApplication;

import java.util.HashMap;
import java.util.Map;

public class FeedbackConfig {

    private final Map<String, String> params;
    private final boolean qrEnabled;

    private FeedbackConfig(Map<String, String> params, boolean qrEnabled) {
        this.params = params;
        this.qrEnabled = qrEnabled;
    }


    public boolean isQrEnabled() {
        return qrEnabled;
    }

    /**
     * Returns the stored map itself, and FeedbackLauncher uses it both for the web URL and for the
     * QR code.
     */
    public Map<String, String> toParams() {
        return params;
    }

    public static class Builder {

        private final Map<String, String> params = new HashMap<>();
        /**
         * QR display stays on unless withQrEnabled(false) is called.
         */
        private boolean qrEnabled = true;

        public Builder withUserId(String value) {
            params.put("user", value);
            return this;
        }

        public Builder withDeviceId(String value) {
            params.put("device", value);
            return this;
        }

        public Builder withSoftwareVersion(String value) {
            params.put("software", value);
            return this;
        }

        public Builder withUptime(String value) {
            params.put("uptime", value);
            return this;
        }

        public FeedbackConfig build() {
            return new FeedbackConfig(params, qrEnabled);
        }

        public static FeedbackConfig auto() {
            Builder builder = new Builder();

            // Device ID (RechnerId)
            builder.withDeviceId(ErgoApplication.getErgoID());

            // App version
            builder.withSoftwareVersion("14.5.6");

            // Uptime (minutes since app start)
            builder.withQrEnabled(true);
            // Integer division truncates, so an app started 150000 ms ago gives 150 s, which is 2
            // minutes. A run under a minute gives 0, and a missing application instance gives -1;
            // neither adds an uptime key.
            long uptimeMinutes = uptimeMinutes();
            if (uptimeMinutes > 0) {
                builder.withUptime(Long.toString(uptimeMinutes));
            }

            // User ID (optional)
            String user = null;
            // If the user manager is absent, or it reports no user, no user key is added.
            if(ErgoApplication.getUserManager() != null){
                user = ErgoApplication.getUserManager().getIfisUser();
            }
            if (user != null) {
                builder.withUserId(user);
            }

            return builder.build();
        }

        private static long uptimeMinutes() {
            if (ErgoApplication.getInstance() != null) {
                return (System.currentTimeMillis() - ErgoApplication.getInstance().getStartTimestamp()) / 1000 / 60;
            }
            return -1;
        }


        public Builder withQrEnabled(boolean value) {
            this.qrEnabled = value;
            return this;
        }
    }
}
