package oracle.cloud.mobile.location;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Location Device is a representation of an entity that has a container (place or Asset) and
 * beacon, such as an iBeacon and is resident in the Location Platform Service.
 */
public class LocationDevice extends LocationObject {
  private final String TAG = LocationDevice.class.getSimpleName();
  private final String LocationDevicePlacePropertyName = "place";
  private final String LocationDeviceAssetPropertyName = "asset";
  private final String LocationDeviceBeaconPropertyName = "beacon";

  private LocationDeviceContainer mContainer;
  private LocationBeacon mBeacon;

  LocationDevice(Location location, JSONObject jsonObject) {
    super(location, jsonObject);
  }

  /**
   * Accesses the beacon assigned to this device
   *
   * @return The beacon assigned to this device
   */
  public LocationBeacon getBeacon() {
    return mBeacon;
  }

  /**
   * Accesses the container hosting this device
   *
   * @return The container hosting this device
   */
  public LocationDeviceContainer getDeviceContainer() {
    return mContainer;
  }

  @Override
  protected String getResourceDir() {
    return "devices";
  }

  @Override
  protected void setProperties(JSONObject jsonObject) {
    mProperties = jsonObject;
    mAttributes = getPropertyJSON(LocationObjectAttributesPropertyName);
    // Both builders read mProperties, so they must run after it is assigned.
    buildBeacon();
    buildContainer();
  }

  private void buildBeacon() {
    try {
      if(mProperties==null){
        return;
      }
      // A missing "beacon" key throws and leaves mBeacon as it was: null on a first parse, or the
      // earlier beacon.
      JSONObject jsonObject=mProperties.getJSONObject( LocationDeviceBeaconPropertyName);
      mBeacon = LocationBeacon.createBeacon(jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void buildContainer() {
    try {
      if(mProperties==null){
        return;
      }
      // When both keys are present, only the error is logged and mContainer keeps its earlier
      // value.
      if(mProperties.has(LocationDevicePlacePropertyName) &&
              mProperties.has(LocationDeviceAssetPropertyName)){
        Log.e(TAG, "Device has both a Place and an Asset, which is illegal");
      } else if(mProperties.has(LocationDevicePlacePropertyName)) {
        mContainer = new LocationPlace( mLocation, mProperties.getJSONObject(LocationDevicePlacePropertyName));
        // Marked as embedded, this container's fetchDevices refreshes from the server before
        // returning its devices.
        mContainer.setEmbeded();
      } else if(mProperties.has(LocationDeviceAssetPropertyName)) {
        mContainer = new LocationAsset( mLocation, mProperties.getJSONObject(LocationDeviceAssetPropertyName));
        mContainer.setEmbeded();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
