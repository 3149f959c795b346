// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (one value as string/boolean/long/double, and where it came from).
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    @NonNull
    public String asString() {
        return value;
    }

    public boolean asBoolean() throws IllegalArgumentException {
        String v = value.trim().toLowerCase(java.util.Locale.ROOT);
        if (v.matches("1|true|t|yes|y|on")) return true;
        if (v.matches("0|false|f|no|n|off|")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    /**
     * Unlike Firebase, which returns 0 for a static-source value and parses any other, this stub
     * never reads the source and returns 0 only for an empty string.
     */
    public long asLong() throws IllegalArgumentException {
        if (value.isEmpty()) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.");
        }
    }

    public double asDouble() throws IllegalArgumentException {
        if (value.isEmpty()) return 0d;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.");
        }
    }

    public int getSource() {
        return source;
    }
}
