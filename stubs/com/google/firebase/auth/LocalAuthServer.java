// Stand-in for the Firebase Auth server: local accounts (salted password hashes), the signed-in user, recorded password resets and minted custom tokens, kept in a JSON file.
package com.google.firebase.auth;

import com.google.firebase.local.LocalFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalAuthServer {
    private static LocalAuthServer instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appKey = LocalFiles.appKey();
    private final File file;
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final List<Map<String, Object>> resetRequests = new ArrayList<>();
    private final Map<String, String> customTokens = new HashMap<>();
    private String currentUid;

    @SuppressWarnings("unchecked")
    private LocalAuthServer() {
        File dir = LocalFiles.dir("firebase-auth");
        file = dir == null ? null : new File(dir, "accounts.json");
        Object saved = LocalFiles.readJson(file);
        if (saved instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) saved;
            if (m.get("accounts") instanceof Map) accounts.putAll((Map<String, Map<String, Object>>) m.get("accounts"));
            if (m.get("passwordResetRequests") instanceof List) resetRequests.addAll((List<Map<String, Object>>) m.get("passwordResetRequests"));
            if (m.get("currentUid") instanceof String && accounts.containsKey(m.get("currentUid"))) currentUid = (String) m.get("currentUid");
        }
    }

    public static LocalAuthServer get() {
        // Asked before the lock: asking may wait for the app's making, whose onCreate asks for this.
        String appKey = LocalFiles.appKey();
        synchronized (LocalAuthServer.class) {
            if (instance == null || !instance.appKey.equals(appKey)) instance = new LocalAuthServer();
            return instance;
        }
    }

    private void save() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accounts", accounts);
        m.put("currentUid", currentUid);
        m.put("passwordResetRequests", resetRequests);
        LocalFiles.writeJson(file, m);
    }

    /** Mints a one-time custom token that signs in the given user (created on first use, as the real server does). */
    public synchronized String createCustomToken(String uid) {
        // The token is an opaque random string kept only in memory, because save() never writes
        // customTokens, so it is lost when the process restarts; the real Admin SDK mints a signed
        // JWT that expires after an hour.
        String token = "custom-" + newId(32);
        customTokens.put(token, uid);
        return token;
    }

    /** Drops the user's custom tokens not yet used. */
    public synchronized void dropCustomTokens(String uid) {
        customTokens.values().removeIf(u -> u.equals(uid));
    }

    public synchronized boolean hasUser(String uid) {
        return uid != null && accounts.containsKey(uid);
    }

    /** The account's e-mail address (null for an unknown user or one without e-mail). */
    public synchronized String emailOf(String uid) {
        return (String) field(uid, "email");
    }

    /** The uid of the signed-in user (null when signed out). */
    public synchronized String currentUid() {
        return currentUid;
    }

    public synchronized List<Map<String, Object>> passwordResetRequests() {
        return new ArrayList<>(resetRequests);
    }

    private static String newId(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /**
     * Salted SHA-256 over salt + ":" + password, written as lowercase hex; the real server uses a
     * scrypt variant instead.
     */
    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String uidOfEmail(String email) {
        for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
            Object m = e.getValue().get("email");
            if (m instanceof String && ((String) m).equalsIgnoreCase(email)) return e.getKey();
        }
        return null;
    }

    private static void checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    synchronized String signUp(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        if (uidOfEmail(email.trim()) != null) {
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        String uid = newId(28);
        String salt = newId(16);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("email", email.trim());
        a.put("salt", salt);
        a.put("passwordHash", hash(salt, password));
        a.put("created", System.currentTimeMillis());
        accounts.put(uid, a);
        return signIn(uid);
    }

    synchronized String signInWithPassword(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        String uid = uidOfEmail(email.trim());
        if (uid == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        Map<String, Object> a = accounts.get(uid);
        if (password == null || !hash(String.valueOf(a.get("salt")), password).equals(a.get("passwordHash"))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        return signIn(uid);
    }

    synchronized String signInWithCustomToken(String token) throws FirebaseAuthException {
        String uid = token == null ? null : customTokens.remove(token);
        if (uid == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect. Please check the documentation.");
        }
        if (!accounts.containsKey(uid)) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("created", System.currentTimeMillis());
            accounts.put(uid, a);
        }
        return signIn(uid);
    }

    private String signIn(String uid) {
        accounts.get(uid).put("lastSignIn", System.currentTimeMillis());
        currentUid = uid;
        save();
        return uid;
    }

    synchronized void signOut() {
        currentUid = null;
        save();
    }

    synchronized void recordPasswordReset(String email) throws FirebaseAuthException {
        checkEmail(email);
        if (uidOfEmail(email.trim()) == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("email", email.trim());
        r.put("time", System.currentTimeMillis());
        resetRequests.add(r);
        save();
    }

    synchronized Object field(String uid, String name) {
        Map<String, Object> a = accounts.get(uid);
        return a == null ? null : a.get(name);
    }

    synchronized void setField(String uid, String name, Object value) {
        Map<String, Object> a = accounts.get(uid);
        if (a == null) return;
        if (value == null) a.remove(name);
        else a.put(name, value);
        save();
    }

    synchronized void changeEmail(String uid, String email) throws FirebaseAuthException {
        checkEmail(email);
        String other = uidOfEmail(email.trim());
        if (other != null && !other.equals(uid)) {
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        setField(uid, "email", email.trim());
    }

    synchronized String idToken(String uid) {
        // Not a JWT, just the uid plus a random suffix, so nothing can verify it the way the real
        // server's ID tokens can be verified.
        return "id-" + uid + "-" + newId(16);
    }
}
