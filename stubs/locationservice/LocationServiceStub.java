/*
 * Reads the data file once, in the constructor, into one list per kind, then answers each HTTP
 * request on the loopback address through handle. handle checks the backend header first and then
 * the path, and sends every answer it builds, errors included, as a JSON object; a JSONException
 * raised while answering becomes a 400. A GET by numeric ID goes through find and represent, which
 * nests a place's or asset's devices and a device's place and asset. A query POST goes through
 * query, which keeps the objects that matches accepts, sorts them by distance from geoPoint and
 * then by orderBy, and pages the result with offset and limit. The loaded data is only read, never
 * changed.
 */
package locationservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Location Platform Service, for the tests and the example; not the real server.
 * It serves the places, assets and devices of a JSON data file under
 * {@code <url>/mobile/platform/location/}: {@code GET {places|assets|devices}/{id}} and
 * {@code POST {places|assets|devices}/query}, computing each answer from the data. A request
 * without the mobile backend ID it was started with is refused with 401; that is all of sign-in
 * that it plays. Run alone with {@code main(dataFile, port [, backendId])}.
 */
public class LocationServiceStub {

    public static final String BASE_PATH = "/mobile/platform/location/";
    public static final String DEFAULT_BACKEND_ID = "example-backend";
    private static final String BACKEND_ID_HEADER = "Mobile-Backend-ID";
    private static final String[] KINDS = {"places", "assets", "devices"};
    private static final String[] ID_LISTS = {"listOfPlaces", "listOfAssets", "listOfDevices"};
    private static final int DEFAULT_LIMIT = 100;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private final Map<String, List<JSONObject>> mData = new HashMap<String, List<JSONObject>>();
    private final String mBackendId;
    private final HttpServer mServer;

    public LocationServiceStub(String dataFile, int port, String backendId) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (String kind : KINDS) {
            List<JSONObject> objects = new ArrayList<JSONObject>();
            JSONArray array = data.getJSONArray(kind);
            for (int i = 0; i < array.length(); i++) {
                objects.add(array.getJSONObject(i));
            }
            mData.put(kind, objects);
        }
        mBackendId = backendId;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE_PATH, this::handle);
        mServer.start();
    }

    /**
     * @return the backend URL that the library's settings point at
     */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        String backendId = args.length > 2 ? args[2] : DEFAULT_BACKEND_ID;
        LocationServiceStub stub = new LocationServiceStub(args[0], Integer.parseInt(args[1]), backendId);
        System.out.println("Location Platform Service stand-in at " + stub.getUrl() + " for mobile backend " + backendId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(BASE_PATH.length()).split("/");
            String kind = path[0];
            String method = exchange.getRequestMethod();
            if (!mBackendId.equals(exchange.getRequestHeaders().getFirst(BACKEND_ID_HEADER))) {
                status = 401;
                answer = message("Unknown mobile backend");
            } else if (path.length != 2 || !mData.containsKey(kind)) {
                status = 404;
                answer = message("No resource " + exchange.getRequestURI().getPath());
            } else if (method.equals("POST") && path[1].equals("query")) {
                answer = query(kind, new JSONObject(readBody(exchange)));
            } else {
                JSONObject object = method.equals("GET") && path[1].matches("\\d+") ? find(kind, Integer.parseInt(path[1])) : null;
                if (object != null) {
                    answer = represent(kind, object, true);
                } else {
                    status = 404;
                    answer = message("No " + kind + " with id " + path[1]);
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = message("Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("charset=")) {
            charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
        }
        return new String(exchange.getRequestBody().readAllBytes(), charset);
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject find(String kind, int id) {
        for (JSONObject object : mData.get(kind)) {
            if (object.optInt("id") == id) {
                return object;
            }
        }
        return null;
    }

    /**
     * The object as the library reads it: a place or asset with its devices, a device with its
     * container (without the container's devices).
     */
    private JSONObject represent(String kind, JSONObject object, boolean withDevices) throws JSONException {
        JSONObject result = new JSONObject(object.toString());
        if (kind.equals("devices")) {
            for (String container : new String[] {"place", "asset"}) {
                if (object.has(container)) {
                    result.put(container, represent(container + "s", find(container + "s", object.getInt(container)), false));
                }
            }
            return result;
        }
        if (kind.equals("places")) {
            boolean hasChildren = false;
            for (JSONObject place : mData.get("places")) {
                hasChildren |= place.optInt("parentPlace", -1) == object.getInt("id");
            }
            result.put("hasChildren", hasChildren);
        }
        if (withDevices) {
            JSONArray devices = new JSONArray();
            String container = kind.substring(0, kind.length() - 1);
            for (JSONObject device : mData.get("devices")) {
                if (device.optInt(container, -1) == object.getInt("id")) {
                    devices.put(represent("devices", device, false));
                }
            }
            result.put("devices", devices);
        }
        return result;
    }

    private JSONObject query(String kind, JSONObject query) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject object : mData.get(kind)) {
            if (matches(kind, object, query)) {
                found.add(object);
            }
        }
        JSONObject point = query.optJSONObject("geoPoint");
        if (point != null) {
            final double[] from = point(point.getJSONObject("gpsPoint"));
            found.removeIf(place -> centre(place) == null);
            found.sort(Comparator.comparingDouble(place -> distance(from, centre(place))));
        }
        if (query.has("orderBy")) {
            final String[] orderBy = query.getString("orderBy").split(":");
            Comparator<JSONObject> order = Comparator.comparing(object -> orderValue(object, orderBy[0]));
            found.sort(orderBy.length > 1 && orderBy[1].equals("desc") ? order.reversed() : order);
        }
        int offset = query.optInt("offset", 0);
        int limit = query.optInt("limit", DEFAULT_LIMIT);
        boolean brief = query.optString("format").equals("short");
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JSONObject object = found.get(i);
            items.put(brief ? new JSONObject().put("id", object.get("id")).put("name", object.opt("name"))
                    : represent(kind, object, true));
        }
        return new JSONObject().put("items", items).put("count", items.length())
                .put("totalResults", found.size()).put("offset", offset).put("limit", limit);
    }

    private boolean matches(String kind, JSONObject object, JSONObject query) {
        for (String key : new String[] {"name", "description", "label", "protocol"}) {
            if (query.has(key) && !query.optString(key).equals(orderValue(object, key))) {
                return false;
            }
        }
        String search = query.optString("search").toLowerCase();
        if (!(object.optString("name").toLowerCase().contains(search)
                || object.optString("description").toLowerCase().contains(search))) {
            return false;
        }
        JSONObject attributes = query.optJSONObject("properties");
        JSONObject own = object.optJSONObject("attributes");
        for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            if (own == null || !attributes.optString(key).equals(own.optString(key, null))) {
                return false;
            }
        }
        JSONArray ids = query.optJSONArray(ID_LISTS[List.of(KINDS).indexOf(kind)]);
        if (ids != null && ids.length() > 0) {
            boolean listed = false;
            if (query.optBoolean("descendants")) {
                for (JSONObject parent = parent(object); parent != null; parent = parent(parent)) {
                    listed |= contains(ids, parent.optInt("id"));
                }
            } else {
                listed = contains(ids, object.optInt("id"));
            }
            if (!listed) {
                return false;
            }
        }
        if (query.has("associatedDeviceId")) {
            JSONObject device = find("devices", query.optInt("associatedDeviceId"));
            if (device == null || device.optInt("asset", -1) != object.optInt("id")) {
                return false;
            }
        }
        if (query.has("associatedAssetId") && query.optInt("associatedAssetId") != object.optInt("asset", -1)) {
            return false;
        }
        for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.matches("(iBeacon|altBeacon|eddystone)_.+") && !query.optString(key).equals(beaconValue(object, key))) {
                return false;
            }
        }
        JSONObject fence = query.optJSONObject("geoFence");
        return fence == null || inside(object, fence.optJSONObject("gpsCircle"));
    }

    /**
     * The value compared by the filters and orderBy; a device's protocol is the kind of its beacon.
     */
    private static String orderValue(JSONObject object, String attribute) {
        if (attribute.equals("protocol")) {
            JSONObject beacon = object.optJSONObject("beacon");
            return beacon == null || beacon.length() == 0 ? "" : beacon.keys().next();
        }
        return object.optString(attribute);
    }

    /**
     * A device query's beacon key, such as iBeacon_major or eddystone_url, read from the device's
     * beacon.
     */
    private static String beaconValue(JSONObject device, String key) {
        String[] parts = key.split("_", 2);
        JSONObject beacon = device.optJSONObject("beacon");
        JSONObject values = beacon == null ? null : beacon.optJSONObject(parts[0]);
        if (values != null && parts[0].equals("eddystone")) {
            values = values.optJSONObject(parts[1].equals("url") ? "eddystoneUrl" : "eddystoneUid");
        }
        return values == null ? null : values.optString(parts[1], null);
    }

    private JSONObject parent(JSONObject place) {
        return place.has("parentPlace") ? find("places", place.optInt("parentPlace")) : null;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static double[] point(JSONObject json) {
        return new double[] {json.optDouble("latitude"), json.optDouble("longitude")};
    }

    private static List<double[]> vertices(JSONObject polygon) {
        List<double[]> vertices = new ArrayList<double[]>();
        JSONArray array = polygon.optJSONArray("vertices");
        for (int i = 0; array != null && i < array.length(); i++) {
            vertices.add(point(array.optJSONObject(i)));
        }
        return vertices;
    }

    /**
     * The centre of a place's address (a polygon's is the mean of its vertices), or null.
     */
    private static double[] centre(JSONObject place) {
        JSONObject address = place.optJSONObject("address");
        if (address == null) {
            return null;
        } else if (address.has("gpsPoint")) {
            return point(address.optJSONObject("gpsPoint"));
        } else if (address.has("gpsCircle")) {
            return point(address.optJSONObject("gpsCircle"));
        } else if (address.has("gpsPolygon")) {
            double[] sum = new double[2];
            List<double[]> vertices = vertices(address.optJSONObject("gpsPolygon"));
            for (double[] vertex : vertices) {
                sum[0] += vertex[0] / vertices.size();
                sum[1] += vertex[1] / vertices.size();
            }
            return vertices.isEmpty() ? null : sum;
        }
        return null;
    }

    /**
     * Whether the whole address lies inside the circle, whose radius is in metres.
     */
    private static boolean inside(JSONObject place, JSONObject circle) {
        JSONObject address = place.optJSONObject("address");
        if (address == null || circle == null) {
            return false;
        }
        double[] centre = point(circle);
        double radius = circle.optDouble("radius");
        if (address.has("gpsCircle")) {
            JSONObject own = address.optJSONObject("gpsCircle");
            return distance(centre, point(own)) + own.optDouble("radius") <= radius;
        } else if (address.has("gpsPolygon")) {
            // a circle is convex, so a polygon lies inside it when all its vertices do
            for (double[] vertex : vertices(address.optJSONObject("gpsPolygon"))) {
                if (distance(centre, vertex) > radius) {
                    return false;
                }
            }
            return true;
        }
        return address.has("gpsPoint") && distance(centre, point(address.optJSONObject("gpsPoint"))) <= radius;
    }

    /**
     * The great-circle distance in metres between two {latitude, longitude} points.
     */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
