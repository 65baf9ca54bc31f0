package oracle.cloud.mobile.location;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.rest.RestClientCallback;
import oracle.cloud.mobile.rest.RestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for server-backed location objects. Values are read lazily from the JSON held in
 * mProperties, and subclasses supply the REST resource directory.
 */
public abstract class LocationObject {

    private final String TAG = LocationObject.class.getSimpleName();

    private final String LocationObjectIDPropertyName = "id";                                   // id
    private final String LocationObjectNamePropertyName = "name";                               // name
    private final String LocationObjectDescriptionPropertyName = "description";                 // description
    private final String LocationObjectCreatedByPropertyName = "createdBy";                      // createdBy
    private final String LocationObjectCreatedOnPropertyName = "createdOn";                     // createdOn
    private final String LocationObjectModifiedByPropertyName = "modifiedBy";                   // modifiedBy
    private final String LocationObjectModifiedOnPropertyName = "modifiedOn";                   // modifiedOn
    protected final String LocationObjectAttributesPropertyName = "attributes";                 // attributes

    /**
     * SimpleDateFormat pattern for createdOn and modifiedOn. It expects milliseconds after the
     * seconds and a zone offset at the end; any other shape fails to parse and yields null.
     */
    private final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";                         // date format from server


    protected Location mLocation;                                                               // location object
    protected JSONObject mProperties;                                                           // full standard objects
    protected JSONObject mAttributes;                                                           // retrieve standard object attributes

    /**
     *  internal use only
     */
    private int mID;

    /*
     * Initialize the object
     */
    LocationObject(Location location, JSONObject properties) {
        mLocation = location;
        setProperties(properties);

        // Must run after setProperties, because getPropertyString reads mProperties. The
        // properties must carry a numeric 'id': a missing id gives null here and Integer.parseInt
        // throws NumberFormatException out of the constructor.
        mID = Integer.parseInt(getPropertyString(LocationObjectIDPropertyName));
    }

    /*
     * Unique ID of this object.
     *
     * @return the value of the 'id' property that uniquely identifies this object
     */
    public int getId() {
        return mID;
    }

    /*
     * Get the properties that are available for this object.
     *
     * @return the set of properties that are available for this object
     */
    public JSONObject getProperties() {
        return mProperties;
    }

    /*
     * Object identifier.
     *
     * @return the value of the 'name' property
     */
    public String getName() {
        return getPropertyString(LocationObjectNamePropertyName);
    }

    /*
     * Object description
     *
     * @return object description
     */
    public String getDescription() {
        return getPropertyString(LocationObjectDescriptionPropertyName);
    }

    /*
     * ID of the user who created the object. Can be null.
     *
     * @return the ID of the user who created the object
     */
    public String getCreatedBy() {
        return getPropertyString(LocationObjectCreatedByPropertyName);
    }

    /*
     * ID of the user who modified the object. Can be null.
     *
     * @return the ID of the user who modified the object
     */
    public String getModifiedBy() {
        return getPropertyString(LocationObjectModifiedByPropertyName);
    }

    /*
     * The date and time at which the object was created
     *
     * @return a Date when the object was created
     */
    public Date getCreatedOn() {
        String dateInString = getPropertyString(LocationObjectCreatedOnPropertyName);
        return formatDate(dateInString);
    }

    /*
     * The date and time at which the object was last modified
     *
     * @return a Date when the object was last modified
     */
    public Date getModifiedOn() {
        String dateInString = getPropertyString(LocationObjectModifiedOnPropertyName);
        return formatDate(dateInString);
    }

    /*
     * Get an attribute for a given key
     *
     * @param key - key of the attribute
     *
     * @return attribute with a given key or null if attribute for given key is not available
     */
    public String getAttributeForKey(String key) {
        // A missing key, or a null attributes object, both return null rather than throwing.
        String attribute = null;
        try {
            if (mAttributes != null) {
                attribute = mAttributes.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attribute;
    }

    /*
     * Custom attributes for object
     *
     * @return dictionary of custom attributes for this object
     */
    public Map<String, String> getAttributes() {
        // Always returns a new map, empty when there are no attributes. If one value cannot be
        // read, the loop stops and the entries collected so far are returned.
        Map<String, String> attributes = new HashMap<String, String>();
        try {
            if (mAttributes != null) {
                Iterator<String> iterator = mAttributes.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = mAttributes.getString(key);
                    attributes.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributes;
    }

    /*
     * Asynchronously refresh this object with its latest properties
     *
     * @param callback - Refresh callback that is called on completion
     */
    public void refresh(final LocationObjectFetchCallback callback) {

        if (callback == null) {
            Log.e(TAG, "Callback is Empty!");
            return;
        }

        // Resource path is "<dir>/<id>", for example "places/12" for a LocationPlace with id 12.
        String relativeUrl = getResourceDir() + "/" + mID;
        mLocation.execute(relativeUrl, "GET", null, new RestClientCallback() {

            @Override
            public void requestCompleted(RestResponse response, Exception exception) {
                if (Logger.isHTTTPLogEnabled() && response != null) {
                    Logger.info(TAG, response.getResponseString());
                    Logger.info(TAG, response.getHttpStatus() + "");
                }

                // On success the callback gets no object; the refreshed values are read back from
                // this same instance.
                if (exception != null) {
                    callback.onComplete(null, new ServiceProxyException(exception));
                } else {
                    JSONObject properties = response.getJsonResponse();
                    // Replaces both mProperties and mAttributes, so earlier getters now see the
                    // server's latest values.
                    setProperties(properties);
                    callback.onComplete(null, null);
                }
            }
        });
    }

    /*
     * Setter for properties
     *
     * @param properties - JSON properties
     */
    protected void setProperties(JSONObject properties) {
        // mProperties must be assigned first, because getPropertyJSON reads it to pick out the
        // nested attributes object.
        mProperties = properties;
        mAttributes = getPropertyJSON(LocationObjectAttributesPropertyName);
    }

    /*
     * Implemented in subclass to get the resource directory name
     */
    protected abstract String getResourceDir();

    /*
     * Helper method to retrieve property by key as int
     *
     * @return Specific property value by key as int
     */
    protected int getPropertyInt(String key) {
        // -1 is the "missing or not an int" result. LocationPlace.fetchParent treats -1 as "no
        // parent".
        int value = -1;
        try {
            if (mProperties != null) {
                value = mProperties.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
     * Helper method to retrieve property by key as JSON
     *
     * @return Specific property value by key as JSON
     */
    protected JSONObject getPropertyJSON(String key) {
        JSONObject value = null;
        try {
            if (mProperties != null) {
                value = mProperties.getJSONObject(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
     * Helper method to retrieve property by key as String
     *
     * @return Specific property value by key as String
     */
    protected String getPropertyString(String key) {
        String value = null;
        try {
            if (mProperties != null) {
                // JSONObject.getString also converts non-string values, so a numeric id such as 12
                // comes back as "12".
                value = mProperties.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // a "null" or empty value is returned as null
        if (value != null && (value.equals("null") || value.isEmpty())) {
            return null;
        }

        return value;
    }

    /*
     * Helper method to retrieve property by key as Boolean
     *
     * @return Specific property value by key as Boolean
     */
    protected boolean getPropertyBoolean(String key) {
        // A missing or non-boolean property reads as false.
        boolean value = false;
        try {
            if (mProperties != null) {
                value = mProperties.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
     * Helper method to parse a date
     *
     * @param dateInString - String value of date
     *
     * @return parsed Date or null if it can't be parsed
     */
    private Date formatDate(String dateInString) {
        if (dateInString == null) {
            return null;
        }
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            return format.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * Helper method to run Runnable object in new thread
     *
     * @param runnable - Runnable
     */
    protected void runInNewThread(Runnable runnable) {
        // Used to run callbacks off the caller's thread, so a locally answered request completes
        // asynchronously like a REST one.
        new Thread(runnable).start();
    }
}
