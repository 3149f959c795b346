/*
 * Callback pair reporting a command's result string or its error string.
 */
package de.zalnenia.interfaces;

public interface CommandCallback {
    public void onCommandCompleted(String result);
    public void onCommandFailure(String error);
}
