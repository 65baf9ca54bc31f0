package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of query results together with the query that produced it. Paging arithmetic uses the
 * query's offset and the server's count.
 */
public class LocationObjectQueryResult <K extends LocationObjectQuery, V extends LocationObject> {

    private final String TAG = LocationObjectQueryResult.class.getSimpleName();
    private final String LocationObjectQueryResultTotalResultsPropertyName = "totalResults";   // totalResults
    private final String LocationObjectQueryResultCountPropertyName = "count";                 // count
    private final String LocationObjectQueryResultLimitPropertyName = "limit";                 // limit
    private final String LocationObjectQueryResultOffsetPropertyName = "offset";               // offset

    private K query;                                      // query used to retrieve objects
    private List<V> items;                                // array of LocationObject (V extends LocationObject)
    private JSONObject properties;                        // result properties

    /*
     * Initialize the object
     *
     * @param query - source query
     * @param items - list of V items(V extends LocationObject)
     * @param properties - JSON properties
     */
    LocationObjectQueryResult(K query, List<V> items, JSONObject properties) {
        this.query = query;
        this.items = items;
        this.properties = properties;
    }

    /*
     * The original query used to retrieve this result
     *
     * @return source query
     */
    public K getQuery() {
        return query;
    }

    /*
     * List of items returned by the query. The items returned are determined by the query format property.
     *
     * @return list of items of type V (V extends LocationObject)
     */
    public List<V> getItems() {
        return items;
    }

    /*
     * JSON properties of the result.
     *
     * @return result properties
     */
    public JSONObject getProperties() {
        return properties;
    }

    /*
     * Total number of results matched by this query.
     *
     * @return total results
     */
    public int getTotalResults() {
        return getJSONPropertyInt(LocationObjectQueryResultTotalResultsPropertyName);
    }

    /*
     * The number of results returned in this result set.
     *
     * @return count number
     */
    public int getCount() {
        return getJSONPropertyInt(LocationObjectQueryResultCountPropertyName);
    }

    /*
     * The maximum number of results that could have been returned in this result set.
     *
     * @return limit number
     */
    public int getLimit() {
        return getJSONPropertyInt(LocationObjectQueryResultLimitPropertyName);
    }

    /*
     * The offset of this result set.
     *
     * @return offset number
     */
    public int getOffset() {
        return getJSONPropertyInt(LocationObjectQueryResultOffsetPropertyName);
    }

    /*
     * Indicates whether there are more results after this result set.
     *
     * @return whether there are more results
     */
    public boolean hasMore() {
        // Example: offset 20, count 10 and totalResults 35 give 30 < 35, so there is more. Missing
        // count or total read as 0.
        return query.getOffset() + getCount() < getTotalResults();
    }

    /*
     * The next query that can be used for pagination.
     *
     * @return LocationObjectQuery for next page
     */
    public LocationObjectQuery getNextQuery() {
        // Works on a copy, so this result's query keeps its offset.
        LocationObjectQuery nextQuery = query.copyQuery();
        nextQuery.setOffset(query.getOffset() + getCount());
        return nextQuery;
    }

    /*
     * Execute the next query and return results in the callback. The items returned are determined by the query format property.
     *
     * @param callback - page callback
     */
    public void fetchNextPage(LocationObjectsQueryCallback callback) {
        if (callback == null) {
            Log.e(TAG, "Callback is Empty");
            return;
        }

        // Runs the copy that getNextQuery makes, so this result's query keeps its offset.
        getNextQuery().execute(callback);
    }

    /*
     * Convenience method for fetching properties
     *
     * @return property value as int, or 0 if not available
     */
    private int getJSONPropertyInt(String key) {
        // Missing or non-int values read as 0, not -1 as in LocationObject.
        int value = 0;
        try {
            if (properties != null) {
                value = properties.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }
}
