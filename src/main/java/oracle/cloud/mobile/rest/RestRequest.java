package oracle.cloud.mobile.rest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * A REST request: its URL, method, headers and optional body, and whether RestClient sends it on a
 * new thread.
 */
public class RestRequest {

    private final String mUri;
    private final RestClient.HttpMethod mMethod;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Map<String, String> mParams = new HashMap<String, String>();
    private HttpEntity mEntity;
    private boolean mAsync;
    private RestClientCallback mCallback;

    public RestRequest(String uri, RestClient.HttpMethod method) {
        mUri = uri;
        mMethod = method;
    }

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    public void setEntity(HttpEntity entity) {
        mEntity = entity;
    }

    /**
     * @param async true to send the request on a new thread
     * @param callback called once with the response or the error
     */
    public void setAsync(boolean async, RestClientCallback callback) {
        mAsync = async;
        mCallback = callback;
    }

    public String getUri() {
        return mUri;
    }

    public RestClient.HttpMethod getMethod() {
        return mMethod;
    }

    public Map<String, String> getHeaderMap() {
        return mHeaders;
    }

    public Map<String, String> getParamsMap() {
        return mParams;
    }

    public HttpEntity getEntity() {
        return mEntity;
    }

    boolean isAsync() {
        return mAsync;
    }

    RestClientCallback getCallback() {
        return mCallback;
    }
}
