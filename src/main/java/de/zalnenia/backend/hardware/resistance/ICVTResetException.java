/*
 * Checked throwable whose message is the string passed as clearedby.
 */
package de.zalnenia.backend.hardware.resistance;

public class ICVTResetException extends Throwable {
    public ICVTResetException(String clearedby) {
        super(clearedby);
    }
}
