/*
 * A latitude/longitude address built from values or from a flat properties object. It is written
 * back as a two-key object under the "gpsPoint" sub-property name.
 */
package oracle.cloud.mobile.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point with a latitude and a longitude.
 */
public class LocationGeoPoint extends LocationAddress {

    private double mLatitude;
    private double mLongitude;

    public LocationGeoPoint(double latitude, double longitude) {
        super();
        mLatitude = latitude;
        mLongitude = longitude;
    }

    LocationGeoPoint(JSONObject properties) {
        mProperties = properties;
        // These flat keys are read with the inherited getPropertyValueDouble and use the same
        // names that getSubProperties writes.
        mLatitude = getPropertyValueDouble("latitude");
        mLongitude = getPropertyValueDouble("longitude");
    }

    /**
     * The latitude of this point.
     *
     * @return the latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * The longitude of this point.
     *
     * @return the longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    public LocationAddressType getType() {
        return LocationAddressType.LocationAddressTypeGeoPoint;
    }

    protected String getSubPropertyName() {
        return "gpsPoint";
    }

    /**
     * A new object is built on each call. A NaN or infinite coordinate makes put throw; the error
     * is printed and the object is returned with the keys written so far.
     */
    protected JSONObject getSubProperties() {
        JSONObject json = new JSONObject();

        try {
            json.put("latitude", mLatitude);
            json.put("longitude", mLongitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
