/*
 * Generic callback that delivers a typed result on success or an exception on failure.
 */
package de.zalnenia.interfaces;

public interface FirebaseRemoveMapDataCallback<T> {
    void onSuccess(T data);

    void onFailure(Exception e);
}
