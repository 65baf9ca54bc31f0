/*
 * Checks the rules beneath the Location jobs without the full data set. It covers how queries
 * build their JSON properties (ID lists, attributes, format, orderBy, beacon keys), how addresses
 * and beacons are read from JSON, and how failures reach callbacks. Most checks build queries with
 * a null Location and inspect getProperties, so they send nothing. The error and null-callback
 * checks use either the data-file service or a one-answer HttpServer made by answering. mRequests
 * counts hits on that server, and the @After method stops whichever server mServer last held.
 */
package oracle.cloud.mobile.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import locationservice.LocationServiceStub;
import oracle.cloud.mobile.location.LocationDeviceContainerQuery.LocationDeviceContainerQueryOrderByAttributeType;
import oracle.cloud.mobile.location.LocationDeviceQuery.LocationDeviceQueryOrderByAttributeType;
import oracle.cloud.mobile.location.LocationDeviceQuery.LocationDeviceQueryProtocolType;
import oracle.cloud.mobile.location.LocationObjectQuery.LocationObjectQueryFormatType;
import oracle.cloud.mobile.location.LocationObjectQuery.LocationObjectQueryOrderByOrderType;
import oracle.cloud.mobile.location.LocationTestSupport.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: the query bodies, addresses and beacons read from JSON, and the
 * error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    /**
     * Null until answering runs, so stopServer works for tests that never start a server.
     */
    private HttpServer mServer;
    /**
     * JUnit makes a new instance for each test, so the count starts at zero every time.
     */
    private final AtomicInteger mRequests = new AtomicInteger();

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /**
     * A Location bound to a server that gives every request the same answer.
     */
    private Location answering(final int status, String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.incrementAndGet();
            // The content length is the byte count of the UTF-8 body, not its character count, so
            // the client reads exactly the body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        return LocationTestSupport.location("http://127.0.0.1:" + mServer.getAddress().getPort(), LocationTestSupport.BACKEND_ID);
    }

    /**
     * Runs a place query that must fail, and answers the name of the failure's cause.
     */
    private static String failingQueryCause(Location location) throws InterruptedException {
        // The query carries no IDs or filters. Only the response body decides the outcome, and the
        // parse failure is wrapped by the query's execute, so the cause's class names the parse
        // error.
        Result<LocationObjectQueryResult> result = new Result<>();
        location.buildPlaceQuery().execute(result::set);
        result.await();
        assertNull(result.value);
        return result.error.getCause().getClass().getSimpleName();
    }

    @Test
    public void queryIdsAreAddedInsertedRemovedAndCleared() {
        LocationPlaceQuery query = new LocationPlaceQuery(null);
        query.addID(1);
        // Duplicates are kept: the list becomes [1, 2, 3, 2]. insertID(9, 1) then places 9 at
        // index 1, giving [1, 9, 2, 3, 2].
        query.addIDs(asList(2, 3, 2));
        query.insertID(9, 1);
        assertEquals(asList(1, 9, 2, 3, 2), query.getIDs());
        // removeID drops only the first matching 2, which turns [1, 9, 2, 3, 2] into [1, 9, 3, 2].
        query.removeID(2);
        assertEquals(asList(1, 9, 3, 2), query.getIDs());
        query.removeIDAtIndex(1);
        assertEquals(asList(1, 3, 2), query.getIDs());
        query.removeID(1);
        query.removeID(3);
        query.removeID(2);
        assertEquals(0, query.getProperties().optJSONArray("listOfPlaces").length());
        query.setIDs(asList(5, 6));
        assertEquals(asList(5, 6), query.getIDs());
        query.clearIDs();
        assertFalse(query.getProperties().has("listOfPlaces"));
    }

    @Test
    public void deviceQueryKeepsItsIdsBesideItsAssetId() {
        LocationDeviceQuery query = new LocationDeviceQuery(null);
        query.setAssetID(11);
        query.addID(24);
        // setIDs replaces the earlier [24] instead of adding to it, and the asset ID set before
        // stays untouched.
        query.setIDs(asList(20, 24));
        query.removeID(20);
        assertEquals(11, query.getAssetID());
        assertEquals(asList(24), query.getIDs());
    }

    @Test
    public void attributesAreSetMergedRemovedAndCleared() throws Exception {
        LocationAssetQuery query = new LocationAssetQuery(null);
        // Attributes are null until one is set, but after clearAttributes they are an empty object
        // rather than null.
        assertNull(query.getAttributes());
        query.setAttribute("color", "red");
        query.addAttributes(Collections.singletonMap("maker", "Acme"));
        // Setting an existing key overwrites it. The attributes live under the "properties" key of
        // the query JSON.
        query.setAttribute("color", "blue");
        query.removeAttribute("maker");
        assertEquals("{\"color\":\"blue\"}", query.getProperties().getJSONObject("properties").toString());
        query.clearAttributes();
        assertEquals(0, query.getAttributes().length());
    }

    @Test
    public void formatAndOrderByAreWrittenAndReadBack() throws Exception {
        LocationAssetQuery query = new LocationAssetQuery(null);
        query.setFormat(LocationObjectQueryFormatType.LocationObjectQueryFormatTypeShort);
        assertEquals("short", query.getProperties().getString("format"));
        assertEquals(LocationObjectQueryFormatType.LocationObjectQueryFormatTypeShort, query.getFormat());
        query.setFormat(LocationObjectQueryFormatType.LocationObjectQueryFormatTypeLong);
        // Long is the default format, so choosing it removes the "format" key instead of writing
        // "long".
        assertFalse(query.getProperties().has("format"));

        query.setOrderByOrder(LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeDescending);
        // The descending order is remembered without writing anything. It shows up once an
        // attribute type exists, as "modifiedOn:desc", and changing the order later rewrites it to
        // "modifiedOn:asc".
        assertFalse(query.getProperties().has("orderBy"));
        query.setOrderByAttributeType(LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeModifiedOn);
        assertEquals("modifiedOn:desc", query.getProperties().getString("orderBy"));
        query.setOrderByOrder(LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending);
        assertEquals("modifiedOn:asc", query.getProperties().getString("orderBy"));
        assertEquals(LocationDeviceContainerQueryOrderByAttributeType.LocationDeviceContainerQueryOrderByAttributeTypeModifiedOn, query.getOrderByAttributeType());

        LocationDeviceQuery devices = new LocationDeviceQuery(null);
        devices.setOrderByAttributeType(LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeProtocol);
        assertEquals(LocationDeviceQueryOrderByAttributeType.LocationDeviceQueryOrderByAttributeTypeProtocol, devices.getOrderByAttributeType());
        // Only the attribute type was set, so the order reads back as ascending, the default.
        assertEquals(LocationObjectQueryOrderByOrderType.LocationObjectQueryOrderByOrderTypeAscending, devices.getOrderByOrder());
        devices.setProtocol(LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeAltBeacon);
        assertEquals(LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeAltBeacon, devices.getProtocol());
        devices.setProtocol(LocationDeviceQueryProtocolType.LocationDeviceQueryProtocolTypeNone);
        // The None protocol removes the "protocol" key instead of storing a value.
        assertFalse(devices.getProperties().has("protocol"));
    }

    @Test
    public void switchingBeaconsDropsTheOldBeaconsKeys() throws Exception {
        LocationDeviceQuery query = new LocationDeviceQuery(null);
        query.setBeacon(new LocationIBeacon("uuid", "1", null));
        // Keys carry the beacon-type prefix, and the null minor is left out entirely.
        assertEquals("{\"iBeacon_uuid\":\"uuid\",\"iBeacon_major\":\"1\"}", query.getProperties().toString());
        query.setBeacon(new LocationAltBeacon(null, 0, 7));
        // Switching to an AltBeacon removes both iBeacon keys. The null id1 is omitted, and the
        // numeric ids are stored as strings "0" and "7".
        assertEquals("{\"altBeacon_id2\":\"0\",\"altBeacon_id3\":\"7\"}", query.getProperties().toString());
        query.setBeacon(new LocationEddystoneBeacon("ns", "in", "url"));
        assertEquals(3, query.getProperties().length());
        assertEquals("url", query.getProperties().getString("eddystone_url"));
        query.setBeacon(null);
        // A null beacon clears every beacon key, leaving an empty object.
        assertEquals(0, query.getProperties().length());
    }

    @Test
    public void addressesAreReadFromJson() throws Exception {
        LocationGeoPoint point = (LocationGeoPoint) LocationAddress.createAddress(
                new JSONObject("{\"gpsPoint\":{\"latitude\":1.5,\"longitude\":-2}}"));
        assertEquals(1.5, point.getLatitude(), 0);
        assertEquals(-2, point.getLongitude(), 0);
        LocationGeoCircle circle = (LocationGeoCircle) LocationAddress.createAddress(
                new JSONObject("{\"gpsCircle\":{\"latitude\":3,\"longitude\":4,\"radius\":25}}"));
        assertEquals(4, circle.getCenter().getLongitude(), 0);
        assertEquals(25, circle.getRadius());
        LocationGeoPolygon polygon = (LocationGeoPolygon) LocationAddress.createAddress(new JSONObject(
                "{\"gpsPolygon\":{\"vertices\":[{\"latitude\":1,\"longitude\":2},{\"latitude\":3,\"longitude\":4}]}}"));
        assertEquals(3, polygon.getVertices().get(1).getLatitude(), 0);
        assertEquals(4, polygon.getVertices().get(1).getLongitude(), 0);
        assertNull(LocationAddress.createAddress(new JSONObject("{\"street\":\"Main\"}")));

        assertEquals("{\"gpsCircle\":{\"latitude\":3,\"longitude\":4,\"radius\":25}}",
                new LocationGeoCircle(3, 4, 25).getProperties().toString());
        assertNull(new LocationGeoPolygon(asList(point, point)).getVertices());
    }

    @Test
    public void beaconsAreReadFromJson() throws Exception {
        LocationIBeacon iBeacon = (LocationIBeacon) LocationBeacon.createBeacon(
                new JSONObject("{\"iBeacon\":{\"uuid\":\"u\",\"major\":1,\"minor\":null}}"));
        assertEquals("u", iBeacon.getUUId());
        assertEquals("1", iBeacon.getMajor());
        assertNull(iBeacon.getMinor());
        LocationAltBeacon altBeacon = (LocationAltBeacon) LocationBeacon.createBeacon(
                new JSONObject("{\"altBeacon\":{\"id1\":\"a\",\"id2\":\"5\",\"id3\":6}}"));
        assertEquals("a", altBeacon.getID1());
        assertEquals(5, altBeacon.getID2());
        assertEquals(6, altBeacon.getID3());
        LocationEddystoneBeacon eddystone = (LocationEddystoneBeacon) LocationBeacon.createBeacon(new JSONObject(
                "{\"eddystone\":{\"eddystoneUid\":{\"namespace\":\"n\",\"instance\":\"i\"},\"eddystoneUrl\":{\"url\":\"u\"}}}"));
        assertEquals("n", eddystone.getNamespace());
        assertEquals("i", eddystone.getInstance());
        assertEquals("u", eddystone.getUrl());
        // A beacon type key that is not recognised gives null instead of an exception.
        assertNull(LocationBeacon.createBeacon(new JSONObject("{\"bluetooth\":{}}")));
    }

    @Test
    public void errorsReachTheCallbackAsServiceProxyExceptions() throws Exception {
        LocationServiceStub stub = new LocationServiceStub("stubs/location-data.json", 0, LocationTestSupport.BACKEND_ID);
        try {
            Result<LocationObject> refused = new Result<>();
            // The service was started with LocationTestSupport.BACKEND_ID, so a proxy sending
            // "another-backend" is refused. The 401 status shows up in the wrapped exception's
            // message.
            LocationTestSupport.location(stub.getUrl(), "another-backend").fetchAsset(10, refused::set);
            refused.await();
            assertNull(refused.value);
            assertTrue(refused.error.getMessage().contains("401"));
        } finally {
            stub.stop();
        }
        // An "items" object instead of an array fails in getJSONArray with a JSONException. An
        // element with no id fails while the place is being built, with a NumberFormatException.
        assertEquals("JSONException", failingQueryCause(answering(200, "{\"items\":{\"id\":1}}")));
        // The first server is stopped before answering replaces mServer, so the @After method only
        // has to stop the second one.
        stopServer();
        assertEquals("NumberFormatException", failingQueryCause(answering(200, "{\"items\":[{\"name\":\"no id\"}]}")));
    }

    @Test
    public void aNullCallbackSendsNothing() throws Exception {
        // Every call with a null callback returns before sending. The single real fetch waits for
        // its answer, so a count of 1 shows that none of the five earlier calls reached the
        // server.
        Location location = answering(200, "{\"id\":1}");
        location.fetchPlace(1, null);
        location.fetchAsset(1, null);
        location.fetchDevice(1, null);
        location.fetchDevices(new LocationIBeacon("u", null, null), null);
        location.buildDeviceQuery().execute((LocationObjectsQueryCallback) null);
        Result<LocationObject> sent = new Result<>();
        location.fetchPlace(1, sent::set);
        sent.get();
        assertEquals(1, mRequests.get());
    }
}
