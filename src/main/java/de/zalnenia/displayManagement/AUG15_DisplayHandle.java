package de.zalnenia.displayManagement;

import android.content.Context;
import android.os.Environment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Stages a bundled LCD parameter file and applies it through root shell commands. It is the only
 * handle that shows the Fix button.
 */
public class AUG15_DisplayHandle implements DisplayHandle {
    @Override
    public String id() {
        return "AUG15";
    }

    @Override
    public boolean isApplicable() {
        return ErgoApplication.isAUG15();
    }

    @Override
    public void applyFix() throws Exception {
        // 1) Copy resource txt file to the app's private files directory
        Timber.i("Copy FIX Script into app files directory");
        // The copy runs synchronously on the calling thread, so an IOException is thrown from
        // applyFix before any root command starts.
        Context context = ErgoApplication.getInstance();
        File stagedFile = new File(context.getFilesDir(), "LCD_PARAM_RK356X_V11_0.txt");
        copyRawResource(
                context,
                R.raw.lcd_param_rk356x_v11_0_txt,
                stagedFile
        );
        Timber.i("File copied sucessfully");

        // The root steps run on a background thread. applyFix returns before they finish, and
        // their failures reach only the onError log, never the caller. Each command gets 20 s. The
        // cp step waits the 1000 ms default afterwards and chmod waits 300 ms. The broadcast is
        // last, so it never waits.
        new RootCommandChain()
                .defaultDelayMs(1000)
                .defaultTimeoutMs(20000)

                .step(
                        "cp \"" + stagedFile.getAbsolutePath() + "\" " +
                                "/data/media/0/LCD_PARAM_RK356X_V11_0.txt",
                        "Copy LCD param file to media root"
                )
                .step(
                        "chmod 644 /data/media/0/LCD_PARAM_RK356X_V11_0.txt",
                        "Make LCD param file readable",
                        300L
                )
                .step(
                        "am broadcast -a android.56iq.intent.action.updatedispparam " +
                                "--es path \"/data/media/0/LCD_PARAM_RK356X_V11_0.txt\"",
                        "Broadcast update to apply LCD parameters",
                        0L
                )
                .onComplete(() -> Timber.i("🎉 ED-5247 fix applied successfully."))
                .onError(e -> Timber.e(e, "ED-5247 fix failed."))
                .runAsync();
    }

    @Override
    public boolean shouldShowFixButton() {
        // AUG15 shows a "Fix" button so users can apply the LCD parameter fix
        return true;
    }

    /**
     * Copies a raw resource file to the public Downloads directory.
     */
    private void copyResourceToDownloads(Context context, int rawResId, String targetFileName) throws IOException {
        // Create the target file in the public Downloads folder
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File outFile = new File(downloadsDir, targetFileName);

        // Ensure parent directory exists
        if (!downloadsDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            downloadsDir.mkdirs();
        }

        copyRawResource(context, rawResId, outFile);
    }

    /**
     * Copies a raw resource file to the given target file.
     */
    private void copyRawResource(Context context, int rawResId, File outFile) throws IOException {
        // Open the raw resource stream
        InputStream in = context.getResources().openRawResource(rawResId);

        // FileOutputStream truncates an existing file, so a repeated run overwrites the staged
        // copy instead of appending to it.
        try (OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            // read returns -1 only at end of stream. Writing just the bytes read keeps a short
            // final chunk from adding stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // Always close input stream
            in.close();
        }
    }
}
