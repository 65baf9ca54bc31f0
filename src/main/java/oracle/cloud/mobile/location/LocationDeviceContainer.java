package oracle.cloud.mobile.location;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.exception.ServiceProxyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location Device Containers are container objects that can hold devices. LocationDeviceContainers
 * are only instantiated within the SDK, and therefore is not directly constructed by the customer.
 * LocationDeviceContainers are generally returned from method calls like LocationDevice.
 * getDeviceContainer(). The getLabel() method gives more information about the DeviceContainer.
 */
public abstract class LocationDeviceContainer extends LocationObject {
    private final String TAG = LocationDeviceContainer.class.getSimpleName();
    private final String LocationDeviceContainerLabelPropertyName = "label";
    private final String LocationDeviceContainerDevicesPropertyName = "devices";

    /**
     * This flag decides whether fetchDevices refreshes before answering. Only LocationDevice sets
     * it, for nested containers.
     */
    private boolean isEmbeded = false;
    /**
     * This list is filled in the constructor, and again after an embedded container's refresh. An
     * empty list, not null, means there are no devices.
     */
    private List<LocationObject> devices = new ArrayList<LocationObject>();

    LocationDeviceContainer(Location location, JSONObject jsonObject) {
        super(location, jsonObject);
        // This call must be made here rather than from code the super constructor runs, because
        // field initializers such as devices run only after super returns.
        buildDevices();
    }

    /**
     * Accesses the label assigned to this device container
     *
     * @return The label assigned to this device container
     */
    public String getLabel() {
        return getPropertyString(LocationDeviceContainerLabelPropertyName);
    }

    /**
     * Asynchronously fetches all Devices alive in this container and assigned to it. If the service
     * operation is successful, the result is returned in the Callback object's onCompletion method.
     * If an error occurs, error information is returned in the ServiceProxyException object passed
     * to the onCompletion method
     *
     * @param callback The callback for this fetch operation
     */
    public void fetchDevices(final LocationObjectsFetchCallback callback) {
        if (callback == null) {
            Log.e(TAG, "callback is empty");
            return;
        }
        // Refresh errors pass through with a null list. On success, the list is rebuilt from the
        // refreshed devices and returned.
        if (isEmbeded) {
            refresh(new LocationObjectFetchCallback() {
                @Override
                public void onComplete(LocationObject locationObject, ServiceProxyException exception) {
                    if (exception != null) {
                        callback.onComplete(null, exception);
                    } else {
                        buildDevices();
                        callback.onComplete(getDevices(), null);
                    }
                }
            });
        } else {
            // The result is delivered from a new thread, so the callback never runs synchronously
            // inside this call.
            runInNewThread(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(getDevices(), null);
                }
            });
        }
    }

    /** package */
    void setEmbeded() {
        isEmbeded = true;
    }

    private void buildDevices() {
        devices.clear();
        try {
            // A missing "devices" key leaves the list empty.
            if (mProperties == null || !mProperties.has(LocationDeviceContainerDevicesPropertyName)) {
                return;
            }
            JSONArray jsonArray = mProperties.getJSONArray(LocationDeviceContainerDevicesPropertyName);
            if (jsonArray == null) {
                return;
            }
            // One malformed entry ends the loop. Devices before it are kept, and later ones are
            // dropped.
            for (int i = 0; i < jsonArray.length(); i++) {
                devices.add(new LocationDevice(mLocation, jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** package */
    List<LocationObject> getDevices() {
        // This returns the internal list itself, not a copy.
        return devices;
    }
}
