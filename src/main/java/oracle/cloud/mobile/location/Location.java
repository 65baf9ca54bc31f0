package oracle.cloud.mobile.location;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import oracle.cloud.mobile.config.IConfig;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.mobilebackend.ServiceProxy;
import oracle.cloud.mobile.rest.RestClient;
import oracle.cloud.mobile.rest.RestClientCallback;
import oracle.cloud.mobile.rest.RestRequest;
import oracle.cloud.mobile.rest.RestResponse;
import oracle.cloud.mobile.utils.ModuleList;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * ACCS Location Service class.
 * <p>
 * It is configured through the config object of its oracle.cloud.mobile.mobilebackend.MobileBackend.
 * <p>
 */
public class Location extends ServiceProxy {
    /**
     * TAG is also passed to Logger.info, so HTTP traces and Log output share one tag.
     */
    private final String TAG = Location.class.getSimpleName();
    /**
     * Created lazily on the first execute call and then reused for every later request from this
     * proxy.
     */
    private RestClient mRestClient;

    /**
     * Builds and returns an empty LocationAssetQuery
     *
     * @return LocationAssetQuery object
     */
    public LocationAssetQuery buildAssetQuery() {
        // The query is bound to this Location, so its requests go through execute below with the
        // same base URL and headers.
        return new LocationAssetQuery(getLocation());
    }

    /**
     * Asynchronously fetches the Asset with the specified identifier. The result or the error is
     * passed to the callback's onComplete method.
     *
     * @param id id of asset
     * @param callback LocationObjectFetchCallback callback object
     */
    public void fetchAsset( int id, final LocationObjectFetchCallback callback) {
        // A null callback drops the request: nothing is sent and the only trace is this log line.
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        // The id is appended as is, with no range check. For example, id 42 gives "assets/42",
        // which is resolved against getBaseUrl().
        String relativeUrl= "assets/"+id;
        execute(relativeUrl,"GET", null, new RestClientCallback() {
            @Override
            public void requestCompleted(RestResponse response, Exception exception) {
                // The response is null when execute failed before sending, so logging needs this
                // guard.
                if (Logger.isHTTTPLogEnabled() && response != null) {
                    Logger.info(TAG, response.getResponseString());
                    Logger.info(TAG, response.getHttpStatus() + "");
                }
                // This also catches failures thrown while execute built the request. The callback
                // always gets exactly one of an object or an error.
                if (exception != null) {
                    Log.d(TAG, "exception in fetch device " + exception.getMessage());
                    callback.onComplete(null,new ServiceProxyException(exception));
                } else {
                    Log.d(TAG,"success in fetching place");
                    // This branch assumes a non-null response whenever no exception was reported.
                    LocationAsset asset = new LocationAsset( getLocation(), response.getJsonResponse());
                    callback.onComplete(asset,null);
                }
            }
        });
    }

    /**
     * Builds and returns an empty LocationDeviceQuery
     *
     * @return LocationDeviceQuery object
     */
    public LocationDeviceQuery buildDeviceQuery() {
        return new LocationDeviceQuery(getLocation());
    }

    /**
     * Asynchronously fetches the Device with the specified identifier. If the service operation is
     * successful, the result is returned in the Callback object's onCompletion method. If an error
     * occurs, error information is returned in the ServiceProxyException object passed to the
     * onCompletion method.
     * @param id id of device
     * @param callback LocationObjectFetchCallback callback object
     */
    public void fetchDevice(int id, final LocationObjectFetchCallback callback) {
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        // This is the same flow as fetchAsset, with the "devices/" prefix.
        String relativeUrl= "devices/"+id;
        execute(relativeUrl,"GET", null, new RestClientCallback() {
            @Override
            public void requestCompleted(RestResponse response, Exception exception) {
                if (Logger.isHTTTPLogEnabled() && response != null) {
                    Logger.info(TAG, response.getResponseString());
                    Logger.info(TAG, response.getHttpStatus() + "");
                }
                if (exception != null) {
                    Log.d(TAG, "exception in fetch device " + exception.getMessage());
                    callback.onComplete(null,new ServiceProxyException(exception));
                } else {
                    Log.d(TAG,"success in fetching place");
                    LocationDevice device = new LocationDevice( getLocation(), response.getJsonResponse());
                    callback.onComplete(device,null);
                }
            }
        });
    }

    /**
     * Asynchronously fetches a list of Devices near the specified LocationBeacon. If the service
     * operation is successful, the result is returned in the Callback object's onCompletion method.
     * If an error occurs, error information is returned in the ServiceProxyException object passed
     * to the onCompletion method.
     * @param beacon the beacon to fetch devices near to
     * @param callback The LocationObjectQueryCallback to use for the fetch
     */
    public void fetchDevices(LocationBeacon beacon, LocationObjectsQueryCallback callback) {
        // A null beacon or callback returns after logging, and the callback is never invoked.
        if(beacon==null){
            Log.e(TAG,"The input beacon is Empty!");
            return;
        }
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        // A fresh query is built on each call, so filters from earlier calls never carry over.
        LocationDeviceQuery deviceQuery = buildDeviceQuery();
        deviceQuery.setBeacon(beacon);
        deviceQuery.execute(callback);
    }

    /**
     * Builds and returns an empty LocationPlaceQuery
     *
     * @return LocationPlaceQuery object
     */
    public LocationPlaceQuery buildPlaceQuery() {
        return new LocationPlaceQuery(getLocation());
    }

    /**
     * Asynchronously fetches the Place with the specified identifier. If the service operation is
     * successful, the result is returned in the Callback object's onCompletion method. If an error
     * occurs, error information is returned in the ServiceProxyException object passed to the
     * onCompletion method.
     * @param id id of place
     * @param callback LocationObjectFetchCallback callback object
     */
    public void fetchPlace(int id, final LocationObjectFetchCallback callback) {
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        String relativeUrl= "places/"+id;
        execute(relativeUrl,"GET", null, new RestClientCallback() {
            @Override
            public void requestCompleted(RestResponse response, Exception exception) {
                if (Logger.isHTTTPLogEnabled() && response != null) {
                    Logger.info(TAG, response.getResponseString());
                    Logger.info(TAG, response.getHttpStatus() + "");
                }
                if (exception != null) {
                    Log.d(TAG, "exception in fetching place " + exception.getMessage());
                    callback.onComplete(null,new ServiceProxyException(exception));
                } else {
                    Log.d(TAG,"success in fetching place");
                    LocationPlace place = new LocationPlace( getLocation(), response.getJsonResponse());
                    callback.onComplete(place,null);
                }
            }
        });
    }

    /**
     * Asynchronously fetches a list of Places near the specified GeoPoint. If the service operation
     * is successful, the result is returned in the Callback object's onCompletion method. If an
     * error occurs, error information is returned in the ServiceProxyException object passed to the
     * onCompletion method.
     * @param point The GeoPoint to use for the fetch
     * @param callback The LocationObjectQueryCallback to use for the fetch
     */
    public void fetchPlaceClosestToPoint(LocationGeoPoint point, LocationObjectsQueryCallback callback) {
        if(point==null){
            Log.e(TAG,"The input GeoPoint is Empty!");
            return;
        }
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        // A fresh place query is built per call, filtered only by this point.
        LocationPlaceQuery placeQuery = buildPlaceQuery();
        placeQuery.setGeoPoint(point);
        placeQuery.execute(callback);
    }

    /**
     * Asynchronously fetches a list of Places that are inside of the specified GeoCircle. If the
     * service operation is successful, the result is returned in the Callback object's onCompletion
     * method. If an error occurs, error information is returned in the ServiceProxyException object
     * passed to the onCompletion method.
     * @param geoFence The GeoCircle to use for the fetch
     * @param callback The LocationObjectQueryCallback to use for the fetch
     */
    public void fetchPlacesInGeoFence(LocationGeoCircle geoFence, LocationObjectsQueryCallback callback) {
        if(geoFence==null){
            Log.e(TAG,"The input GeoFence is Empty!");
            return;
        }
        if(callback==null){
            Log.e(TAG,"Callback is Empty!");
            return;
        }
        // A fresh place query is built per call, filtered only by this circle.
        LocationPlaceQuery placeQuery = buildPlaceQuery();
        placeQuery.setGeoFence(geoFence);
        placeQuery.execute(callback);
    }


    /**
     * Sends an asynchronous request to the Location backend. This is used by the fetch methods
     * and the query classes.
     *
     * @param relativeUrl The URL, relative to the location base URL, to send the request to
     * @param method The method to use
     * @param entity Optional JSON body of the request
     * @param restClientCallback  The RestClientCallback to use for the REST call
     */
    void execute(String relativeUrl,String method, JSONObject entity, RestClientCallback restClientCallback) {
        // The relative URL must not begin with a slash, because the base already ends with one.
        // For example, a backend URL B and "places/7" give B +
        // "/mobile/platform/location/places/7".
        String url=getBaseUrl()+relativeUrl;
        HashMap<String, String> headers = new HashMap<String, String>();
        // Auth headers are gathered anew for each request. The tracking header is put afterwards
        // and replaces any header with the same key.
        getMobileBackend().populateAuthHeaders(headers);
        headers.put(ModuleList.getKey(), ModuleList.getTrackHeaderValue(Location.class.getSimpleName()));
        try {
            // An unrecognised method string becomes GET. A null one throws, and the catch below
            // reports it through the callback.
            RestRequest restRequest = new RestRequest(url, getMethod(method));
            restRequest.addHeaders(headers);
            if( entity != null) {
                // The StringEntity constructor can throw. That failure also reaches the callback
                // through the catch.
                StringEntity stringEntity = new StringEntity(entity.toString());
                restRequest.setEntity(stringEntity);
            }
            // The call is asynchronous: this method returns before the callback runs.
            restRequest.setAsync(true, restClientCallback);
            if (mRestClient == null) {
                mRestClient = new RestClient();
            }
            if (Logger.isHTTTPLogEnabled()) {
                Logger.info(TAG, restRequest.getUri());
                Logger.info(TAG, restRequest.getMethod().toString());
                Logger.info(TAG, restRequest.getHeaderMap().toString());
                Logger.info(TAG, restRequest.getParamsMap().toString());
                if (restRequest.getEntity() != null) {
                    try {
                        // A StringEntity is repeatable, so reading it here for the log does not
                        // use up the body that is sent.
                        Logger.info(TAG, EntityUtils.toString(restRequest.getEntity()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mRestClient.executeRequest(restRequest);
        } catch (Exception ex) {
            // Every failure before sending reaches the caller's callback with a null response,
            // never as a thrown exception.
            restClientCallback.requestCompleted(null, ex);
        }
    }

    private RestClient.HttpMethod getMethod(final String method){
        // Matching ignores case, so "post" and "POST" both map to POST. Any other value, including
        // null-free unknown text, maps to GET.
        if (method.equalsIgnoreCase("POST")) {
            return RestClient.HttpMethod.POST;
        } else if (method.equalsIgnoreCase("PUT")) {
            return RestClient.HttpMethod.PUT;
        } else if (method.equalsIgnoreCase("DELETE")) {
            return RestClient.HttpMethod.DELETE;
        } else if (method.equalsIgnoreCase("PATCH")) {
            return RestClient.HttpMethod.PATCH;
        }
        return RestClient.HttpMethod.GET;
    }

    private String getBaseUrl(){
        // The trailing slash lets the relative paths used in this class be joined without a
        // separator.
        return getMobileBackend().getUrl()+"/mobile/platform/location/";
    }

    /**
     * Anonymous callbacks use this method because "this" inside them would be the callback, not
     * the Location.
     */
    private Location getLocation(){
        return this;
    }


    /**
     * Location has no config of its own and uses the one from its mobile backend.
     */
    protected IConfig initConcreteConfig() {
        return getMobileBackend().getConfig();
    }
}
