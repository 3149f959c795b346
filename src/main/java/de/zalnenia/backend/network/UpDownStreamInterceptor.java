package de.zalnenia.backend.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Order: onUpStreamOpened, then onDownStreamOpened only after a true return, then checkResult. A
 * false return means the implementation has already called onFail, so the caller must not report
 * that failure again.
 */
public interface UpDownStreamInterceptor<Response> {
    /**
     * This function is called when the output stream is about to open.
     * When the implementation returns true, then the output is streamed.
     * When false is returned by the implementation, there was an error handled and this function triggered a fail,
     * so the input stream will not be opened.
     * @param stream the stream which will be sent
     * @return true when the output should be streamed
     */
    boolean onUpStreamOpened(OutputStream stream) throws IOException;

    /**
     * This function is called before the input stream is about to get opened.
     * When this method returns true, the input is read.
     * When false is returned, there was an error which was handled.
     * it is guaranteed, that this function is only called after {@link #onUpStreamOpened(OutputStream)} has returned true
     * In fact the input stream is only free when the outputstream was sent.
     * When false is returned, the onFail is already triggered by the implementation (implementors are responsible)
     * @param stream the stream from the server which has the response
     * @return true when the downstream should be streamed
     */
    boolean onDownStreamOpened(InputStream stream);

    /**
     * This function is called after the stream transaction was done and returns the result to the implementation.
     * @return Returns the Reponse object for convenience
     */
    Response checkResult();

    /**
     * This function is called, when there was a fail which could be thrown away at runtime
     * @param message the reason for the failure
     */
    void onFail(String message);
}
