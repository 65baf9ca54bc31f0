package oracle.cloud.mobile.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Location Address class is the base class for the different types of addresses that the
 * Location Platform Service supports. The Location Address class is not intended to be used
 * directly. Instead the sub-classes of the Location Address class should be used.
 */
public abstract class LocationAddress {
  /**
   * Identifies the type of LocationAddress
   */
  public static enum LocationAddressType {
    LocationAddressTypeGeoPoint,                // Identifies an instance that is a LocationGeoPoint
    LocationAddressTypeGeoCircle,               // Identifies an instance that is a LocationGeoCircle
    LocationAddressTypeGeoPolygon               // Identifies an instance that is a LocationGeoPolygon
  }

  /**
   * This is set only for addresses parsed from server JSON. When it is null, getProperties builds
   * the JSON from the subclass values.
   */
  protected JSONObject mProperties;

  /**
   * Gets the type of this instance
   * @return the type of this instance
   */
  public abstract LocationAddressType getType();

  /**
   * Gets the JSONObject that describes this instance
   * @return A JSONObject that describes this instance
   */
  public JSONObject getProperties(){
    // Parsed instances hand back the stored object itself, so a caller's changes to it show up in
    // this address.
    if (mProperties != null) {
      return mProperties;
    }
    // The built shape is { getSubPropertyName(): getSubProperties() }.
    JSONObject jsonObject=new JSONObject();
    try {
      jsonObject.put(getSubPropertyName(), getSubProperties());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * The first matching key wins, checked in the order gpsPoint, gpsCircle, gpsPolygon. With none
   * of them, the result is null.
   */
  static LocationAddress createAddress(JSONObject jsonObject) {
    LocationAddress returnAddress=null;
    if(jsonObject.has("gpsPoint")){
      returnAddress=new LocationGeoPoint(jsonObject);
    }else if(jsonObject.has("gpsCircle")){
      returnAddress=new LocationGeoCircle(jsonObject);
    }else if(jsonObject.has("gpsPolygon")){
      returnAddress=new LocationGeoPolygon(jsonObject);
    }
    return returnAddress;
  }

  protected abstract String getSubPropertyName();

  protected abstract JSONObject getSubProperties();

  protected double getPropertyValueDouble(String propName){
    // A missing or non-numeric value yields 0, which cannot be told apart from a real 0.
    double returnValue=0;
    try {
      if(mProperties==null){
        return returnValue;
      }
      // A missing sub-object throws JSONException here and ends at the default value.
      JSONObject jsonObject=mProperties.getJSONObject(getSubPropertyName());
      if(jsonObject!=null) {
        returnValue = jsonObject.getDouble(propName);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return returnValue;
  }

  protected int getPropertyValueInt(String propName){
    int returnValue=0;
    try {
      if(mProperties==null){
        return returnValue;
      }
      JSONObject jsonObject=mProperties.getJSONObject(getSubPropertyName());
      if(jsonObject!=null) {
        returnValue = jsonObject.getInt(propName);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return returnValue;
  }
}
