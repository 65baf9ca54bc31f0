package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.location.internal.LocationObjectQueryRestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queries Location Places.
 */
public class LocationPlaceQuery extends LocationDeviceContainerQuery {
  private final String TAG = LocationPlaceQuery.class.getSimpleName();
  private final String LocationPlaceQueryIDsParmName = "listOfPlaces";
  private final String LocationPlaceQueryGeoPointParmName = "geoPoint";
  private final String LocationPlaceQueryGeoFenceParmName = "geoFence";
  private final String LocationPlaceQueryDescendantsParmName = "descendants";

  LocationPlaceQuery(Location location) {
    mLocation = location;
  }

  /**
   * copyQuery uses this constructor to carry over the cloned properties.
   */
  LocationPlaceQuery(Location location, JSONObject jsonObject) {
    mLocation = location;
    mProperties = jsonObject;
  }

  /**
   * Only places that have an address are returned, the nearest to this point first.
   *
   * @param point The point to order the places by
   */
  public void setGeoPoint(LocationGeoPoint point) {
    setProperty(LocationPlaceQueryGeoPointParmName, point.getProperties());
  }

  /**
   * Only places whose address lies inside this circle are returned.
   *
   * @param geoFence The circle the places must lie in
   */
  public void setGeoFence(LocationGeoCircle geoFence) {
    setProperty(LocationPlaceQueryGeoFenceParmName, geoFence.getProperties());
  }

  /**
   * When set, the query returns all places below the places whose IDs it holds, instead of those
   * places.
   *
   * @param descendants whether to return the descendants of the query's places
   */
  public void setDescendants(boolean descendants) {
    setProperty(LocationPlaceQueryDescendantsParmName, descendants);
  }

  @Override
  protected String getIDPropertyName() {
    return LocationPlaceQueryIDsParmName;
  }


  @Override
  public void execute(final LocationObjectsQueryCallback callback) {
    if (callback == null) {
      Log.e(TAG, "LocationObjectQueryCallback is NULL");
      return;
    }

    // The whole response becomes an error if "items" is missing or any element is malformed; no
    // partial list is returned.
    execute(new LocationObjectQueryRestCallback() {
      @Override
      public void onComplete(JSONObject jsonObject, ServiceProxyException exception) {
        LocationObjectQueryResult<LocationPlaceQuery,LocationPlace> queryResult=null;
        if (exception == null && jsonObject != null) {
          try {
            Log.d(TAG, "success in place query");
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            queryResult = new LocationObjectQueryResult<>(getQuery(),buildItems(jsonArray),jsonObject);
          }catch(Exception e1){
            callback.onComplete(null, new ServiceProxyException(e1));
            return;
          }
        }
        callback.onComplete(queryResult, exception);
      }
    });
  }

  @Override
  LocationObjectQuery copyQuery() {
    return new LocationPlaceQuery(mLocation, cloneProperties());
  }

  private List<LocationPlace> buildItems(JSONArray jsonArray) throws Exception {
    List<LocationPlace> objects=new ArrayList<LocationPlace>();
    for( int i = 0; i< jsonArray.length(); i++) {
      objects.add(buildItem(jsonArray.getJSONObject(i)));
    }
    return objects;
  }

  private LocationPlace buildItem(JSONObject jsonObject) {
    return new LocationPlace(mLocation, jsonObject);
  }

  private LocationPlaceQuery getQuery(){
    return this;
  }

  @Override
  protected String getResourceDir() {
    return "places";
  }
}
