// Stand-in helper for the Firebase stand-ins: their files under the app's files directory, JSON read/write, main-thread posting.
package com.google.firebase.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class LocalFiles {
    private static final Gson GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static Handler mainHandler;

    private LocalFiles() {
    }

    /** The app's Context: FirebaseApp's, else the running Application's (null when there is none). */
    public static Context context() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException e2) {
                return null;
            }
        }
    }

    /** A folder below the app's files directory (null without a Context: nothing is kept then). */
    public static File dir(String name) {
        Context c = context();
        if (c == null) return null;
        File d = new File(c.getFilesDir(), name);
        if (!d.isDirectory() && !d.mkdirs()) return null;
        return d;
    }

    /** A name usable as a file name. */
    public static String safeName(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static Object readJson(File f) {
        if (f == null || !f.isFile()) return null;
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Object.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void writeJson(File f, Object value) {
        if (f == null) return;
        File tmp = new File(f.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(value, w);
        } catch (Exception e) {
            return;
        }
        if (!tmp.renameTo(f)) {
            f.delete();
            tmp.renameTo(f);
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** Runs r on the main thread, later (as the real SDKs deliver their callbacks). */
    public static synchronized void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }
}
