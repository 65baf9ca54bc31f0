package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.location.internal.LocationObjectQueryRestCallback;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.rest.RestClientCallback;
import oracle.cloud.mobile.rest.RestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body POSTed to "<dir>/query". Each setter writes straight into mProperties, and
 * getters read it back.
 */
public abstract class LocationObjectQuery {

    private final String TAG = LocationObjectQuery.class.getSimpleName();

    private final String LocationObjectQueryNameParmName = "name";                     // name
    private final String LocationObjectQueryDescriptionParmName = "description";       // description
    private final String LocationObjectQuerySearchParmName = "search";                 // search
    /**
     * Custom attributes travel under the "properties" key, not "attributes".
     */
    private final String LocationObjectQueryAttributesParmName = "properties";         // properties
    private final String LocationObjectQueryFormatParmName = "format";                 // format
    private final String LocationObjectQueryOrderByParmName = "orderBy";               // orderBy
    private final String LocationObjectQueryOffsetParmName = "offset";                 // offset
    private final String LocationObjectQueryLimitParmName = "limit";                   // limit

    protected Location mLocation;                                                      // location object
    protected JSONObject mProperties;                                                  // query properties JSON

    /*
     * Enum type representing query order information. <br>
     *
     * LocationObjectQueryOrderByOrderTypeAscending ascending order. <br>
     * LocationObjectQueryOrderByOrderTypeDescending descending order
     */
    public enum LocationObjectQueryOrderByOrderType {
        LocationObjectQueryOrderByOrderTypeAscending,
        LocationObjectQueryOrderByOrderTypeDescending
    }

    /*
     * Enum type representing query format information. <br>
     *
     * LocationObjectQueryFormatTypeLong full representation. <br>
     * LocationObjectQueryFormatTypeShort short representation
     */
    public enum LocationObjectQueryFormatType {
        LocationObjectQueryFormatTypeLong,
        LocationObjectQueryFormatTypeShort
    }

    /**
     * internal use only
     */
    protected String orderBy;
    /**
     * Kept apart from the stored 'orderBy' string so that a later order change can rebuild it, for
     * example "name:asc".
     */
    protected LocationObjectQueryOrderByOrderType orderByOrderType = LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending;


    /*
     * Initialize the query
     */
    LocationObjectQuery() {
        mProperties = new JSONObject();
    }

    /*
     * Get query properties
     *
     * @return properties as JSONObject
     *
     */
    public JSONObject getProperties() {
        return mProperties;
    }

    /*
     * Object identifier. <br>
     * Query property: name
     *
     * @return the value of the 'name' property
     *
     */
    public String getName() {
        return getStringProperty(LocationObjectQueryNameParmName);
    }

    /**
     * Object identifier. <br>
     * Query property: name
     *
     * @param name - 'name' property
     *
     */
    public void setName(String name) {
        setProperty(LocationObjectQueryNameParmName, name);
    }

    /*
     * Object description
     *
     * @return the value of 'description' property
     *
     */
    public String getDescription() {
        return getStringProperty(LocationObjectQueryDescriptionParmName);
    }

    /**
     * Object description
     *
     * @param description - description property value
     *
     */
    public void setDescription(String description) {
        setProperty(LocationObjectQueryDescriptionParmName, description);
    }

    /*
     * Search string. <br>
     * Query property: search
     *
     * @return the value of 'search' property
     *
     */
    public String getSearch() {
        return getStringProperty(LocationObjectQuerySearchParmName);
    }

    /**
     * Search string. <br>
     * Query property: search
     *
     * @param search - 'search' property
     *
     */
    public void setSearch(String search) {
        setProperty(LocationObjectQuerySearchParmName, search);
    }

    /*
     * Get Query properties
     *
     * @return Query properties
     */
    public JSONObject getAttributes() {
        if (!mProperties.has(LocationObjectQueryAttributesParmName)) {
            return null;
        }

        try {
            // Returns the live nested object, so setAttribute and removeAttribute change the query
            // in place without writing it back.
            return mProperties.getJSONObject(LocationObjectQueryAttributesParmName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Set Query properties
     *
     * @param properties - JSON query properties
     */
    public void setAttributes(JSONObject properties) {
        setProperty(LocationObjectQueryAttributesParmName, properties);
    }

    /*
     * Set Query Attribute for a given key
     *
     * @param key - Key of attribute
     * @param value - Value of attribute
     */
    public void setAttribute(String key, Object value) {
        JSONObject attributes = getAttributes();
        try {
            // The nested 'properties' object is only created on the first attribute, so an
            // untouched query sends no such key.
            if (attributes == null) {
                attributes = new JSONObject();
                attributes.put(key, value);
                setAttributes(attributes);
            } else {
                attributes.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Remove Query Attribute for a given key
     *
     * @param key - Key of attribute to be removed
     */
    public void removeAttribute(String key) {
        JSONObject attributes = getAttributes();
        if (attributes != null) {
            attributes.remove(key);
        }
    }

    /*
     * Add attributes to Query
     *
     * @param newAttributes - Map of attributes to be added to Query Attributes
     */
    public void addAttributes( Map<String, String> newAttributes) {
        // Goes through setAttribute one key at a time, so existing attributes are kept and
        // same-named keys are overwritten.
        for (String key : newAttributes.keySet()) {
            setAttribute(key, newAttributes.get(key));
        }
    }

    /*
     * Clear query properties
     */
    public void clearAttributes() {
        // Leaves an empty object rather than removing the key, so getAttributes then returns {}
        // and not null.
        setProperty(LocationObjectQueryAttributesParmName, new JSONObject());
    }

    /*
     * Implemented in subclass to get the name of the ID property
     */
    protected abstract String getIDPropertyName();

    /*
     * Get the IDs associated with this query. <br>
     * Query property: id
     *
     * @return the IDs assigned to this query
     */
    public List<Integer> getIDs() {
        List<Integer> ids = new ArrayList<Integer>();

        try {
            // Entries are read until the first non-int one; the IDs read before it are still
            // returned.
            JSONArray jsonArray = getJSONArrayProperty(getIDPropertyName());
            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /*
     * Sets the IDs for this query. <br>
     * Query property: id
     *
     * @param ids - the ids to be used for this query
     */
    public void setIDs(List<Integer> ids) {
        // Clearing first makes this a replace rather than an append.
        clearIDs();
        addIDs(ids);
    }

    /*
     * Add IDs to the query. <br>
     * Query property: id
     *
     * @param ids - IDs to add
     */
    public void addIDs(List<Integer> ids) {
        try {
            // getJSONArrayProperty may return a fresh array, so it has to be put back below for
            // the additions to be stored. Duplicate IDs are kept.
            JSONArray jsonArray = getJSONArrayProperty(getIDPropertyName());
            for (int id : ids) {
                jsonArray.put(id);
            }
            mProperties.put(getIDPropertyName(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Add an id to the query. <br>
     * Query property: id
     *
     * @param id - ID to add
     */
    public void addID(int id) {
        try {
            JSONArray jsonArray = getJSONArrayProperty(getIDPropertyName());
            jsonArray.put(id);
            mProperties.put(getIDPropertyName(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Insert an id in a given position to the query. <br>
     * Query property: id
     *
     * @param id - ID to insert
     * @param index - Position of ID to be inserted
     */
    public void insertID(int id, int index) {
        try {
            JSONArray jsonArray = getJSONArrayProperty(getIDPropertyName());
            // The IDs from index on move one place up to make room for the new one.
            for (int i = jsonArray.length(); i > index; i--) {
                jsonArray.put(i, jsonArray.get(i - 1));
            }
            jsonArray.put(index, id);
            mProperties.put(getIDPropertyName(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Remove an ID from the query. <br>
     * Query property: id
     *
     * @param id - ID to remove
     */
    public void removeID(int id) {
        List<Integer> ids = getIDs();
        // Integer.valueOf selects List.remove(Object), which removes only the first matching ID.
        // Passing the int would call remove(index) instead.
        ids.remove(Integer.valueOf(id));

        JSONArray jsonArray = new JSONArray();
        for (int elem : ids) {
            jsonArray.put(elem);
        }

        try {
            // The key is rewritten even when the list becomes empty, so an empty array is sent
            // rather than no key.
            mProperties.put(getIDPropertyName(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Remove an ID at given index from the query. <br>
     * Query property: id
     *
     * @param index - Index of an ID to be removed
     */
    public void removeIDAtIndex(int index) {
        List<Integer> ids = getIDs();

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            // An out-of-range index matches no position and leaves the IDs unchanged.
            if (i != index) {
                jsonArray.put(ids.get(i));
            }
        }

        try {
            mProperties.put(getIDPropertyName(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Removes IDs from the query. <br>
     * Query property: id
     *
     */
    public void clearIDs() {
        // Removes the key entirely, unlike removeID, which leaves an empty array.
        mProperties.remove(getIDPropertyName());
    }

    /*
     * Determines how the results should be returned. <br>
     * Query property: format
     *
     * @return format type
     */
    public LocationObjectQueryFormatType getFormat() {
        String formatString = getStringProperty(LocationObjectQueryFormatParmName);
        // Only setFormat writes this key, and it writes only "short". So an absent key means long,
        // and any stored value is read as short.
        if (formatString == null) {
            return LocationObjectQueryFormatType.LocationObjectQueryFormatTypeLong;
        } else {
            return LocationObjectQueryFormatType.LocationObjectQueryFormatTypeShort;
        }
    }

    /*
     * Determines how the results should be returned. <br>
     * Query property: format
     *
     * @param format - format of the response
     */
    public void setFormat(LocationObjectQueryFormatType format) {
        if (format == LocationObjectQueryFormatType.LocationObjectQueryFormatTypeShort) {
            setProperty(LocationObjectQueryFormatParmName, "short");
        } else {
            mProperties.remove(LocationObjectQueryFormatParmName);
        }
    }

    /*
     * The ascending or descending order. <br>
     * Query property: orderBy
     *
     * @return query order by order
     */
    public LocationObjectQueryOrderByOrderType getOrderByOrder() {
        String orderByString = getOrderBy();
        if (orderByString == null) {
            return LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending;
        }

        // Expects the "attribute:order" form written by createOrderByString, for example
        // "name:desc" gives the order "desc".
        String[] segs = orderByString.split(":");
        if (segs[1].equals("desc")) {
            return LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeDescending;
        } else {
            return LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending;
        }
    }

    /*
     * The ascending or descending order. <br>
     * Query property: orderBy
     *
     * @param orderByOrder - order by for query
     */
    public void setOrderByOrder(LocationObjectQueryOrderByOrderType orderByOrder) {
        orderByOrderType = orderByOrder;
        // Without an orderBy attribute name there is nothing to rewrite. The order is kept in
        // orderByOrderType for the next createOrderByString.
        if (orderBy != null && !orderBy.isEmpty()) {
            setOrderBy(createOrderByString());
        }
    }

    /*
     * The offset used for pagination. <br>
     * Query property: offset
     *
     * @return query offset
     */
    public int getOffset() {
        // An offset that was never set reads as 0, the first page.
        int value = 0;
        try {
            if (mProperties != null) {
                value = mProperties.getInt(LocationObjectQueryOffsetParmName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The offset used for pagination. <br>
     * Query property: offset
     *
     * @param offset - query offset
     */
    public void setOffset(int offset) {
        setProperty(LocationObjectQueryOffsetParmName, offset);
    }

    /*
     * The limit used for pagination. <br>
     * Query property: limit
     *
     * @return limit number
     */
    public int getLimit() {
        // A limit that was never set reads as 0.
        int value = 0;
        try {
            if (mProperties != null) {
                value = mProperties.getInt(LocationObjectQueryLimitParmName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
     * The limit used for pagination. <br>
     * Query property: limit
     *
     * @param limit - limit number
     */
    public void setLimit(int limit) {
        setProperty(LocationObjectQueryLimitParmName, limit);
    }


    /*
     * Asynchronously execute the query and retrieve the results.
     *
     * @param callback - Execute callback
     */
    public abstract void execute(LocationObjectsQueryCallback callback);

    /*
     * Used internally to create a duplicate of this query
     *
     * @return duplicate query
     */
    abstract LocationObjectQuery copyQuery();


    /*
     * Execute query and retrieve results
     *
     * @param callback
     */
    protected void execute(final LocationObjectQueryRestCallback callback) {
        if (callback == null) {
            Log.e(TAG, "LocationObjectQueryRestCallback is missing");
            return;
        }

        // The base getResourceDir returns "", which would give "/query", so subclasses are
        // expected to override it.
        String url = getResourceDir() + "/query";
        // mProperties itself is handed over as the body, so it carries exactly what the setters
        // wrote.
        mLocation.execute(url, "POST", mProperties, new RestClientCallback() {

            @Override
            public void requestCompleted(RestResponse response, Exception exception) {
                if (Logger.isHTTTPLogEnabled() && response != null) {
                    Logger.info(TAG, response.getResponseString());
                    Logger.info(TAG, response.getHttpStatus() + "");
                }

                if (exception != null) {
                    callback.onComplete(null, new ServiceProxyException(exception));
                } else {
                    callback.onComplete(response.getJsonResponse(), null);
                }
            }
        });
    }

    /*
     * Create order by string in format: name:asc
     *
     * @return string value name:asc
     */
    protected String createOrderByString() {
        // For example orderBy "name" with descending order gives "name:desc".
        String str = orderBy + ":";
        if (orderByOrderType == LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending) {
            str = str + "asc";
        } else {
            str = str + "desc";
        }
        return str;
    }


    protected String getOrderBy() {
        return getStringProperty(LocationObjectQueryOrderByParmName);
    }

    protected String getOrderByAttribute() {
        String orderByString = getOrderBy();
        if (orderByString == null) {
            return null;
        }
        String[] elems = orderByString.split(":");
        // For "name:desc" this returns "name". A string without ':' is returned whole.
        return elems[0];
    }

    protected void setOrderBy(String orderBy) {
        setProperty(LocationObjectQueryOrderByParmName, orderBy);
    }

    protected String getResourceDir() {
        return "";
    }

    // Utility functions

    // These are basically convenience methods that catch the exception so you don't have to deal with it in the more common cases.
    // In case of error, null or invalid values are returned.

    // Set the value associated with 'key' in the mProperties object.
    protected void setProperty(String key, Object value) {
        try {
            mProperties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Remove property with given name
    protected void removeProperty(String key) {
        mProperties.remove(key);
    }

    // Return the String associated with 'key' from the mProperties object.
    protected String getStringProperty(String key) {
        try {
            // A missing key is reported and returns null, not an empty string.
            return mProperties.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Return the int associated with 'key' from the mProperties object.
    protected int getIntProperty(String key) {
        try {
            return mProperties.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 is the "missing or not an int" result.
        return -1;
    }

    // Return the JSONArray associated with 'property_name' from the mProperties object.
    protected JSONArray getJSONArrayProperty(String property_name) {
        try {
            if (!mProperties.has(property_name)) {
                // A new unattached array. Callers that add to it must put it back into
                // mProperties.
                return new JSONArray();
            } else {
                return mProperties.getJSONArray(property_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    protected JSONObject cloneProperties() {
        JSONObject clone = null;
        try {
            // Round-trips through text, so the copy shares no nested arrays or objects with this
            // query. It is null if parsing fails.
            clone = new JSONObject(mProperties.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
