package de.zalnenia.backend.network;

import de.zalnenia.backend.network.requests.ResponseDTO;

/**
 * Failures carry a cause: null for HTTP errors, UpdateBackoffException when the request was
 * skipped and never sent.
 */
public interface ObjectSuccessListener2<Response extends ResponseDTO> {
    /**
     * Call when the request was executed. Passing back the response from the server.
     * @param response the response from the server
     */
    void onSuccess(Response response);

    /**
     * Call when the request failed.
     * @param throwable the underlying failure (can be null for HTTP errors without exceptions)
     */
    void onFail(Throwable throwable);
}
