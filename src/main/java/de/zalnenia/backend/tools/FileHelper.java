package de.zalnenia.backend.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import de.zalnenia.ErgoApplication;

import java.io.File;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Helper class for basic tasks with files on an Android device.
 *
 */
public class FileHelper {

	/**
	 * Provides the Directory where individual files for applications can be saved.
	 * If external storage is mounted and the device does not run Android 9, this is the root of the external storage.
	 * Otherwise, this is the app's Documents folder in its external files directory.
	 */
	public static File getFilesDirectory(Context ctx) {
		File rootDirectory;
		// If Android 9, use the app's Documents directory
		if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			rootDirectory = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		} else {
			boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (isExternalStorageAvailable) {
				// use external Storage if available
				rootDirectory = Environment.getExternalStorageDirectory();
			} else {
				// No external Storage available. Use the app's Documents directory
				rootDirectory = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			}
		}
		return rootDirectory;
	}

	/**
	 * Removes all files in a directory.
	 * @param folder the directory whose files will be removed.
	 */
	public static void deleteFilesInDirectory(File folder) {
		File[] files = folder.listFiles();
		if(files == null) {
			return;
		}
		for(File f: files) {
			if(f.isDirectory()) {
				deleteFilesInDirectory(f);
			}
			f.delete();
		}
	}
	
	/**
	 * Removes all files in a directory, also deletes folder.
	 * @param folder the directory whose files will be removed.
	 */
	public static void deleteDirectory(File folder) {
		if(folder.isDirectory()) {
			File[] files = folder.listFiles();
			for(File f: files == null ? new File[0] : files) {
				deleteDirectory(f);
			}
		}
		folder.delete();
	}

	/**
	 * Gets a file specified by the root and the path of the file to find inside a specific folder.
	 * Missing path elements are created as directories.
	 * @param root the folder containing the file
	 * @param paths the path to the file
	 * @return the file specified by root and paths
	 */
	public static File getFile(File root, String... paths) {
		for(File f: root.listFiles()) {
			if(f.getName().equals(paths[0])) {
				if(paths.length==1)
					return f;
				else
					return getFile(f, Arrays.copyOfRange(paths, 1, paths.length));
			}
		}
		File f = new File(root, paths[0]);
		f.mkdirs();
		if(paths.length==1)
			return f;
		else
			return getFile(f, Arrays.copyOfRange(paths, 1, paths.length));
	}

	/**
	 * Returns the size of a specified file/directory in bytes.
	 * The size of a directory is the sum of all included files/directories.
	 * @param file the file/directory whose size will be returned
	 * @return size of specified file/directory in bytes.
	 */
	
	public static long getSizeOfDirectory(File file) {
		if(file.isFile()) {
			return file.length();
		}
		File[] files = file.listFiles();
		long size = 0;
		if(files == null) {
			return size;
		}
		
		for(File f: files) {
			if(f.isFile()) {
				size+=f.length();
			} else {
				size+=getSizeOfDirectory(f);
			}
		}		
		return size;
	}

	/**
	 * Deletes in the chosen directory (and its subdirectories) all files whose name starts with the given part,
	 * in the background.
	 * @param filesDir the directory to search in; if null, the current activity's files directory is used
	 * @param filename the start of the names of the files to delete
	 */
	public static void deleteFilesMatchingInRootDirectory(final File filesDir, final String filename) {
		new DeletionTask(filesDir, filename).execute(new Void[0]);
	}


	private static class DeletionTask extends AsyncTask<Void, Void, Void> {

		private final File directory;
		private final String partOfFilename;

		/**
		 * @param fileDir the directory to search in
		 * @param partOfFilename the start of the names of the files to delete
		 */
		DeletionTask(final File fileDir, final String partOfFilename) {
			this.directory = fileDir;
			this.partOfFilename = partOfFilename;

		}

		@Override
		protected Void doInBackground(final Void... ignored) {
			deleteFilesMatchingInRootDirectory(directory, partOfFilename);
			return null;
		}

		private void deleteFilesMatchingInRootDirectory( File paramFileDir, String filename) {
			try {
				if (paramFileDir == null && ErgoApplication.getCurrentActivity() != null) {
					paramFileDir = ErgoApplication.getCurrentActivity().getFilesDir();
				}
				if (paramFileDir == null) {
					return;
				}

				File[] filesDirList = paramFileDir.listFiles();
				if (filesDirList == null) {
					return;
				}

				for (File f : filesDirList) {
					if (f.isDirectory()) {
						deleteFilesMatchingInRootDirectory(f,  filename);
					} else {
						if (f.getName().startsWith(filename)) {
							boolean successfullyDeleted = f.delete();
							Timber.d("File %s %s", f.getName(), successfullyDeleted ? " was deleted " : " could not be deleted");
						}
					}
				}
			} catch (Exception ex) {
				Timber.e(ex, "Error deleting old files");
			}
		}
	}

}
