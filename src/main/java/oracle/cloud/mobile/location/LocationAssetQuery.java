package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.location.internal.LocationObjectQueryRestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries Location Assets.
 */
public class LocationAssetQuery extends LocationDeviceContainerQuery {
  private final String TAG = LocationAssetQuery.class.getSimpleName();
  private final String LocationAssetQueryIDsParmName = "listOfAssets";
  private final String LocationAssetQueryDeviceIDParmName="associatedDeviceId";

  LocationAssetQuery(Location location) {
    mLocation = location;
  }

  /**
   * copyQuery uses this constructor to carry over the cloned properties.
   */
  LocationAssetQuery(Location location, JSONObject jsonObject) {
    mLocation = location;
    mProperties = jsonObject;
  }

  /**
   * When set, this property ensures that only assets that are associated with this device are
   * returned.
   *
   * @param device Only return Assets that have this device associated with them
   */
  public void setDevice(LocationDevice device) {
    // A null device is ignored and keeps any device id set earlier.
    if(device!=null) {
        setDeviceId(device.getId());
    }
  }

  /**
   * Restricts the objects that can be returned by the current query only to those that are
   * associated with the device provided.
   * This method sets an identifier of a Device.
   * Only assets which have a device identifier relationship with this method’s input device
   * identifier would be requested and returned.
   *
   * @param id The identifier to identify the device to which the search result should be
   *           restricted to.
   */
  public void setDeviceId(int id) {
    try {
      // put replaces any earlier id, so a query filters on at most one device.
      mProperties.put(LocationAssetQueryDeviceIDParmName, id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Retrieves the integer identifier of the device associated with this query.
   * This method returns an integer identifier of the device that has been associated with the
   * current query.
   *
   * @return An integer identifying the Device associated with this query, or -1 if none is set
   */
  public int getDeviceId() {
    int deviceId=-1;
    try {
      deviceId = mProperties.getInt(LocationAssetQueryDeviceIDParmName);
    } catch (JSONException e) {
      // no device id set, -1 is returned
      e.printStackTrace();
    }
    return deviceId;
  }

  @Override
  protected String getIDPropertyName() {
    return LocationAssetQueryIDsParmName;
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
        LocationObjectQueryResult<LocationAssetQuery,LocationAsset> queryResult=null;
        // On an exception, or a null body without one, the callback gets a null result and the
        // original exception, which may itself be null.
        if (exception == null && jsonObject != null) {
          try {
            Log.d(TAG, "success in asset query");
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            queryResult = new LocationObjectQueryResult<>(getQuery(),buildItems(jsonArray),jsonObject);
          }catch(Exception e1){
            // Returning here keeps onComplete from being called a second time below.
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
    // The copy shares this query's Location and takes its properties from cloneProperties().
    return new LocationAssetQuery(mLocation, cloneProperties());
  }

  private List<LocationAsset> buildItems(JSONArray jsonArray) throws Exception {
    List<LocationAsset> objects=new ArrayList<LocationAsset>();
    // Items keep the server's order. An empty array gives an empty list, not null.
    for( int i = 0; i< jsonArray.length(); i++) {
      objects.add(buildItem(jsonArray.getJSONObject(i)));
    }
    return objects;
  }

  private LocationAsset buildItem(JSONObject jsonObject) {
    return new LocationAsset(mLocation, jsonObject);
  }

  /**
   * The anonymous callback uses this method because "this" there would be the callback itself.
   */
  private LocationAssetQuery getQuery(){
    return this;
  }

  @Override
  protected String getResourceDir() {
    return "assets";
  }
}
