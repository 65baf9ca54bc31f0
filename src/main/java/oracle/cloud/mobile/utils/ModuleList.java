package oracle.cloud.mobile.utils;

/**
 * The tracking header that tells the backend which SDK module sent a request.
 */
public class ModuleList {

    private static final String TRACK_HEADER_KEY = "Mobile-Client-Module";

    /**
     * @return the name of the tracking header
     */
    public static String getKey() {
        return TRACK_HEADER_KEY;
    }

    /**
     * @param moduleName the module that sends the request, for example "Location"
     * @return the tracking header's value, for example "Android/Location"
     */
    public static String getTrackHeaderValue(String moduleName) {
        return "Android/" + moduleName;
    }
}
