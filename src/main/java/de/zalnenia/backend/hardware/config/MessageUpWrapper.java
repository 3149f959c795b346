/*
 * Turns a numeric message code into its MessageUp value by delegating to MessageUp.convert.
 */
package de.zalnenia.backend.hardware.config;

public class MessageUpWrapper {

    public MessageUp getMessage(int i){
        return MessageUp.convert(i);
    }
}
