/*
 * Callback without a result: it signals success, or failure carrying the exception.
 */
package de.zalnenia.interfaces;

public interface GenericCallBack {
    void onSuccess();
    void onFailure(Exception e);
}
