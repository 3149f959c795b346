package de.zalnenia;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import de.zalnenia.backend.persistence.PrefConstants;
import de.zalnenia.backend.persistence.PrefStorage;
import fi.iki.elonen.NanoHTTPD;
import updateserver.UpdateServer;

/**
 * The start's servers (host part). The update server stand-in runs on a local port over
 * the folder updates/ (Standard/&lt;version&gt;.apk, Beta/, GMS/) and the app is pointed at it through the setting
 * PREF_KEY_UPDATE_SERVER. As the tablet's update server stays at one address, it keeps the port of the address the
 * app already has there (kept with the tablet's data; a free port when there is none or that one is taken). The
 * server's entertainment catalogue (updates/entertainmentUpdates.json) goes into the Realtime Database stand-in at
 * entertainmentUpdates/, its links resolved against the update server's downloads.
 */
public final class ConsoleServers {

    /** The update server's folder (README). */
    static final File FOLDER = new File("updates");
    /** The app takes an updater file of 57 MiB or less for an unfinished download (isErgoUpdaterFileComplete). */
    private static final long UPDATER_SIZE = 58L << 20;

    private ConsoleServers() {
    }

    /** Once the app is created and before its first check: the update server and the catalogue it serves. */
    static void start() throws Exception {
        FOLDER.mkdirs();
        String earlier = PrefStorage.getString(PrefConstants.PREF_KEY_UPDATE_SERVER, "");
        int port = earlier.startsWith("http://127.0.0.1:") ? URI.create(earlier).getPort() : 0;
        UpdateServer server = new UpdateServer(port, FOLDER);
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException taken) {
            server = new UpdateServer(0, FOLDER);
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        PrefStorage.putString(PrefConstants.PREF_KEY_UPDATE_SERVER, server.baseUrl());
        Map<String, Map<String, Object>> apps;
        try (Reader reader = new FileReader(new File(FOLDER, "entertainmentUpdates.json"), StandardCharsets.UTF_8)) {
            apps = new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
        }
        for (Map.Entry<String, Map<String, Object>> app : apps.entrySet()) {
            String link = String.valueOf(app.getValue().get("downloadUrl"));
            if (!link.startsWith(UpdateServer.DOWNLOADS)) continue;
            File file = new File(FOLDER, link.substring(UpdateServer.DOWNLOADS.length()));
            if (!file.exists()) standInApk(app.getKey(), file);
            app.getValue().put("downloadUrl", server.baseUrl() + link);
        }
        FirebaseDatabase.getInstance().getReference("entertainmentUpdates").setValue(apps);
    }

    /** An APK file that stands in for the app's (the updater's at its size), made here rather than kept. */
    private static void standInApk(String key, File file) throws Exception {
        file.getParentFile().mkdirs();
        byte[] line = ("Stand-in for the " + key + " APK, made by the start.\n").getBytes(StandardCharsets.UTF_8);
        long size = key.equals("ergoupdater") ? UPDATER_SIZE : line.length;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            for (long n = 0; n < size; n += line.length) out.write(line, 0, (int) Math.min(line.length, size - n));
        }
    }
}
