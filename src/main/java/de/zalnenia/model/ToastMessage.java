/*
 * Holds a title and a message in public final fields, set once.
 */
package de.zalnenia.model;

public class ToastMessage {

    public final String title;
    public final String message;

    public ToastMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
