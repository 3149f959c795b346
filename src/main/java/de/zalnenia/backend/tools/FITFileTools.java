/*
 * Resolves a fixed subfolder under FileHelper's files directory, creating it when it is absent,
 * and returns it for saving FIT files.
 */
package de.zalnenia.backend.tools;

import android.content.Context;

import java.io.File;

import timber.log.Timber;

public class FITFileTools {

	public static final String FIT_FILES_BASE_DIR = "MyFitFiles";

	/**
	 * Provides the Directory where FIT Files can be saved.
	 */
	public static File getFitFilesDirectory(Context ctx) {
		File rootDirectory = FileHelper.getFilesDirectory(ctx);
		File dir = new File(rootDirectory, FIT_FILES_BASE_DIR);

		if (!dir.exists()) {
			// Create new Folder
			Timber.w("Directory for FIT Files was not present. Creating it");
			// The same File is returned whether or not mkdirs succeeds; the result is only logged.
			boolean creationSuccess = dir.mkdirs();
			Timber.i("Directory for FIT Files creation result: %s", creationSuccess);
		}

		return dir;
	}
}
