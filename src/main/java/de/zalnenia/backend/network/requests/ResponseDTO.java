/*
 * Base class for response bodies, holding the server's success flag. Gson fills it from the
 * requestSuccessful key. If that key is absent from the reply, the flag stays false.
 */
package de.zalnenia.backend.network.requests;

public class ResponseDTO {
    private boolean requestSuccessful;

    /**
     * Gson can create instances through this no-argument constructor before it sets fields.
     */
    public ResponseDTO() {
    }

    public ResponseDTO(boolean requestSuccessful) {
        this.requestSuccessful = requestSuccessful;
    }

    @Override
    public String toString() {
        return "ResponseDTO{" +
                "requestSuccessful=" + requestSuccessful +
                '}';
    }

    public boolean isRequestSuccessful() {
        return requestSuccessful;
    }

    public void setRequestSuccessful(boolean requestSuccessful) {
        this.requestSuccessful = requestSuccessful;
    }
}
