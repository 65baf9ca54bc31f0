package oracle.cloud.mobile.rest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status and body of a REST response.
 */
public class RestResponse {

    private final int mHttpStatus;
    private final String mResponseString;

    RestResponse(int httpStatus, String responseString) {
        mHttpStatus = httpStatus;
        mResponseString = responseString;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public String getResponseString() {
        return mResponseString;
    }

    /**
     * @return the body as a JSON object, or null when it is not one
     */
    public JSONObject getJsonResponse() {
        try {
            return new JSONObject(mResponseString);
        } catch (JSONException e) {
            return null;
        }
    }
}
