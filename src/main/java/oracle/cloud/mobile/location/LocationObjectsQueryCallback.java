package oracle.cloud.mobile.location;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * On failure queryResult is null and e holds the cause.
 */
public interface LocationObjectsQueryCallback {

    /*
     *  Objects query completion callback.
     *
     * @param queryResult - LocationObjectQueryResult result
     * @param e - Generated exception
     *
     */
    void onComplete(LocationObjectQueryResult queryResult, ServiceProxyException e);
}
