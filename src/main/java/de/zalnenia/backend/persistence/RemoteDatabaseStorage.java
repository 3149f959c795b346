/*
 * Keeps one fcm token string under the "fcm-token" key; reads yield "error" when it is unset or
 * unreadable.
 */
package de.zalnenia.backend.persistence;

public class RemoteDatabaseStorage extends PrefStorage{
    public static void setFcmToken(String fcmToken) {
        putString("fcm-token", fcmToken);
    }

    public static String getFcmToken() {
        return getString("fcm-token", "error");
    }
}
