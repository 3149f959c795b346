// Stand-in for Firebase Storage's StorageReference: one file path in the local bucket folder (uploads, downloads, metadata, listing).
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.LocalFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub has no getDownloadUrl, getParent, getRoot, list or updateMetadata, which the Firebase
 * reference offers; its files live in local folders, not a remote bucket.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        List<String> segs = new ArrayList<>();
        for (String s : (path + "/" + pathString).split("/")) if (!s.isEmpty()) segs.add(s);
        return new StorageReference(storage, String.join("/", segs));
    }

    @NonNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return "/" + path;
    }

    @NonNull
    public String getBucket() {
        return storage.bucket;
    }

    @NonNull
    public FirebaseStorage getStorage() {
        return storage;
    }

    private File file() {
        return new File(storage.root("firebase-storage"), path);
    }

    private File metaFile() {
        return new File(storage.root("firebase-storage-metadata"), path + ".json");
    }

    // ---- uploads

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        return putFile(uri, null);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri, @Nullable StorageMetadata metadata) {
        UploadTask task = new UploadTask();
        FirebaseStorage.TRANSFERS.execute(() -> {
            try (InputStream in = open(uri)) {
                long total = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : -1;
                upload(task, in, total, metadata);
            } catch (IOException e) {
                task.source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "Upload failed: " + e.getMessage(), e));
            }
        });
        return task;
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = LocalFiles.context() == null ? null : LocalFiles.context().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        return putBytes(bytes, null);
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes, @Nullable StorageMetadata metadata) {
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        UploadTask task = new UploadTask();
        FirebaseStorage.TRANSFERS.execute(() -> upload(task, new ByteArrayInputStream(copy), copy.length, metadata));
        return task;
    }

    @NonNull
    public UploadTask putStream(@NonNull InputStream stream) {
        UploadTask task = new UploadTask();
        FirebaseStorage.TRANSFERS.execute(() -> {
            try (InputStream in = stream) {
                upload(task, in, -1, null);
            } catch (IOException e) {
                task.source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "Upload failed: " + e.getMessage(), e));
            }
        });
        return task;
    }

    private void upload(UploadTask task, InputStream in, long total, StorageMetadata metadata) {
        File dest = file();
        File tmp = new File(dest.getPath() + ".upload");
        try {
            dest.getParentFile().mkdirs();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long done = copy(task, in, tmp, md5, total, n -> task.progress(task.new TaskSnapshot(this, n, total < 0 ? n : total, null)));
            if (!tmp.renameTo(dest)) {
                dest.delete();
                if (!tmp.renameTo(dest)) throw new IOException("Cannot store " + dest);
            }
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("md5Hash", Base64.encodeToString(md5.digest(), Base64.NO_WRAP));
            meta.put("contentType", metadata == null ? null : metadata.contentType);
            meta.put("custom", metadata == null ? new LinkedHashMap<>() : metadata.custom);
            metaFile().getParentFile().mkdirs();
            LocalFiles.writeJson(metaFile(), meta);
            StorageMetadata stored = readMetadata();
            task.source.trySetResult(task.new TaskSnapshot(this, done, done, stored));
        } catch (StorageException e) {
            tmp.delete();
            task.source.trySetException(e);
        } catch (Exception e) {
            tmp.delete();
            task.source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "Upload failed: " + e.getMessage(), e));
        }
    }

    private interface Progress {
        void at(long bytes);
    }

    private static long copy(StorageTask<?> task, InputStream in, File out, MessageDigest md5, long total, Progress p)
            throws IOException, StorageException {
        long done = 0;
        byte[] buf = new byte[256 * 1024];
        try (OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                if (task.canceled) throw new StorageException(StorageException.ERROR_CANCELED, -2, "The operation was cancelled.", null);
                os.write(buf, 0, n);
                if (md5 != null) md5.update(buf, 0, n);
                done += n;
                p.at(done);
            }
        }
        if (done == 0) p.at(0);
        return done;
    }

    // ---- downloads

    @NonNull
    public FileDownloadTask getFile(@NonNull File destination) {
        FileDownloadTask task = new FileDownloadTask();
        FirebaseStorage.TRANSFERS.execute(() -> {
            File src = file();
            if (!src.isFile()) {
                task.source.trySetException(StorageException.notFound(path));
                return;
            }
            long total = src.length();
            File tmp = new File(destination.getPath() + ".download");
            try (InputStream in = new FileInputStream(src)) {
                if (destination.getParentFile() != null) destination.getParentFile().mkdirs();
                long done = copy(task, in, tmp, null, total, n -> task.progress(task.new TaskSnapshot(this, n, total)));
                if (!tmp.renameTo(destination)) {
                    destination.delete();
                    if (!tmp.renameTo(destination)) throw new IOException("Cannot write " + destination);
                }
                task.source.trySetResult(task.new TaskSnapshot(this, done, total));
            } catch (StorageException e) {
                tmp.delete();
                task.source.trySetException(e);
            } catch (IOException e) {
                tmp.delete();
                task.source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "Download failed: " + e.getMessage(), e));
            }
        });
        return task;
    }

    @NonNull
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> tcs = new TaskCompletionSource<>();
        FirebaseStorage.TRANSFERS.execute(() -> {
            File src = file();
            if (!src.isFile()) {
                tcs.trySetException(StorageException.notFound(path));
                return;
            }
            if (src.length() > maxDownloadSizeBytes) {
                tcs.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "the maximum allowed buffer size was exceeded.", null));
                return;
            }
            try (InputStream in = new FileInputStream(src); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                tcs.trySetResult(out.toByteArray());
            } catch (IOException e) {
                tcs.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.getMessage(), e));
            }
        });
        return tcs.getTask();
    }

    // ---- metadata, listing, deletion

    @SuppressWarnings("unchecked")
    private StorageMetadata readMetadata() throws IOException {
        File f = file();
        StorageMetadata m = new StorageMetadata();
        m.path = path;
        m.sizeBytes = f.length();
        m.updatedTimeMillis = f.lastModified();
        Object saved = LocalFiles.readJson(metaFile());
        if (saved instanceof Map) {
            Map<String, Object> s = (Map<String, Object>) saved;
            m.md5Hash = (String) s.get("md5Hash");
            m.contentType = (String) s.get("contentType");
            if (s.get("custom") instanceof Map) m.custom.putAll((Map<String, String>) s.get("custom"));
        }
        if (m.md5Hash == null) {
            try (InputStream in = new FileInputStream(f)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) md5.update(buf, 0, n);
                m.md5Hash = Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
        return m;
    }

    /**
     * The metadata is read on the calling thread and the Task is already complete when returned,
     * unlike Firebase, which fetches it from the server in the background.
     */
    @NonNull
    public Task<StorageMetadata> getMetadata() {
        if (!file().isFile()) return Tasks.forException(StorageException.notFound(path));
        try {
            return Tasks.forResult(readMetadata());
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.getMessage(), e));
        }
    }

    /**
     * The listing is read from the local folder on the calling thread and completes at once, and
     * temporary ".upload" files of transfers still running are skipped; Firebase lists the bucket
     * on the server in the background.
     */
    @NonNull
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".upload")) continue;
                (f.isDirectory() ? prefixes : items).add(child(f.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    /**
     * The file and its saved metadata are removed on the calling thread, so the Task is already
     * complete when returned, unlike Firebase, which deletes on the server in the background.
     */
    @NonNull
    public Task<Void> delete() {
        if (!file().isFile()) return Tasks.forException(StorageException.notFound(path));
        file().delete();
        metaFile().delete();
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).storage == storage && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
