// Stand-in for Firebase Storage's StorageException (object not found, canceled, other failures).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    /**
     * Only three of Firebase's error codes exist here; others such as ERROR_NOT_AUTHORIZED and
     * ERROR_QUOTA_EXCEEDED are absent.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, @NonNull String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

    static StorageException notFound(String path) {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, 404, "Object does not exist at location: " + path, null);
    }
}
