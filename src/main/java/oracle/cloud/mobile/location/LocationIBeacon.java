/*
 * An iBeacon identified by uuid, major and minor strings, which are either given directly or read
 * from a properties object, and turned into device query filters. setPropertiesOnQuery writes the
 * non-null values under flat iBeacon_* keys, and removeFromQueryProperties clears all three. This
 * lets LocationDeviceQuery.setBeacon swap beacons by removing the old beacon's keys before setting
 * the new one's.
 */
package oracle.cloud.mobile.location;

import org.json.JSONObject;

public class LocationIBeacon extends LocationBeacon {

    private final String LocationIBeaconPropertyName = "iBeacon";

    private final String LocationIBeaconUUIDPropertyName = "uuid";
    private final String LocationIBeaconMajorPropertyName = "major";
    private final String LocationIBeaconMinorPropertyName = "minor";

    /**
     * Flat filter keys; remove and set must use the same names, or a replaced beacon leaves stale
     * filters behind.
     */
    private final String LocationIBeaconDeviceQueryUUIDPropertyName = "iBeacon_uuid";
    private final String LocationIBeaconDeviceQueryMajorPropertyName = "iBeacon_major";
    private final String LocationIBeaconDeviceQueryMinorPropertyName = "iBeacon_minor";

    private String uuid;
    private String major;
    private String minor;

    public LocationIBeacon(String uuid, String major, String minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;

    }

    /**
     * Each value is fetched with the inherited single-argument getProperty, unlike the nested
     * two-level lookup in the Eddystone class.
     */
    LocationIBeacon(JSONObject properties) {
        mProperties = properties;
        uuid = getProperty(LocationIBeaconUUIDPropertyName);
        major = getProperty(LocationIBeaconMajorPropertyName);
        minor = getProperty(LocationIBeaconMinorPropertyName);
    }

    public String getUUId() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public LocationBeacon.LocationBeaconType getType() {
        return LocationBeaconType.LocationBeaconTypeIBeacon;
    }

    void removeFromQueryProperties(LocationDeviceQuery query)
    {
        // All three keys are removed unconditionally, which covers whichever subset was set.
        query.removeProperty(LocationIBeaconDeviceQueryUUIDPropertyName);
        query.removeProperty(LocationIBeaconDeviceQueryMajorPropertyName);
        query.removeProperty(LocationIBeaconDeviceQueryMinorPropertyName);
    }

    void setPropertiesOnQuery(LocationDeviceQuery query)
    {
        // Null values add no filter. For example, a beacon with uuid and major but a null minor
        // filters only on those two values.
        if (uuid != null) {
            query.setProperty(LocationIBeaconDeviceQueryUUIDPropertyName, uuid);
        }

        if (major != null) {
            query.setProperty(LocationIBeaconDeviceQueryMajorPropertyName, major);
        }

        if (minor != null) {
            query.setProperty(LocationIBeaconDeviceQueryMinorPropertyName, minor);
        }
    }

    protected String getSubPropertiesName() {
        return LocationIBeaconPropertyName;
    }
}
