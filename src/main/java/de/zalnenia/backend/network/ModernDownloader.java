/*
 * Downloads a URL into a file through an OkHttp call traced by Firebase Performance, reporting
 * progress and computing the MD5 of the body as it is written. The body stream is wrapped in
 * ProgressReportingSource, then read in chunks of up to 8192 bytes, each hashed and written to the
 * file. A non-successful status, a missing body or an I/O error calls the listener's onFail and
 * returns null; otherwise onSucess runs and the digest string is returned.
 */
package de.zalnenia.backend.network;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import de.zalnenia.backend.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

public class ModernDownloader {

    /**
     * Passes reads through to the delegate and reports the running byte count to the listener
     * after every read that returned data.
     */
    private static class ProgressReportingSource extends ForwardingSource {
        private final long contentLength;
        private long totalBytesRead = 0;
        private final ProgressListener progressListener;

        ProgressReportingSource(Source delegate, long contentLength, ProgressListener progressListener) {
            super(delegate);
            this.contentLength = contentLength;
            this.progressListener = progressListener;
        }

        @Override
        public long read(@NonNull Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            if (bytesRead != -1) {
                totalBytesRead += bytesRead;
                // OkHttp gives -1 when the length is unknown, so total falls back to bytes read so
                // far; e.g. after 4096 bytes of an unknown-length body, the listener gets (4096,
                // 4096).
                long total = (contentLength > 0) ? contentLength : totalBytesRead;
                progressListener.onProgressUpdate((int) total, (int) totalBytesRead);
            }
            return bytesRead;
        }
    }

    /**
     * Sharing one client lets all downloads on this instance reuse its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient(); // Use a single, reusable client instance

    public String downloadFileAndCalcMd5(String url, File destinationFile, final ProgressListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Try-with-resources closes the response and its body on every path, including the early
        // returns below.
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (!response.isSuccessful()) {
                Timber.e("Download failed: Unexpected code %s", response);
                listener.onFail();
                return null;
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                Timber.e("Download failed: Response body was null.");
                listener.onFail();
                return null;
            }
            //Wrap the response stream to track progress as we go.
            Source pipeline = new ProgressReportingSource(responseBody.source(), responseBody.contentLength(), listener);

            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Write to the file system.
            try (BufferedSource source = Okio.buffer(pipeline);
                 BufferedSink sink = Okio.buffer(Okio.sink(destinationFile))) {
                Buffer buffer = new Buffer();
                long bytesRead;
                while ((bytesRead = source.read(buffer, 8192)) != -1) {
                    // snapshot copies without consuming, and the write then drains the buffer, so
                    // each pass hashes only the newly read chunk; swapping these two lines would
                    // hash an empty buffer.
                    digest.update(buffer.snapshot().toByteArray()); // Update MD5
                    sink.write(buffer, bytesRead);                  // Write to file
                }
            }

            listener.onSucess();
            return Tools.byteArrayDigestToString(digest.digest());

        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.e(e, "Download failed with exception.");
            listener.onFail();
            return null;
        }
    }
}
