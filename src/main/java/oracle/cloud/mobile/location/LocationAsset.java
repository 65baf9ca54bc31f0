package oracle.cloud.mobile.location;

import org.json.JSONObject;

/**
 * A Location Asset is a LocationDeviceContainer that is resident in the Location Platform Service.
 */
public class LocationAsset extends LocationDeviceContainer {
  LocationAsset(Location location, JSONObject jsonObject) {
    super(location, jsonObject);
  }

  /**
   * This matches the "assets/" path that Location.fetchAsset uses.
   */
  @Override
  protected String getResourceDir() {
    return "assets";
  }
}
