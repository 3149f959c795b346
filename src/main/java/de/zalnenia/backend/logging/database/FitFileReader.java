package de.zalnenia.backend.logging.database;

import com.garmin.fit.Decode;
import com.garmin.fit.Field;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Logs the power value of each record message in a FIT file. Nothing is returned, and errors are
 * only logged.
 */
public class FitFileReader {
  public void readFitFile(String filePath) {
    File f = new File(filePath);
    Decode decode = new Decode();
    InputStream inputStream = null;

    try {
      // First integrity check
      inputStream = new FileInputStream(f);
      // The check reads from this stream, so decoding opens a new stream on the same file instead
      // of reusing this one.
      boolean integrityFailed = !decode.checkFileIntegrity(inputStream);

      if (integrityFailed) {
        Timber.d("FIT file integrity check failed.");
        // Returning here still runs the finally block, which closes the stream.
        return; // This will still trigger finally
      }

      // Close first stream
      if (inputStream != null) {
        inputStream.close();
      }

      // Create a new stream for reading
      inputStream = new FileInputStream(f);

      // Add a listener to process "record" messages
      decode.addListener(
              new MesgListener() {
                @Override
                public void onMesg(Mesg mesg) {
                  if (mesg.getName().equalsIgnoreCase("record")) {
                    // Iterate all fields in the record message
                    for (int i = 0; i < mesg.getNumFields(); i++) {
                      Field field = mesg.getField(i);
                      if (field != null) {
                        String fieldName = field.getName();
                        Object fieldValue = field.getValue();

                        // Look for the 'power' field specifically
                        if ("power".equalsIgnoreCase(fieldName) && fieldValue != null) {
                          // Runs once per non-null power field, so a file with N records logs at
                          // most N lines.
                          Timber.d("File: %s, Power: %s", filePath, fieldValue);
                        }
                      }
                    }
                  }
                }
              });

      // Messages reach the listener while read runs; if reading fails, it stops and the catch
      // block logs the error.
      decode.read(inputStream);

    } catch (Exception e) {
      Timber.e(e, "Error processing FIT file: %s", filePath);
    } finally {
      // Close stream in finally block to ensure it's closed
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
          Timber.e(e, "Error closing input stream for file: %s", filePath);
        }
      }
    }
  }
}
