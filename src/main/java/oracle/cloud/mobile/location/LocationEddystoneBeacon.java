/*
 * Holds an Eddystone beacon as namespace, instance and URL strings and moves these values between
 * two JSON shapes. The package-private constructor reads them from nested properties (eddystone →
 * eddystoneUid → namespace and instance, eddystone → eddystoneUrl → url) through getProperty.
 * setPropertiesOnQuery and removeFromQueryProperties write or clear flat eddystone_* filters on a
 * LocationDeviceQuery. LocationDeviceQuery.setBeacon calls remove on the old beacon before set on
 * the new one, so both methods must use the same three keys.
 */
package oracle.cloud.mobile.location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEddystoneBeacon extends LocationBeacon {

    /**
     * Top-level key of the nested beacon properties; getProperty always descends from here first.
     */
    private final String LocationEddystoneBeaconPropertyName = "eddystone";

    /**
     * The UID group holds both namespace and instance, while the URL lives in its own group.
     */
    private final String LocationEddystoneBeaconUIDPropertyName = "eddystoneUid";
    private final String LocationEddystoneBeaconUIDNamespacePropertyName = "namespace";
    private final String LocationEddystoneBeaconUIDInstancePropertyName = "instance";

    private final String LocationEddystoneBeaconURLPropertyName = "eddystoneUrl";
    private final String LocationEddystoneBeaconURLURLPropertyName = "url";

    /**
     * Flat filter keys written onto a device query; they differ from the nested property names
     * above.
     */
    private final String LocationEddystoneBeaconDeviceQueryNamespacePropertyName = "eddystone_namespace";
    private final String LocationEddystoneBeaconDeviceQueryInstancePropertyName = "eddystone_instance";
    private final String LocationEddystoneBeaconDeviceQueryURLPropertyName = "eddystone_url";

    private String mNamespace;
    private String mInstance;
    private String mUrl;

    /**
     * This constructor leaves mProperties untouched, so only the three fields carry values. Any
     * field may be null; null fields are skipped when filtering.
     */
    public LocationEddystoneBeacon(String namespace, String instance, String url) {
        mNamespace = namespace;
        mInstance = instance;
        mUrl = url;

    }

    /**
     * Each field is looked up on its own. For example, properties with an eddystoneUid group but
     * no eddystoneUrl group give namespace and instance, with a null url.
     */
    LocationEddystoneBeacon(JSONObject properties) {
        mProperties = properties;
        mNamespace = getProperty(LocationEddystoneBeaconUIDPropertyName, LocationEddystoneBeaconUIDNamespacePropertyName);
        mInstance = getProperty(LocationEddystoneBeaconUIDPropertyName, LocationEddystoneBeaconUIDInstancePropertyName);
        mUrl = getProperty(LocationEddystoneBeaconURLPropertyName, LocationEddystoneBeaconURLURLPropertyName);
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getInstance() {
        return mInstance;
    }

    public String getUrl() {
        return mUrl;
    }

    public LocationBeacon.LocationBeaconType getType() {
        return LocationBeaconType.LocationBeaconTypeEddystoneBeacon;
    }

    protected String getSubPropertiesName() {
        return LocationEddystoneBeaconPropertyName;
    }

    /**
     * All three keys are removed whichever were set, so this undoes any subset that
     * setPropertiesOnQuery wrote.
     */
    void removeFromQueryProperties(LocationDeviceQuery query)
    {
        query.removeProperty(LocationEddystoneBeaconDeviceQueryNamespacePropertyName);
        query.removeProperty(LocationEddystoneBeaconDeviceQueryInstancePropertyName);
        query.removeProperty(LocationEddystoneBeaconDeviceQueryURLPropertyName);
    }

    void setPropertiesOnQuery(LocationDeviceQuery query)
    {
        // Null fields add no filter. For example, a beacon with only a namespace adds just
        // eddystone_namespace.
        if (mNamespace != null) {
            query.setProperty(LocationEddystoneBeaconDeviceQueryNamespacePropertyName, mNamespace);
        }

        if (mInstance != null) {
            query.setProperty(LocationEddystoneBeaconDeviceQueryInstancePropertyName, mInstance);
        }

        if (mUrl != null) {
            query.setProperty(LocationEddystoneBeaconDeviceQueryURLPropertyName, mUrl);
        }
    }

    /**
     * The value is read from mProperties.eddystone.<groupName>.<propertyName>. org.json
     * getJSONObject and getString throw when a level is missing, so any missing step lands in the
     * catch and this method returns null.
     */
    private String getProperty(String groupName, String propertyName) {
        String value = null;
        try {
            if (mProperties != null) {
                JSONObject bJSON = mProperties.getJSONObject(LocationEddystoneBeaconPropertyName);
                if (bJSON != null) {
                    JSONObject json = bJSON.getJSONObject(groupName);
                    if (json != null) {
                        value = json.getString(propertyName);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is not rethrown, so the constructor carries on and stores null for
            // that field.
            e.printStackTrace();
        }

        return value;
    }
}
