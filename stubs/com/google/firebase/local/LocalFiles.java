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

    private LocalFiles() {
    }

    /** The running Application (FirebaseApp's context when there is none); null when neither is there. */
    public static Context context() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return app;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** Which app run the stand-ins' state belongs to (its files directory); a new one (as in each test) starts afresh. */
    public static String appKey() {
        Context c = context();
        return c == null ? "" : c.getFilesDir().getAbsolutePath();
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
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
