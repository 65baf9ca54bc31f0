/*
 * A circle address made of a center point and an integer radius, built either from values or from
 * a flat properties object. The JSON constructor reads latitude, longitude and radius with the
 * inherited getPropertyValueDouble and getPropertyValueInt and wraps the first two in a new
 * LocationGeoPoint. getSubProperties writes the same three keys into a fresh flat object, which is
 * paired with the "gpsCircle" name from getSubPropertyName.
 */
package oracle.cloud.mobile.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle with a central point and a radius.
 */
public class LocationGeoCircle extends LocationAddress {
    /**
     * The same keys are used for reading in the JSON constructor and for writing in
     * getSubProperties, so the two shapes stay symmetric.
     */
    private final String LocationGeoCircleLatitudePropertyName = "latitude";
    private final String LocationGeoCircleLongitudePropertyName = "longitude";
    private final String LocationGeoCircleRadiusPropertyName = "radius";

    private LocationGeoPoint mCenter;
    private int mRadius;

    public LocationGeoCircle(LocationGeoPoint center, int radius) {
        mCenter = center;
        mRadius = radius;
    }

    public LocationGeoCircle(double latitude, double longitude, int radius) {
        // For example, (37.5, -122.0, 100) builds a point at that latitude and longitude, then
        // delegates to the point-and-radius constructor.
        this(new LocationGeoPoint(latitude, longitude), radius);
    }

    LocationGeoCircle(JSONObject properties) {
        mProperties = properties;
        // The center is built with the value constructor, so it carries no properties object of
        // its own.
        mCenter = new LocationGeoPoint(getPropertyValueDouble(LocationGeoCircleLatitudePropertyName), getPropertyValueDouble(LocationGeoCircleLongitudePropertyName));
        mRadius = getPropertyValueInt(LocationGeoCircleRadiusPropertyName);
    }

    /**
     * The central point of the circle
     *
     * @return the central point
     */
    public LocationGeoPoint getCenter() {
        return mCenter;
    }

    /**
     * The radius of the circle
     *
     * @return the radius
     */
    public int getRadius() {
        return mRadius;
    }

    public LocationAddressType getType() {
        return LocationAddressType.LocationAddressTypeGeoCircle;
    }

    protected String getSubPropertyName() {
        return "gpsCircle";
    }

    protected JSONObject getSubProperties() {
        // A new object is built on each call, so edits to the returned JSON do not reach this
        // circle.
        JSONObject json = new JSONObject();

        try {
            json.put(LocationGeoCircleLatitudePropertyName, mCenter.getLatitude());
            json.put(LocationGeoCircleLongitudePropertyName, mCenter.getLongitude());
            json.put(LocationGeoCircleRadiusPropertyName, mRadius);

        } catch (JSONException e) {
            // JSONObject.put throws for NaN or infinite doubles. In that case the error is printed
            // and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }
}
