package oracle.cloud.mobile.rest;

/**
 * Called once when a REST request completes. The exception is non-null when the request failed;
 * the response is null when no response was received.
 */
public interface RestClientCallback {

    void requestCompleted(RestResponse response, Exception exception);
}
