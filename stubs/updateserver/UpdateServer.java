/*
 * Serves the update protocol from a local folder. serve() sends download paths to file() and
 * parses the POST body of every other request as a JSON object, then chooses channels, check or
 * promote by path, and json() turns each answer map into Gson text. Beta access comes only from
 * the ergo ids that promote appends to Beta/ergos.txt, which allowedChannels reads back. check
 * picks the APK with the highest numeric name, and only when that number is above the caller's
 * softwareVersion.
 */
package updateserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the update server that ApiClient talks to, on this machine. It answers from what
 * it holds: a folder with one subfolder per channel ("Standard", "Beta", ...) holding APKs named
 * by their version number (e.g. Standard/260805125503.apk; GMS/ for Play services). Endpoints: update/keyManager.php
 * (channel list), update/checkForSoftwareUpdate.php (newest APK above the asker's version, with
 * its MD5 and download link), update/upgradeSelf.php (moves an ergo to Beta, kept in Beta/ergos.txt), tools/getIP.php
 * (ping) and data/upload/app/ (the downloads: the app fetches links with this path over HTTP, others from
 * Firebase Storage when Play services are there). The app is pointed at it through the setting
 * PrefConstants.PREF_KEY_UPDATE_SERVER (= baseUrl()).
 */
public class UpdateServer extends NanoHTTPD {

    public static final String NOT_AUTHORIZED = "Your ergo is not authorized to receive updates from";
    private static final String STANDARD = "Standard";
    private static final String BETA = "Beta";
    /** The ergos moved to Beta, one a line: kept with the server's data. */
    private static final String PROMOTED = BETA + "/ergos.txt";
    public static final String DOWNLOADS = "data/upload/app/";

    private final File root;
    private final Gson gson = new Gson();

    public UpdateServer(int port, File root) {
        super("127.0.0.1", port);
        this.root = root;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.startsWith("/" + DOWNLOADS)) return file(uri.substring(DOWNLOADS.length() + 1));
            JsonObject body = body(session);
            switch (uri) {
                case "/update/keyManager.php":
                    return json(channels(body));
                case "/update/checkForSoftwareUpdate.php":
                    return json(check(body));
                case "/update/upgradeSelf.php":
                    return json(promote(body));
                case "/tools/getIP.php":
                    Map<String, Object> ping = new LinkedHashMap<>();
                    ping.put("requestSuccessful", true);
                    ping.put("ip", session.getRemoteIpAddress());
                    ping.put("serverIP", "127.0.0.1");
                    ping.put("serverPort", getListeningPort());
                    return json(ping);
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JsonObject body(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String data = files.get("postData");
        return data == null || data.isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * The channels this ergo may use: Standard, and Beta once promoted.
     */
    private List<String> allowedChannels(String ergoId) throws IOException {
        List<String> channels = new ArrayList<>();
        channels.add(STANDARD);
        File promoted = new File(root, PROMOTED);
        if (ergoId != null && promoted.exists() && Files.readAllLines(promoted.toPath()).contains(ergoId)) channels.add(BETA);
        return channels;
    }

    private Map<String, Object> channels(JsonObject request) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("requestSuccessful", true);
        answer.put("channels", allowedChannels(string(request, "key_ergo_id")));
        return answer;
    }

    private Map<String, Object> check(JsonObject request) throws Exception {
        String channel = string(request, "requestChannel");
        if (channel == null) channel = STANDARD;
        long version = request.has("softwareVersion") ? request.get("softwareVersion").getAsLong() : 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("requestSuccessful", true);
        // Beta only after promotion; any other channel the server holds a folder for is open.
        boolean allowed = allowedChannels(string(request, "key_ergo_id")).contains(channel)
                || (!BETA.equals(channel) && new File(root, channel).isDirectory());
        if (!allowed) {
            answer.put("newSoftwareAvailable", false);
            answer.put("Error", NOT_AUTHORIZED + " " + channel);
            return answer;
        }
        File newest = null;
        long newestVersion = 0;
        File[] apks = new File(root, channel).listFiles((dir, name) -> name.endsWith(".apk"));
        for (File apk : apks == null ? new File[0] : apks) {
            try {
                long v = Long.parseLong(apk.getName().substring(0, apk.getName().length() - 4));
                if (v > newestVersion) {
                    newestVersion = v;
                    newest = apk;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        answer.put("serverVersion", newestVersion);
        if (newest == null || newestVersion <= version) {
            answer.put("newSoftwareAvailable", false);
            answer.put("Error", "No newer software in channel " + channel);
            return answer;
        }
        answer.put("newSoftwareAvailable", true);
        answer.put("software", baseUrl() + DOWNLOADS + channel + "/" + newest.getName());
        answer.put("checksum", md5(newest));
        answer.put("publicName", String.valueOf(newestVersion));
        return answer;
    }

    private synchronized Map<String, Object> promote(JsonObject request) throws IOException {
        String ergoId = string(request, "key_ergo_id");
        boolean ok = ergoId != null && new File(root, BETA).isDirectory();
        if (ok) Files.write(new File(root, PROMOTED).toPath(), List.of(ergoId), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("requestSuccessful", true);
        answer.put("promotionSuccess", ok);
        if (!ok) answer.put("Error", "No beta channel");
        return answer;
    }

    private Response file(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile())
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        InputStream in = new FileInputStream(file);
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", in, file.length());
    }

    private Response json(Object answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(answer));
    }

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * java ... updateserver.UpdateServer <port> <folder>
     */
    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Update server at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
