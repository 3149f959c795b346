package de.zalnenia.backend.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import timber.log.Timber;

/**
 * This class offers an string to object serialisation and deserialisation mechanism, so it should be easy to pipe objects.
 */
public class SerialMaster {

    /**
     * probably needed for serializing objects
     */
    public static final long serialVersionUID = 4;

    public static final String TAG = "Serial";

    /**
     * Loads serializable object from file with given path. As this is a static method the filename must be provided by string and the expected class must be given as type parameter.
     * A housekeeping is performed in terms of closing open streams and handling IOExceptions.
     *
     * @param c        the reference context for accessing the filesystem
     * @param filename The filename with path
     * @param <T>      the class to assign the result to
     * @return The resulting instance of given type
     */
    public static <T> T loadSerializable(final Context c, final String filename) {
        // Returns null on any caught failure. The cast is unchecked, so a wrong T shows up as a
        // ClassCastException at the caller's assignment.
        Timber.i("Deserialisation of %s", filename);

        // Reader reference
        ObjectInputStream objin = null;

        // Baseline result
        Object result = null;
        try {

            // Check for invalida filenames
            final String check = c.getFilesDir().toString();
            // Strips the files-dir prefix so an absolute path is not nested under getFilesDir
            // again. "<files>/a.ser" becomes "/a.ser", which File(dir, child) resolves to
            // dir/a.ser.
            String use = filename.contains(check) ? filename.replace(c.getFilesDir().toString(), "") : filename;
            if (!filename.equals(use))
                Timber.d("Autocorrecting filename %s to %s", filename, use);

            final File file = new File(c.getFilesDir(), use);
            final FileInputStream fIn = new FileInputStream(file);
            try {
                objin = new ObjectInputStream(fIn);
            } catch (final IOException e) {
                fIn.close();
                throw e;
            }
            result = objin.readObject();
            Timber.i("Loading serial file %s", filename);
        } catch (IOException | ClassNotFoundException | NullPointerException ex) {
            if (ex instanceof IOException)
                Timber.v(ex, "Error while reading serial file");
            else
                Timber.i(ex, "Error while reading serial");
        } catch (OutOfMemoryError ex) {
            // The file is deleted so later loads do not run out of memory on it again.
            Timber.wtf("This file is too large");
            Timber.d(ex, "Out of Memory !!");
            try {
                final File file = new File(c.getFilesDir(), filename.replace(c.getFilesDir().toString(), ""));
                file.delete();
            } catch (Exception e) {
                Timber.d(e, "Failed to delete corrupt file");
                // Leave it Alone
            }
        } finally {
            if (objin != null) {
                try {
                    objin.close();
                } catch (final IOException ex) {
                    // Better: Leave it as it is;
                    Timber.i(ex, "Error closing open filestream");
                }
            }
        }

        // Recast to expected object!

        return (T) result;
    }

    /**
     * Saves the object as serial to a given file in the application fileroot. IO and null pointer exceptions are caught and logged.
     *
     * @param serializable The object to serialize
     * @param c            the context to obtain the app filesystem
     * @param filename     filename with path
     */
    public static void save(final Serializable serializable, final Context c, final String filename) {
        Timber.d("%s begin", filename);

        // A null filename returns before touching the file system; a null context is caught as
        // NullPointerException below.
        if (filename == null) {
            Timber.d("Filename is null");
            return;
        }
        // Schreibt Objekt als Serializable in eine spezifizierte Bezeichnung
        ObjectOutputStream objout = null;
        try {
            final File file = new File(c.getFilesDir(), filename);
            // An existing file is overwritten from the start.
            final FileOutputStream fOut = new FileOutputStream(file);
            objout = new ObjectOutputStream(fOut);
            objout.writeObject(serializable);
            objout.flush();
            Timber.d("%s successfully written!", filename);
        } catch (final IOException ex) {
            Timber.i(ex, "failed to save serial data");
        } catch (final NullPointerException ex) {
            Timber.i("Failed to get res directory. Runtime might be shutdown !?");
        } finally {
            if (objout != null) {
                try {
                    objout.close();
                } catch (final IOException ex) {
                    // Better leave it as it is
                }
            }
        }

        Timber.d("%s saved successfully end", filename);
    }

    /**
     * The result of delete is ignored; a missing file is not an error.
     */
    public static void delete(final Context con, final String s) {
        final File file = new File(con.getFilesDir(), s);
        file.delete();
    }
}
