/*
 * Bridges each callback-style Location call into a CompletableFuture through finish, then blocks
 * on that future for up to ten seconds before the next call starts, so the three requests run
 * strictly one after another. The place fetch, the asset query and the beacon lookup all go
 * through one MobileBackend. Its base URL and backend ID come from the locally started service.
 * The service is stopped in the finally block whether a call succeeds, fails or times out.
 */
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import locationservice.LocationServiceStub;
import oracle.cloud.mobile.config.IConfig;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.location.Location;
import oracle.cloud.mobile.location.LocationAssetQuery;
import oracle.cloud.mobile.location.LocationDevice;
import oracle.cloud.mobile.location.LocationDeviceContainerQuery;
import oracle.cloud.mobile.location.LocationIBeacon;
import oracle.cloud.mobile.location.LocationObject;
import oracle.cloud.mobile.location.LocationObjectQuery;
import oracle.cloud.mobile.location.LocationObjectQueryResult;
import oracle.cloud.mobile.location.LocationPlace;
import oracle.cloud.mobile.mobilebackend.MobileBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example app: it starts the Location Platform Service stand-in on stubs/location-data.json,
 * makes a MobileBackend from settings pointing at it, gets Location from it, and prints what a
 * place fetch, an asset query and a beacon lookup bring back. It runs under Robolectric for
 * android.util.Log: mvn -q test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void run() throws Exception {
        // Port 0 is passed here and the base URL is later read back through stub.getUrl(), so the
        // config follows wherever the service actually listens instead of assuming a fixed port.
        final LocationServiceStub stub = new LocationServiceStub("stubs/location-data.json", 0, LocationServiceStub.DEFAULT_BACKEND_ID);
        try {
            // The backend ID returned here must match the one the service was started with.
            // LocationRulesTest shows a mismatched ID coming back as a 401 error.
            MobileBackend backend = new MobileBackend(new IConfig() {
                public String getBaseUrl() {
                    return stub.getUrl();
                }

                public String getMobileBackendId() {
                    return LocationServiceStub.DEFAULT_BACKEND_ID;
                }
            });
            // getServiceProxy builds the Location reflectively through its no-argument constructor
            // and binds it to this backend before returning it.
            Location location = backend.getServiceProxy(Location.class);

            CompletableFuture<LocationObject> fetched = new CompletableFuture<>();
            // If the callback reports an error, get throws an ExecutionException wrapping the
            // ServiceProxyException. If the callback never runs, get throws a TimeoutException
            // after ten seconds.
            location.fetchPlace(3, (object, e) -> finish(fetched, object, e));
            // fetchPlace hands back a LocationObject, so the cast is needed to reach place-only
            // members such as getAddress.
            LocationPlace place = (LocationPlace) fetched.get(10, TimeUnit.SECONDS);
            System.out.println("Place " + place.getId() + ": " + place.getName() + " (" + place.getDescription()
                    + "), address " + place.getAddress().getProperties() + ", attributes " + place.getAttributes());

            LocationAssetQuery query = location.buildAssetQuery();
            query.setLabel("vehicle");
            // Only the combination of attribute type and order produces an orderBy value, here
            // name descending; see formatAndOrderByAreWrittenAndReadBack.
            query.setOrderByAttributeType(LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeName);
            query.setOrderByOrder(LocationObjectQuery.LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeDescending);
            CompletableFuture<LocationObjectQueryResult> assets = new CompletableFuture<>();
            query.execute((result, e) -> finish(assets, result, e));
            LocationObjectQueryResult result = assets.get(10, TimeUnit.SECONDS);
            System.out.println("Assets labelled vehicle, by name descending: " + result.getTotalResults());
            // getItems is iterated as raw Objects, so each element is cast before its fields are
            // read.
            for (Object item : result.getItems()) {
                LocationObject asset = (LocationObject) item;
                System.out.println("  asset " + asset.getId() + ": " + asset.getName() + ", attributes " + asset.getAttributes());
            }

            CompletableFuture<LocationObjectQueryResult> near = new CompletableFuture<>();
            // The minor is null. In a device query such a beacon contributes only its UUID and
            // major keys, so the lookup matches on those two.
            location.fetchDevices(new LocationIBeacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "1", null),
                    (devices, e) -> finish(near, devices, e));
            System.out.println("Devices with iBeacon major 1:");
            for (Object item : near.get(10, TimeUnit.SECONDS).getItems()) {
                LocationDevice device = (LocationDevice) item;
                System.out.println("  device " + device.getId() + ": " + device.getName() + ", "
                        + device.getBeacon().getType() + " " + device.getBeacon().getProperties()
                        + ", in " + device.getDeviceContainer().getName());
            }
        } finally {
            stub.stop();
        }
    }

    /**
     * Moves a callback's two arguments into a future. A non-null exception always wins, even when
     * a value is also passed: (place, e) makes get throw with e as the cause. (place, null) makes
     * get return place.
     */
    private static <T> void finish(CompletableFuture<T> future, T value, ServiceProxyException e) {
        if (e != null) {
            future.completeExceptionally(e);
        } else {
            future.complete(value);
        }
    }
}
