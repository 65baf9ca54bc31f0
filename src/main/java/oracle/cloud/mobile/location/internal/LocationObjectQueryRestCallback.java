package oracle.cloud.mobile.location.internal;

import oracle.cloud.mobile.exception.ServiceProxyException;

import org.json.JSONObject;

/**
 * Receives the raw response body of a location query; e is non-null when the request failed.
 */
public interface LocationObjectQueryRestCallback {

    void onComplete(JSONObject body, ServiceProxyException e);
}
