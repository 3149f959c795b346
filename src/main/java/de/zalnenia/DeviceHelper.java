/*
 * Picks a storage directory: app-specific external files when ErgoApplication.isAndroid9() is
 * true, otherwise the shared public directory for the given type.
 */
package de.zalnenia;

import android.os.Environment;

import java.io.File;

public class DeviceHelper {

    public static File getExternalStoragePublicDirectory(String type)
    {

        if (ErgoApplication.isAndroid9())
        {
            // Without an application instance, a fresh temp file is returned instead of a
            // directory, or null if creating it fails.
            if (ErgoApplication.getInstance() == null)
            {
                try
                {
                    return File.createTempFile("error", ".err");
                } catch (Exception e)
                {
                    return null;
                }
            }
            return ErgoApplication.getInstance().getExternalFilesDir(type);
        }
        else
        {
            return Environment.getExternalStoragePublicDirectory(type);
        }
    }
}
