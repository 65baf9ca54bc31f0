package oracle.cloud.mobile.location;

import org.json.JSONObject;

/**
 * Represents an AltBeacon compliant device in the Location Platform Service.
 */
public class LocationAltBeacon extends LocationBeacon {
    /**
     * This key is the one createBeacon checks to choose LocationAltBeacon.
     */
    private final String LocationAltBeaconPropertyName="altBeacon";
    private final String LocationAltBeaconID1PropertyName = "id1";
    private final String LocationAltBeaconID2PropertyName = "id2";
    private final String LocationAltBeaconID3PropertyName = "id3";
    /**
     * Query parameter names carry an "altBeacon_" prefix, unlike the JSON field names above, and
     * are used only on device queries.
     */
    private final String LocationAltBeaconDeviceQueryID1PropertyName = "altBeacon_id1";
    private final String LocationAltBeaconDeviceQueryID2PropertyName = "altBeacon_id2";
    private final String LocationAltBeaconDeviceQueryID3PropertyName = "altBeacon_id3";

    private String mID1;
    private int mID2;
    private int mID3;

    /**
     * Creates a new AltBeacon instance
     *
     * @param id1 The ID1 assigned to this beacon
     * @param id2 The ID2 assigned to this beacon
     * @param id3 The ID3 assigned to this beacon
     */
    public LocationAltBeacon( String id1, int id2, int id3) {
        mID1 = id1;
        mID2 = id2;
        mID3 = id3;
    }

    /**
     * id2 and id3 go through Integer.parseInt, so a missing value or a JSON null (read as null)
     * throws NumberFormatException out of this constructor.
     */
    LocationAltBeacon(JSONObject jsonObject) {
        mProperties=jsonObject;
        mID1 = getProperty(LocationAltBeaconID1PropertyName);
        mID2 = Integer.parseInt(getProperty(LocationAltBeaconID2PropertyName));
        mID3 = Integer.parseInt(getProperty(LocationAltBeaconID3PropertyName));
    }

    /**
     * Access the ID1 for this beacon
     *
     * @return The ID1 for this beacon
     */
    public String getID1() {
        return mID1;
    }

    /**
     * Access the ID2 for this beacon
     *
     * @return The ID2 for this beacon
     */
    public int getID2() {
        return mID2;
    }

    /**
     * Access the ID3 for this beacon
     *
     * @return The ID3 for this beacon
     */
    public int getID3() {
        return mID3;
    }

    /**
     * Gets the type of this instance
     *
     * @return the type of this instance
     */
    @Override
    public LocationBeaconType getType() {
        return LocationBeaconType.LocationBeaconTypeAltBeacon;
    }

    /**
     * This removes exactly the three keys that setPropertiesOnQuery may add.
     */
    @Override
    void removeFromQueryProperties(LocationDeviceQuery query) {
        query.removeProperty(LocationAltBeaconDeviceQueryID1PropertyName);
        query.removeProperty(LocationAltBeaconDeviceQueryID2PropertyName);
        query.removeProperty(LocationAltBeaconDeviceQueryID3PropertyName);

    }

    @Override
    void setPropertiesOnQuery(LocationDeviceQuery query) {
        // ID1 is optional and left off the query when null. ID2 and ID3 are always sent; for
        // example, 0 is sent as "0".
        if (mID1 != null) {
            query.setProperty(LocationAltBeaconDeviceQueryID1PropertyName, mID1);
        }

        query.setProperty(LocationAltBeaconDeviceQueryID2PropertyName, Integer.toString(mID2));
        query.setProperty(LocationAltBeaconDeviceQueryID3PropertyName, Integer.toString(mID3));
    }

    @Override
    protected String getSubPropertiesName() {
        return LocationAltBeaconPropertyName;
    }

}
