package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place that also holds devices. Its place hierarchy is fetched through a descendants query on
 * its own id.
 */
public class LocationPlace extends LocationDeviceContainer {

    private final String TAG = LocationPlace.class.getSimpleName();

    private final String LocationPlaceAddressPropertyName = "address";                // address
    private final String LocationPlaceParentIDPropertyName = "parentPlace";           // parent place id
    private final String LocationPlaceHasChildrenPropertyName = "hasChildren";        // hasChildren
    private final String LocationPlaceChildrenPropertyName = "children";              // array for children places

    /**
     * Filled only by fetchChildren, on this place or an ancestor. addHierarchy walks this cached
     * list.
     */
    private List<LocationPlace> mChildren = new ArrayList<LocationPlace>();           // array of children places

    LocationPlace(Location location, JSONObject properties) { super(location, properties); }

    /*
     * The address of the place
     *
     * @return an address as LocationAddress instance or null if address is not present
     */
    public LocationAddress getAddress() {
        LocationAddress address = null;
        try {
            if (mProperties != null) {
                // A missing or non-object address makes getJSONObject throw. That is caught here
                // and the method returns null.
                JSONObject addressJSON = mProperties.getJSONObject(LocationPlaceAddressPropertyName);
                if (addressJSON != null) {
                    address = LocationAddress.createAddress(addressJSON);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /*
     * true if the place has child places
     *
     * @return shows if the place has child places
     */
    public boolean hasChildren() {
        return getPropertyBoolean(LocationPlaceHasChildrenPropertyName);
    }

    /*
     *  Asynchronously fetch all devices associated with this place (includes any devices associated with child places).
     *
     * @param callback - The completion callback that's called when devices are fetched
     */
    public void fetchAllDevices(final LocationObjectsFetchCallback callback) {

        if (callback == null) {
            Log.e(TAG, "Callback is empty");
            return;
        }

        fetchHierarchy(new LocationObjectsFetchCallback() {
            @Override
            public void onComplete(List<LocationObject> placeObjectsList, ServiceProxyException exception) {
                if (exception != null) {
                    callback.onComplete(null, exception);
                } else {
                    List<LocationObject> devices = new ArrayList<LocationObject>();
                    for (LocationObject object: placeObjectsList) {
                        // The cast requires every hierarchy item to be a LocationPlace, which
                        // holds for the place query used by fetchHierarchy.
                        LocationPlace place = (LocationPlace) object;
                        // The hierarchy includes this place, so its own devices are collected
                        // along with those of the other places.
                        devices.addAll(place.getDevices());
                    }

                    callback.onComplete(devices, null);
                }

            }
        });
    }

    /*
     * Asynchronously retrieve this place's parent or null.
     *
     * @param callback - The completion callback that's called when parent is fetched
     */
    public void fetchParent(LocationObjectFetchCallback callback) {
        if (callback == null) {
            Log.e(TAG, "Callback is empty");
            return;
        }

        int parentID = getPropertyInt(LocationPlaceParentIDPropertyName);
        // -1 means 'parentPlace' is missing or not an int. The callback still fires on another
        // thread, matching the asynchronous success path.
        if (parentID == -1) {
            // if -1 parent does not exist so callback should return null
            runInNewThread(new Runnable() {
                public void run() {
                    callback.onComplete(null, null);
                }
            });
        } else {
            mLocation.fetchPlace(parentID, callback);
        }
    }

    /*
     * Asynchronously retrieve this place's children.
     *
     * @param callback - The completion callback that's called when children are fetched
     */
    public void fetchChildren(final LocationObjectsFetchCallback callback) {

        if (callback == null) {
            Log.e(TAG, "Callback is empty");
            return;
        }

        LocationPlaceQuery query = buildDescendantsQuery();
        query.execute(new LocationObjectsQueryCallback() {
            @Override
            public void onComplete(LocationObjectQueryResult queryResult, ServiceProxyException exception) {
                if (exception != null) {
                    callback.onComplete(null, exception);
                } else {
                    // The query answers all descendants. Each is cached under its parent, so that
                    // later addHierarchy calls can walk the tree without another request, and the
                    // direct children are returned.
                    List<LocationPlace> places = new ArrayList<LocationPlace>(queryResult.getItems());
                    mChildren = new ArrayList<LocationPlace>();
                    for (LocationPlace place : places) {
                        int parentID = place.getPropertyInt(LocationPlaceParentIDPropertyName);
                        if (parentID == getId()) {
                            mChildren.add(place);
                        }
                        for (LocationPlace parent : places) {
                            if (parent.getId() == parentID) {
                                parent.mChildren.add(place);
                            }
                        }
                    }
                    callback.onComplete(new ArrayList<LocationObject>(mChildren), null);
                }
            }
        });
    }

    /*
     * Asynchronously retrieve the descendants query results together with this place.
     *
     * @param callback - The completion callback that's called when LocationObject is fetched
     */
    public void fetchHierarchy(final LocationObjectsFetchCallback callback) {

        if (callback == null) {
            Log.e(TAG, "Callback is empty");
            return;
        }

        LocationPlaceQuery query = buildDescendantsQuery();
        query.execute(new LocationObjectsQueryCallback() {
            @Override
            public void onComplete(LocationObjectQueryResult queryResult, ServiceProxyException exception) {
                if (exception != null) {
                    callback.onComplete(null, exception);
                } else {
                    List<LocationObject> list = queryResult.getItems();
                    // getSelf is used because `this` inside the anonymous callback is the
                    // callback, not the place. The place is appended after the query results.
                    list.add(getSelf());
                    callback.onComplete(list, exception);
                }
            }
        });
    }

    /*
     * Asynchronously retrieve this place's descendants.
     *
     * @param callback - The completion callback that's called when descendants are fetched
     */
    public void fetchDescendants(final LocationObjectsFetchCallback callback) {

        if (callback == null) {
            Log.e(TAG, "Callback is empty");
            return;
        }

        fetchChildren(new LocationObjectsFetchCallback() {
            @Override
            public void onComplete(List<LocationObject> placeObjectsList, ServiceProxyException exception) {
                if (exception != null) {
                    callback.onComplete(null, exception);
                } else {
                    List<LocationObject> list = new ArrayList<LocationObject>();
                    // The list starts with this place, followed depth-first by each cached child
                    // and that child's own cached children.
                    addHierarchy(list);
                    callback.onComplete(list, null);
                }
            }
        });
    }

    /*
     * Helper method for result processing
     *
     * @param places - list of LocationObject places
     */
    void addHierarchy(List<LocationObject> places) {

        // Adds the parent before its children, which gives preorder.
        places.add(this);
        for (LocationPlace childPlace : mChildren) {
            childPlace.addHierarchy(places);
        }
    }

    /*
     * Builds a query for the descendants of this place
     *
     * @return descendants query
     */
    private LocationPlaceQuery buildDescendantsQuery() {
        LocationPlaceQuery query = mLocation.buildPlaceQuery();
        // The query is keyed on this place's id with descendants set, so it asks for places below
        // this one.
        query.addID(getId());
        query.setDescendants(true);
        return query;
    }

    /*
     * Place resource string
     *
     * @return resource string
     */
    @Override
    protected String getResourceDir() {
        return "places";
    }

    private LocationPlace getSelf() {
        return this;
    }
}
