package oracle.cloud.mobile.location;

import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * On failure the list is null and e holds the cause.
 */
public interface LocationObjectsFetchCallback {

    /*
     * The completion callback for operations that retrieve a collection of objects.
     *
     * @param placeObjectsList - The List<LocationObject>
     * @param e - Generated exception
     */
    void onComplete(List<LocationObject> placeObjectsList, ServiceProxyException e);
}
