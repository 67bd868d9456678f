/*
 * Receives the outcome of a request: either the raw response text or the exception that failed it.
 */
package app.net.request;

public interface ResponseCallback {
    void onSuccess(String response);

    void onError(Exception error);
}
