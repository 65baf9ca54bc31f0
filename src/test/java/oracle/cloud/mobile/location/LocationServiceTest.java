/*
 * Runs each public Location job against a service loaded from the shared JSON data file, started
 * fresh before every test and stopped after it. fetch and run wrap the callback API with Result,
 * and ids reduces items to their IDs so that expected orders compare as plain lists. Every
 * expected name, ID and order comes from that data file, so editing it changes these assertions.
 * The HTTP trace flag in Logger is static, so the logging test's change is undone in @After.
 */
package oracle.cloud.mobile.location;

import static java.util.Arrays.asList;
import static oracle.cloud.mobile.location.LocationTestSupport.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import locationservice.LocationServiceStub;
import oracle.cloud.mobile.location.LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType;
import oracle.cloud.mobile.location.LocationDeviceQuery.LocationDeviceQueryOrderByAttributeType;
import oracle.cloud.mobile.location.LocationDeviceQuery.LocationDeviceQueryProtocolType;
import oracle.cloud.mobile.location.LocationObjectQuery.LocationObjectQueryFormatType;
import oracle.cloud.mobile.location.LocationObjectQuery.LocationObjectQueryOrderByOrderType;
import oracle.cloud.mobile.location.LocationTestSupport.Result;
import oracle.cloud.mobile.logger.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * One test for each job the library offers, against the Location Platform Service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private LocationServiceStub mStub;
    private Location mLocation;

    @Before
    public void startService() throws Exception {
        // Port 0 is passed and the URL is read back. The Location uses the same backend ID as the
        // service, so requests are accepted.
        mStub = new LocationServiceStub("stubs/location-data.json", 0, LocationTestSupport.BACKEND_ID);
        mLocation = LocationTestSupport.location(mStub.getUrl(), LocationTestSupport.BACKEND_ID);
    }

    @After
    public void stopService() {
        Logger.setHTTPLogEnabled(false);
        mStub.stop();
    }

    private LocationObject fetch(String kind, int id) throws InterruptedException {
        Result<LocationObject> result = new Result<>();
        // Any kind other than "places" or "assets", including "devices", goes to fetchDevice.
        if (kind.equals("places")) {
            mLocation.fetchPlace(id, result::set);
        } else if (kind.equals("assets")) {
            mLocation.fetchAsset(id, result::set);
        } else {
            mLocation.fetchDevice(id, result::set);
        }
        return result.get();
    }

    private static LocationObjectQueryResult run(LocationObjectQuery query) throws InterruptedException {
        Result<LocationObjectQueryResult> result = new Result<>();
        query.execute(result::set);
        return result.get();
    }

    /**
     * Sorts a copy, leaving the caller's list unchanged. It is used where the service's device
     * order is not fixed.
     */
    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void fetchesEachKindByIdAndReportsAnUnknownId() throws Exception {
        assertEquals("Headquarters", fetch("places", 1).getName());
        assertEquals("Forklift 1", fetch("assets", 10).getName());
        assertEquals("Forklift 1 Eddystone", fetch("devices", 22).getName());

        Result<LocationObject> unknown = new Result<>();
        mLocation.fetchPlace(99, unknown::set);
        unknown.await();
        assertNull(unknown.value);
        // ServiceProxyException wraps the IOException built by RestClient, so its message reads
        // like "java.io.IOException: HTTP 404: ..." and contains the status.
        assertTrue(unknown.error.getMessage(), unknown.error.getMessage().contains("404"));
    }

    @Test
    public void queriesAssets() throws Exception {
        LocationAssetQuery query = mLocation.buildAssetQuery();
        query.setLabel("vehicle");
        query.setAttribute("maker", "Acme");
        query.setSearch("forklift");
        query.setOrderByAttributeType(LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeName);
        query.setOrderByOrder(LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeDescending);
        // Label, attribute, search text and name-descending order together leave assets 11 and 10,
        // in that order.
        assertEquals(asList(11, 10), ids(run(query).getItems()));

        // Adding the device ID to the same query narrows the result further, to asset 10 alone.
        query.setDeviceId(22);
        assertEquals(asList(10), ids(run(query).getItems()));
    }

    @Test
    public void queriesDevicesByProtocolAssetIdsAndBeacon() throws Exception {
        LocationDeviceQuery query = mLocation.buildDeviceQuery();
        query.setProtocol(LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeIBeacon);
        query.setOrderByAttributeType(LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeName);
        // The iBeacon protocol, sorted by name ascending by default, gives 24, 23, 20.
        assertEquals(asList(24, 23, 20), ids(run(query).getItems()));

        query.setAssetID(11);
        query.addIDs(asList(24, 20));
        // The asset ID and the ID list are applied together: of the IDs 24 and 20, only 24 belongs
        // to asset 11.
        assertEquals(asList(24), ids(run(query).getItems()));

        Result<LocationObjectQueryResult> near = new Result<>();
        // Only the Eddystone namespace is given, and that alone matches device 22.
        mLocation.fetchDevices(new LocationEddystoneBeacon("EDD1EBEAC04E5DEFA017", null, null), near::set);
        assertEquals(asList(22), ids(near.get().getItems()));
    }

    @Test
    public void queriesPlacesByLabelPointAndFence() throws Exception {
        LocationPlaceQuery query = mLocation.buildPlaceQuery();
        query.setLabel("building");
        assertEquals(asList(2, 4, 5), ids(run(query).getItems()));

        Result<LocationObjectQueryResult> closest = new Result<>();
        mLocation.fetchPlaceClosestToPoint(new LocationGeoPoint(37.5312, -122.2661), closest::set);
        // Places are returned nearest first: 3, then 2, 1, 4 and 5.
        assertEquals(asList(3, 2, 1, 4, 5), ids(closest.get().getItems()));

        Result<LocationObjectQueryResult> fenced = new Result<>();
        // A 300-metre circle around the point keeps places 2, 3 and 4, in ascending ID order.
        mLocation.fetchPlacesInGeoFence(new LocationGeoCircle(37.530, -122.265, 300), fenced::set);
        assertEquals(asList(2, 3, 4), ids(fenced.get().getItems()));
    }

    @Test
    public void pagesThroughResults() throws Exception {
        LocationAssetQuery query = mLocation.buildAssetQuery();
        query.setOrderByAttributeType(LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeName);
        // With a limit of 2 on three assets, the first page holds 10 and 11, getCount is 2,
        // getTotalResults is 3, and the next query's offset is 0 + 2 = 2.
        query.setLimit(2);
        LocationObjectQueryResult first = run(query);
        assertEquals(asList(10, 11), ids(first.getItems()));
        assertEquals(2, first.getCount());
        assertEquals(3, first.getTotalResults());
        assertTrue(first.hasMore());
        assertEquals(2, first.getNextQuery().getOffset());
        // The original query keeps offset 0, so getNextQuery works on a copy rather than on this
        // query.
        assertEquals(0, query.getOffset());

        Result<LocationObjectQueryResult> next = new Result<>();
        first.fetchNextPage(next::set);
        LocationObjectQueryResult second = next.get();
        assertEquals(asList(12), ids(second.getItems()));
        assertEquals(2, second.getOffset());
        // The second page starts at offset 2 and holds only asset 12, and 2 + 1 reaches the total
        // of 3, so hasMore is false.
        assertFalse(second.hasMore());
    }

    @Test
    public void readsAnObjectsFields() throws Exception {
        LocationPlace place = (LocationPlace) fetch("places", 1);
        assertEquals("Main campus", place.getDescription());
        assertEquals("admin", place.getCreatedBy());
        assertEquals(Date.from(Instant.parse("2026-01-10T09:00:00Z")), place.getCreatedOn());
        assertEquals("facilities", place.getModifiedBy());
        assertEquals(Date.from(Instant.parse("2026-02-01T12:00:00Z")), place.getModifiedOn());
        assertEquals(Collections.singletonMap("region", "west"), place.getAttributes());
        assertTrue(place.hasChildren());
        LocationGeoPolygon polygon = (LocationGeoPolygon) place.getAddress();
        assertEquals(4, polygon.getVertices().size());
        assertEquals(-122.268, polygon.getVertices().get(0).getLongitude(), 1e-9);

        LocationPlace building = (LocationPlace) fetch("places", 2);
        // The circle's radius is read here from the raw address JSON, not through a typed getter.
        assertEquals(50, building.getAddress().getProperties().getJSONObject("gpsCircle").getInt("radius"));

        LocationDevice device = (LocationDevice) fetch("devices", 21);
        LocationAltBeacon beacon = (LocationAltBeacon) device.getBeacon();
        assertEquals(1, beacon.getID2());
        assertEquals(2, beacon.getID3());
        assertEquals("Building A", device.getDeviceContainer().getName());
        // The device's container arrives embedded in the device JSON and is built as a
        // LocationPlace.
        assertTrue(device.getDeviceContainer() instanceof LocationPlace);
    }

    @Test
    public void refreshFillsAShortFormatObject() throws Exception {
        LocationPlaceQuery query = mLocation.buildPlaceQuery();
        query.addID(3);
        // The short format leaves out fields such as description and createdOn, which then read as
        // null.
        query.setFormat(LocationObjectQueryFormatType.LocationObjectQueryFormatTypeShort);
        LocationPlace lobby = (LocationPlace) run(query).getItems().get(0);
        assertNull(lobby.getDescription());
        assertNull(lobby.getCreatedOn());

        Result<LocationObject> refreshed = new Result<>();
        // refresh fills the same lobby object in place, so its getters return the full fields
        // afterwards.
        lobby.refresh(refreshed::set);
        refreshed.get();
        assertEquals("Front desk of Building A", lobby.getDescription());
        assertEquals(LocationAddress.LocationAddressType.LocationAddressTypeGeoPoint, lobby.getAddress().getType());
    }

    @Test
    public void fetchesAContainersDevicesAlsoWhenEmbedded() throws Exception {
        Result<List<LocationObject>> own = new Result<>();
        ((LocationPlace) fetch("places", 3)).fetchDevices(own::set);
        assertEquals(asList(20), ids(own.get()));

        LocationDeviceContainer embedded = ((LocationDevice) fetch("devices", 22)).getDeviceContainer();
        // Two rounds on one embedded container check that the second call still returns device 22,
        // just as the first did.
        for (int call = 0; call < 2; call++) {
            Result<List<LocationObject>> devices = new Result<>();
            embedded.fetchDevices(devices::set);
            assertEquals(asList(22), ids(devices.get()));
        }
    }

    @Test
    public void walksAPlacesFamily() throws Exception {
        Result<LocationObject> parent = new Result<>();
        ((LocationPlace) fetch("places", 3)).fetchParent(parent::set);
        assertEquals(2, parent.get().getId());

        LocationPlace campus = (LocationPlace) fetch("places", 1);
        Result<LocationObject> noParent = new Result<>();
        campus.fetchParent(noParent::set);
        // The campus has no parent, and its callback delivers null rather than an object.
        assertNull(noParent.get());

        Result<List<LocationObject>> children = new Result<>();
        campus.fetchChildren(children::set);
        assertEquals(asList(2, 4), ids(children.get()));
        Result<List<LocationObject>> descendants = new Result<>();
        campus.fetchDescendants(descendants::set);
        // The descendants of place 1 include place 1 itself, while hierarchy lists it last, after
        // 2, 3 and 4.
        assertEquals(asList(1, 2, 3, 4), ids(descendants.get()));
        Result<List<LocationObject>> hierarchy = new Result<>();
        campus.fetchHierarchy(hierarchy::set);
        assertEquals(asList(2, 3, 4, 1), ids(hierarchy.get()));
        Result<List<LocationObject>> devices = new Result<>();
        campus.fetchAllDevices(devices::set);
        // The order of all devices is not fixed, so the IDs are sorted before comparing.
        assertEquals(asList(20, 21, 23), sorted(ids(devices.get())));
    }

    @Test
    public void logsRequestsAndResponsesWhenTheHttpLogIsOn() throws Exception {
        fetch("places", 5);
        // With the trace off, fetching place 5 writes no INFO entries under the "Location" tag.
        // Logger.info writes through Log.i.
        assertTrue(ShadowLog.getLogsForTag("Location").stream().noneMatch(log -> log.type == Log.INFO));

        Logger.setHTTPLogEnabled(true);
        LocationObject campus = fetch("places", 1);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Location")) {
            messages.add(log.msg);
        }
        // With the trace on, the URL, the method, the status and the body each appear as a
        // separate log message.
        assertTrue(messages.toString(), messages.contains(mStub.getUrl() + "/mobile/platform/location/places/1"));
        assertTrue(messages.contains("GET"));
        assertTrue(messages.contains("200"));
        assertTrue(messages.stream().anyMatch(message -> message.contains("\"name\":\"Headquarters\"")));

        // Once the service is stopped, the connection itself fails. Both the refresh and the query
        // then deliver an error to their callbacks.
        mStub.stop();
        Result<LocationObject> refreshed = new Result<>();
        campus.refresh(refreshed::set);
        assertNotNull(refreshed.await().error);
        Result<LocationObjectQueryResult> queried = new Result<>();
        mLocation.buildPlaceQuery().execute(queried::set);
        assertNotNull(queried.await().error);
    }
}
