/*
 * Holds an error as two strings, the throwable's stack trace and its JSON source as text; the
 * empty constructor and setters let it be filled field by field.
 */
package de.zalnenia.backend.workout;

import android.util.Log;

import org.json.JSONObject;

public class FirebaseError {
    private String error;
    private String source;

    FirebaseError(Throwable error, JSONObject source) {
        this.error = Log.getStackTraceString(error);
        // The source is dereferenced here, so a null JSON object throws.
        this.source = source.toString();
    }

    public FirebaseError() {

    }

    public String getError() {
        return error;
    }

    public String getSource() {
        return source;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
