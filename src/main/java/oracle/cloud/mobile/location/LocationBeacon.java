package oracle.cloud.mobile.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationBeacon is the base class for types of beacons that Devices in the Location Platform
 * Service can contain. The LocationBeacon class is not intended to be used directly. Instead the
 * sub-classes of LocationBeacon should be used.
 */
public abstract class LocationBeacon {
  /**
   * Identifies the type of this instance
   */
  public static enum LocationBeaconType {
    LocationBeaconTypeAltBeacon,                // Identifies an instance that is a LocationAltBeacon
    LocationBeaconTypeEddystoneBeacon,          // Identifies an instance that is a LocationEddystoneBeacon
    LocationBeaconTypeIBeacon                   // Identifies an instance that is a LocationIBeacon
  }

  /**
   * Gets the type of this instance
   * @return the type of this instance
   */
  public abstract LocationBeaconType getType();

  /**
   * Access the JSONObject that describes this object
   * @return the JSONObject that describes this object
   */
  public JSONObject getProperties(){
    return mProperties;
  }

  /**
   * This is null for beacons built by a public constructor, such as LocationAltBeacon(String, int,
   * int), so getProperties returns null for them.
   */
  protected JSONObject mProperties;

  protected String getProperty(String propertyName) {
    String propertyValue=null;
    try {
      if(mProperties==null){
        return propertyValue;
      }
      // A missing sub-object or property throws, is caught, and the result is null.
      JSONObject subProperties=mProperties.getJSONObject(getSubPropertiesName());
      if(subProperties!=null) {
        propertyValue = subProperties.getString(propertyName);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (propertyValue != null) {
      // a JSON null value is read back as the string "null"
      if (propertyValue.equals("null")) {
        propertyValue = null;
      }
    }
    return propertyValue;
  }

  abstract void removeFromQueryProperties(LocationDeviceQuery query);

  /**
   * The first matching key wins, checked in the order iBeacon, altBeacon, eddystone. An unknown
   * type gives null.
   */
  static LocationBeacon createBeacon(JSONObject jsonObject) {
    LocationBeacon returnBeacon = null;
    if(jsonObject.has("iBeacon")) {
      returnBeacon = new LocationIBeacon(jsonObject);
    } else if(jsonObject.has("altBeacon")){
      returnBeacon = new LocationAltBeacon(jsonObject);
    } else if(jsonObject.has("eddystone")){
      returnBeacon = new LocationEddystoneBeacon(jsonObject);
    }
    return returnBeacon;
  }

  protected abstract String getSubPropertiesName();

  abstract void setPropertiesOnQuery(LocationDeviceQuery query);
}
