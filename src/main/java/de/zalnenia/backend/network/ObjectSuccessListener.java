package de.zalnenia.backend.network;

import de.zalnenia.backend.network.requests.ResponseDTO;

/**
 * NetworkConnection calls exactly one method per request; onSuccess only with a non-null body.
 */
public interface ObjectSuccessListener<Response extends ResponseDTO> {
    /**
     * Call when the request was executed. Passing back the response from the server.
     * @param response the response from the server
     */
    void onSuccess(Response response);

    /**
     * Call when the request failed.
     */
    void onFail();
}
