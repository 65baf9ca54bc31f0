package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.location.internal.LocationObjectQueryRestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A query to retrieve a list of devices
 */
public class LocationDeviceQuery extends LocationObjectQuery {

    private final String TAG = LocationDeviceQuery.class.getSimpleName();

    private final String LocationDeviceQueryIDsParmName = "listOfDevices";
    private final String LocationDeviceQueryProtocolParmName = "protocol";
    private final String LocationDeviceQueryAssetIDParmName = "associatedAssetId";

    /**
     * The current beacon is kept so its query keys can be removed when it is replaced or cleared.
     */
    private LocationBeacon mBeacon;

    /**
     * An enum type for the different protocols of beacons.
     */
    public enum LocationDeviceQueryProtocolType {
        LocationDeviceQueryProtocolTypeNone, LocationDeviceQueryProtocolTypeAltBeacon, LocationDeviceQueryProtocolTypeEddystoneBeacon, LocationDeviceQueryProtocolTypeIBeacon
    }

    /**
     * An enum type that identifies the attribute to order the query by.
     */
    public enum LocationDeviceQueryOrderByAttributeType {
        LocationDeviceQueryOrderByAttributeTypeNone, LocationDeviceQueryOrderByAttributeTypeName, LocationDeviceQueryOrderByAttributeTypeProtocol, LocationDeviceQueryOrderByAttributeTypeCreatedOn, LocationDeviceQueryOrderByAttributeTypeModifiedOn
    }

    /**
     * Create a device query
     */
    LocationDeviceQuery(Location location) {
        super();
        mLocation = location;
    }

    /**
     * Create a device query with a query properties object
     *
     * @param location       the location context
     * @param queryProperies the query properties
     */
    LocationDeviceQuery(Location location, JSONObject queryProperies) {
        // The given properties object becomes this query's properties directly; copyQuery builds
        // its copy from cloneProperties().
        super();
        mLocation = location;
        mProperties = queryProperies;
    }

    /**
     * The protocol type of the devices to query on
     *
     * @return the device protocol type on the query
     */
    public LocationDeviceQueryProtocolType getProtocol() {
        // An absent protocol or an unrecognised string both read back as None.
        String protocol = getStringProperty(LocationDeviceQueryProtocolParmName);
        if (protocol == null) {
            return LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeNone;

        } else if (protocol.equals("altBeacon")) {
            return LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeAltBeacon;

        } else if (protocol.equals("iBeacon")) {
            return LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeIBeacon;

        } else if (protocol.equals("eddystone")) {
            return LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeEddystoneBeacon;

        }
        return LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeNone;
    }

    /**
     * Set the protocol type of the devices to query on
     *
     * @param protocol the device protocol type on the query
     */
    public void setProtocol(LocationDeviceQueryProtocolType protocol) {
        // Null and None both store a null protocol. The strings written here must match the ones
        // getProtocol compares.
        if (protocol != null) {
            if (protocol == LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeAltBeacon) {
                setProperty(LocationDeviceQueryProtocolParmName, "altBeacon");
            } else if (protocol == LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeIBeacon) {
                setProperty(LocationDeviceQueryProtocolParmName, "iBeacon");
            } else if (protocol == LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeEddystoneBeacon) {
                setProperty(LocationDeviceQueryProtocolParmName, "eddystone");
            } else {
                setProperty(LocationDeviceQueryProtocolParmName, null);
            }
        } else {
            setProperty(LocationDeviceQueryProtocolParmName, null);
        }
    }

    /**
     * The associated asset ID to query on, only devices that are assigned to this asset
     * will be returned.
     * @return the associated asset ID to query on
     */
    public int getAssetID() {
        return getIntProperty(LocationDeviceQueryAssetIDParmName);
    }

    /**
     * Set the associated asset ID to query on, only device that are assigned to this asset
     * will be returned.
     * @param assetID the associated asset ID to query on
     */
    public void setAssetID(int assetID) {
        setProperty(LocationDeviceQueryAssetIDParmName, assetID);
    }

    /**
     * Set the associated asset ID to query on, only device that are assigned to this asset
     * will be returned.
     * @param asset the asset whose ID to query on
     */
    public void setAsset(LocationAsset asset) {
        // A null asset leaves any asset ID already set unchanged.
        if (asset != null) {
            setAssetID(asset.getId());
        }
    }

    /**
     * The beacon to query on, only devices with the attributes specified in the beacon will be returned.
     * @return the beacon or null if not specified
     */
    public LocationBeacon getBeacon() {
        return mBeacon;
    }

    /**
     * Set the beacon to query on, only devices with the attributes specified in the beacon will be returned.
     * @param beacon the beacon to query on
     */
    public void setBeacon(LocationBeacon beacon) {

        // The old beacon removes its keys before the new one adds its own. Without this, keys such
        // as iBeacon_major from a previous beacon would linger and still filter results, for
        // example after switching to an Eddystone beacon. Passing null just clears them.
        if (mBeacon != null) {
            mBeacon.removeFromQueryProperties(this);
        }
        mBeacon = beacon;
        if (mBeacon != null) {
            mBeacon.setPropertiesOnQuery(this);
        }
    }

    /**
     * Set the attribute to order the query by.
     *
     * @param orderByAttribute the attribute
     */
    public void setOrderByAttributeType(LocationDeviceQueryOrderByAttributeType orderByAttribute) {
        // The orderBy field is set first, and setOrderBy runs only for a non-empty attribute, so
        // None empties orderBy without calling setOrderBy.
        setOrderByAttributeString(orderByAttribute);
        if (orderBy != null && !orderBy.isEmpty()) {
            setOrderBy(createOrderByString());
        }
    }

    /**
     * The attribute to order the query by.
     *
     * @return the attribute type to order by
     */
    public LocationDeviceQuery.LocationDeviceQueryOrderByAttributeType getOrderByAttributeType() {
        // Null, empty and unrecognised attribute strings all map to None.
        String orderByAttribute = getOrderByAttribute();

        if (orderByAttribute == null || orderByAttribute.isEmpty()) {
            return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeNone;
        }

        if (orderByAttribute.equals("name")) {
            return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeName;

        } else if (orderByAttribute.equals("protocol")) {
            return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeProtocol;

        } else if (orderByAttribute.equals("createdOn")) {
            return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeCreatedOn;

        } else if (orderByAttribute.equals("modifiedOn")) {
            return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeModifiedOn;
        }

        return LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeNone;
    }

    /**
     * Converts the enum orderByAttribute to string and sets the orderBy field
     *
     * @param attribute The attribute
     */
    private void setOrderByAttributeString(LocationDeviceQueryOrderByAttributeType attribute) {

        // These strings must match the ones compared in getOrderByAttributeType.
        if (attribute == LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeNone) {
            orderBy = "";

        } else if (attribute == LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeName) {
            orderBy = "name";

        } else if (attribute == LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeProtocol) {
            orderBy = "protocol";

        } else if (attribute == LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeCreatedOn) {
            orderBy = "createdOn";

        } else if (attribute == LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeModifiedOn) {
            orderBy = "modifiedOn";
        } else {
            orderBy = "";
        }
    }

    @Override
    public void execute(final LocationObjectsQueryCallback callback)
    {
        // Without a callback the query is not run at all; the problem is only logged.
        if (callback == null) {
            Log.e(TAG, "LocationObjectQueryCallback is NULL");
            return;
        }

        // This adapter turns the raw REST response into a typed result of LocationDevice objects
        // for the caller's callback.
        LocationObjectQueryRestCallback qryCallback = new LocationObjectQueryRestCallback() {
            @Override
            public void onComplete(JSONObject responseBody, ServiceProxyException e)
            {
                LocationObjectQueryResult<LocationDeviceQuery, LocationDevice> results = null;

                // With an error, the callback gets null results and that error. With no error and
                // no body, it gets null and null.
                if (e == null) {
                    if (responseBody != null) {
                        try {
                            Log.d(TAG, "success in device query");
                            // getJSONArray throws if "items" is missing or is not an array. The
                            // catch below reports that as a ServiceProxyException.
                            JSONArray json = responseBody.getJSONArray("items");
                            results = new LocationObjectQueryResult<LocationDeviceQuery, LocationDevice>(getQuery(), buildItems(json), responseBody);

                        } catch (Exception ex) {
                            // There was an error building the result
                            callback.onComplete(null, new ServiceProxyException(ex));
                            // Returning here makes sure the caller's callback runs exactly once.
                            return;
                        }
                    }
                }
                callback.onComplete(results, e);
            }
        };
        // This runs the overload that takes a LocationObjectQueryRestCallback.
        execute(qryCallback);
    }

    @Override
    protected String getResourceDir() {
        // This is the resource name this query targets.
        return "devices";
    }

    @Override
    protected String getIDPropertyName() {
        return LocationDeviceQueryIDsParmName;
    }

    /**
     * Items keep the array order. One malformed element throws and fails the whole result, so a
     * partial list is never returned.
     */
    private List<LocationDevice> buildItems(JSONArray json) throws Exception {
        List<LocationDevice> items = new ArrayList<LocationDevice>();

        for (int i = 0; i < json.length(); i++) {
            items.add(buildItem(json.getJSONObject(i)));
        }

        return items;
    }

    private LocationDevice buildItem(JSONObject json) {
        return new LocationDevice(mLocation, json);
    }

    /**
     * Inside the anonymous callback `this` is the callback itself, so this method supplies the
     * query object instead.
     */
    private LocationDeviceQuery getQuery() {
        return this;
    }

    @Override
    LocationObjectQuery copyQuery() {
        // The copy shares the location but gets cloneProperties() instead of this query's
        // properties object.
        return new LocationDeviceQuery(mLocation, cloneProperties());
    }
}
