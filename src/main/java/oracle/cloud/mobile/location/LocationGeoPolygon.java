/*
 * A polygon address that holds an ordered list of vertex points. The public constructor keeps the
 * list only when it has at least three points; otherwise it only logs an error, and mVertices
 * stays null. The JSON constructor reads gpsPolygon.vertices into new LocationGeoPoint objects.
 * getSubProperties writes the vertices back as an array of latitude/longitude objects and returns
 * null if building fails.
 */
package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A polygon defined by a list of gps points.
 */
public class LocationGeoPolygon extends LocationAddress {

    private final String TAG = LocationGeoPolygon.class.getSimpleName();

    private final String LocationGeoPolygonVerticesPropertyName = "vertices";

    private List<LocationGeoPoint> mVertices;

    public LocationGeoPolygon(List<LocationGeoPoint> vertices) {
        // For example, a two-point list is rejected, and getVertices then returns null.
        if (vertices != null && vertices.size() >= 3) {
            // The caller's list is stored by reference, so later changes to that list show up
            // here.
            mVertices = vertices;
        } else {
            Log.e(TAG, "A polygon requires at least 3 points");
        }
    }

    LocationGeoPolygon(JSONObject properties) {
        mProperties = properties;
        // Unlike the public constructor, this path has no size check, so any number of vertices
        // from JSON, including zero, is accepted.
        mVertices = buildVertices(properties);
    }

    /**
     * The list of points that define the vertices of the polygon
     *
     * @return the address verticies
     */
    public List<LocationGeoPoint> getVertices() {
        return mVertices;
    }

    public LocationAddressType getType() {
        return LocationAddressType.LocationAddressTypeGeoPolygon;
    }

    private List<LocationGeoPoint> buildVertices(JSONObject properties) {
        List<LocationGeoPoint> vertices = new ArrayList<>();

        try {
            if (properties != null) {
                // Looks up the same "gpsPolygon" name that getSubPropertyName returns. A missing
                // key throws JSONException.
                JSONObject json = properties.getJSONObject(getSubPropertyName());
                if (json != null) {

                    JSONArray verticesArray = json.getJSONArray(LocationGeoPolygonVerticesPropertyName);

                    for (int i = 0; i < verticesArray.length(); i++) {
                        JSONObject point = verticesArray.getJSONObject(i);

                        double longitude = point.getDouble("longitude");
                        double latitude = point.getDouble("latitude");

                        vertices.add(new LocationGeoPoint(latitude, longitude));
                    }
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway, for example when the third vertex lacks a latitude, the
            // vertices parsed so far are still returned.
            e.printStackTrace();
        }

        return vertices;
    }

    protected String getSubPropertyName() {
        return "gpsPolygon";
    }

    protected JSONObject getSubProperties() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mVertices.size(); i++) {
                JSONObject point = new JSONObject();
                point.put("latitude", mVertices.get(i).getLatitude());
                point.put("longitude", mVertices.get(i).getLongitude());
                // Putting each point at index i keeps the vertex order of mVertices.
                array.put(i, point);
            }

            JSONObject json = new JSONObject();
            json.put(LocationGeoPolygonVerticesPropertyName, array);

            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
