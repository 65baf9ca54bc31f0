package oracle.cloud.mobile.location;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * e is non-null when the request failed; the object is then null.
 */
public interface LocationObjectFetchCallback {

    /*
     * The completion callback that's called when an object is refreshed or fetched
     *
     * @param placeObject - The requested LocationObject instance
     * @param e - ServiceProxyException
     */
    void onComplete(LocationObject placeObject, ServiceProxyException e);
}
