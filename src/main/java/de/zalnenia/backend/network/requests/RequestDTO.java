/*
 * Base class for request bodies: each subclass inherits the device ID and the creation time in
 * milliseconds, both taken when the object is built and sent by Gson as JSON fields.
 */
package de.zalnenia.backend.network.requests;

import de.zalnenia.ErgoApplication;

public class RequestDTO {


    private String key_ergo_id = ErgoApplication.getErgoID();
    long systemTime = System.currentTimeMillis();

    public String getKey_ergo_id() {
        return key_ergo_id;
    }

    public String getQueryString() {
        return null;
    }

    public void setKey_ergo_id(String key_ergo_id) {
        this.key_ergo_id = key_ergo_id;
    }
}
