/*
 * Answers the app's JSON calls over HTTP on the loopback address. handle reads the body, takes the
 * call name from the last path segment, resolves the user through the tokens map and users.json,
 * and passes the request to one handler per call; each handler builds a status object, mostly
 * wrapped under a key ending in Result. An upload is collected across several calls that share a
 * metadata_id: HentIdViaMeta issues the id, UploadData, UploadDataWFST and the file endpoint add
 * to it, AfslutUpload or AfslutUploadWFST finishes it, and HentUploadStatus reports on it.
 * Finishing a WFS-T upload writes created, changed or deleted features into changedFeatures, which
 * GetFeature lays over features.json and returns as base64 GML.
 */
package mapserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the map vendor's servers, which can't be had here. It answers the app's calls
 * (described in ../shared/server.md) on 127.0.0.1 from the JSON files in a data folder
 * (stubs/mapserver/data): users.json, configurations.json, maps.json, features.json and
 * version.json. The files are read on every request. Issued tokens, uploads, received files and
 * the WFS features that finished WFS-T uploads created, changed or deleted are kept in memory only;
 * a token stays valid as long as the server runs.
 */
public class MapServer implements HttpHandler {

    /**
     * Status text sent with code 101 whenever the token maps to no user.
     */
    private static final String INVALID_TOKEN = "Ugyldig token, log venligst ind igen";

    private final HttpServer server;
    /**
     * Folder that read() resolves the JSON file names against; its files subfolder is served under
     * /files/.
     */
    private final File dataDir;
    // Nulls must be written, because the app reads keys such as ConditionValue with getString.
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Every token issued, with the e-mail of its user.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /**
     * What was received per upload id (HentIdViaMeta's Value): the id request, features,
     * attributes, files and whether it is finished.
     */
    private final Map<Integer, JsonObject> uploads = new ConcurrentHashMap<>();
    /**
     * incrementAndGet means the first id issued is 1001.
     */
    private final AtomicInteger lastUploadId = new AtomicInteger(1000);

    /**
     * The features that finished WFS-T uploads created or changed, by fid, over those of
     * features.json; JsonNull for a deleted one.
     */
    private final Map<String, JsonElement> changedFeatures = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * New fids take the next number, so the first feature created gets the suffix .101.
     */
    private final AtomicInteger lastFeatureId = new AtomicInteger(100);

    /**
     * The received files by name, served under /files/ like those of the data folder.
     */
    private final Map<String, byte[]> receivedFiles = new ConcurrentHashMap<>();

    private MapServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one).
     */
    public static MapServer start(int port, File dataDir) throws IOException {
        // A backlog of 0 lets the system choose the default, and binding to the loopback address
        // keeps the server off other interfaces.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MapServer mapServer = new MapServer(server, dataDir);
        // The root context catches every path, so handle does all the routing itself.
        server.createContext("/", mapServer);
        // No executor is set, so the server uses its default one, which handles exchanges on the
        // single thread that start() creates, one at a time.
        server.start();
        return mapServer;
    }

    public int getPort() {
        // After starting with port 0, this gives the port that was actually bound.
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Arguments: port (default 8080) and data folder (default stubs/mapserver/data).
     */
    public static void main(String[] args) throws IOException {
        // A first argument that is not a number makes parseInt throw before anything starts.
        MapServer mapServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/mapserver/data"));
        System.out.println("Map server stand-in at " + mapServer.getUrl());
    }

    /**
     * Routes by the last path segment; the host and the rest of the path are ignored.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // For example, the path /a/b/GetToken gives the call GetToken, and /files/x gives x.
        String call = path.substring(path.lastIndexOf('/') + 1);
        // The body is read in full before routing, whatever the method or path.
        byte[] body = readAll(exchange.getRequestBody());
        try {
            // This test matches /files/ anywhere in the path and runs before call dispatch; a
            // received file wins over a data-folder file with the same name.
            if (path.contains("/files/")) {
                File file = new File(new File(dataDir, "files"), call);
                byte[] received = receivedFiles.get(call);
                boolean found = received != null || file.isFile();
                // A miss sends 404 with an empty body, which send() declares as having no body.
                send(exchange, found ? 200 : 404, "application/octet-stream",
                        received != null ? received : found ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            // uploadFile returns only the HTTP status; the answer has no body.
            if (call.equals("GIS34Gismo3UploadFile.aspx")) {
                send(exchange, uploadFile(exchange.getRequestURI().getRawQuery(), body), "application/json; charset=utf-8", new byte[0]);
                return;
            }
            // Malformed JSON throws a runtime exception that the catch below turns into 500, and
            // anything that is not an object, such as an empty body, becomes an empty request.
            JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonObject request = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            // A missing token becomes "", which no token matches, and user(null) finds no one, so
            // user is null and each handler that checks it answers with code 101.
            JsonObject user = user(tokens.get(text(request, "token")));
            JsonObject response;
            switch (call) {
                case "GetToken": response = getToken(request); break;
                case "ForgotPassword": response = forgotPassword(request); break;
                case "GetAppConfigurations": response = getAppConfigurations(user); break;
                case "GetLatestAppVersion": response = getLatestAppVersion(); break;
                case "GetMapInfo": response = getMapInfo(request, user); break;
                case "GetMapLayerList": response = getMapLayerList(request, user); break;
                case "GetFeature": response = getFeature(request, user); break;
                case "HentIdViaMeta": response = hentIdViaMeta(request); break;
                case "UploadData": response = uploadData(request, user, false); break;
                case "UploadDataWFST": response = uploadData(request, user, true); break;
                case "AfslutUpload": response = afslutUpload(request, user, "AfslutUploadResult"); break;
                case "AfslutUploadWFST": response = afslutUpload(request, user, "AfslutUploadWFSTResult"); break;
                case "HentUploadStatus": response = hentUploadStatus(request, user); break;
                default:
                    send(exchange, 404, "text/plain; charset=utf-8", ("Unknown call " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The e-mail matches in any case, but the password must match exactly. Each login issues a new
     * random token, and earlier tokens stay valid.
     */
    private JsonObject getToken(JsonObject request) throws IOException {
        JsonObject user = user(text(request, "email"));
        JsonObject result;
        if (user != null && user.get("Password").getAsString().equals(text(request, "password"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.get("Email").getAsString());
            result = status("StatusCode", 0, "StatusText", "OK");
            result.addProperty("Token", token);
        } else {
            // An unknown e-mail and a wrong password give the same code 102 with an empty Token.
            result = status("StatusCode", 102, "StatusText", "Forkert e-mail eller adgangskode");
            result.addProperty("Token", "");
        }
        return wrap("GetTokenResult", result);
    }

    private JsonObject forgotPassword(JsonObject request) throws IOException {
        // Nothing is sent anywhere; the answer depends only on whether the e-mail is in
        // users.json.
        JsonObject result = user(text(request, "email")) != null
                ? status("StatusCode", 0, "StatusText", "Din adgangskode er sendt til din e-mail")
                : status("StatusCode", 103, "StatusText", "Ukendt e-mail-adresse");
        return wrap("ForgotPasswordResult", result);
    }

    /**
     * Only the configurations the token's user sees.
     */
    private JsonObject getAppConfigurations(JsonObject user) throws IOException {
        if (user == null) {
            return wrap("GetAppConfigurationsResult", status("StatusCode", 101, "StatusText", INVALID_TOKEN));
        }
        JsonArray configurations = new JsonArray();
        // Configurations are kept when their Id, as text, is in the user's Configurations list.
        for (JsonElement configuration : read("configurations.json").getAsJsonArray()) {
            if (sees(user, configuration.getAsJsonObject().get("Id").getAsString())) {
                configurations.add(configuration);
            }
        }
        JsonObject result = status("StatusCode", 0, "StatusText", "");
        result.add("AppConfigurations", configurations);
        return wrap("GetAppConfigurationsResult", result);
    }

    private JsonObject getLatestAppVersion() throws IOException {
        JsonObject result = status("StatusCode", 0, "StatusText", "");
        result.add("Version", read("version.json").getAsJsonObject().get("Version"));
        return wrap("GetLatestAppVersionResult", result);
    }

    private JsonObject getMapInfo(JsonObject request, JsonObject user) throws IOException {
        JsonObject map = map(request, user);
        if (map == null) {
            return wrap("GetMapInfoResult", noMap(user));
        }
        // From here on, the calls use the keys StatusKode and StatusTekst, whereas GetToken,
        // ForgotPassword and GetAppConfigurations use StatusCode and StatusText.
        JsonObject result = status("StatusKode", 0, "StatusTekst", "");
        // Both are copied as they stand in maps.json; a missing one is added as JsonNull and
        // written as null, because the Gson instance serialises nulls.
        result.add("Controls", map.get("Controls"));
        result.add("Layers", map.get("Layers"));
        return wrap("GetMapInfoResult", result);
    }

    /**
     * The references of the map's layers whose Extent meets the asked box.
     */
    private JsonObject getMapLayerList(JsonObject request, JsonObject user) throws IOException {
        JsonObject map = map(request, user);
        if (map == null) {
            return wrap("GetMapLayerListResult", noMap(user));
        }
        // A missing bbox gives null here, so meets throws and the call answers 500. The box, like
        // each Extent, is min x, min y, max x, max y.
        double[] box = gson.fromJson(request.get("bbox"), double[].class);
        JsonArray references = new JsonArray();
        for (JsonElement element : map.getAsJsonArray("Layers")) {
            JsonObject layer = element.getAsJsonObject();
            double[] extent = gson.fromJson(layer.get("Extent"), double[].class);
            // Layers with an empty Reference or no Extent are never listed.
            if (!layer.get("Reference").getAsString().isEmpty() && extent != null && meets(extent, box)) {
                references.add(layer.get("Reference"));
            }
        }
        JsonObject result = status("StatusKode", 0, "StatusTekst", "");
        result.add("LayerReferenceList", references);
        // Message is added even when references were found.
        result.addProperty("Message", "Der er ingen lag i dette område");
        return wrap("GetMapLayerListResult", result);
    }

    /**
     * The stored features of the asked WFS types within the box, as base64 GML. The box is in
     * the given srs: EPSG:25832 (UTM zone 32) or else WGS84 degrees; stored coordinates are WGS84.
     */
    private JsonObject getFeature(JsonObject request, JsonObject user) throws IOException {
        if (user == null) {
            return wrap("GetFeatureResult", status("StatusKode", 101, "StatusTekst", INVALID_TOKEN));
        }
        JsonArray types = new JsonArray();
        // Types are later matched with JsonArray.contains, which compares JSON elements, so a
        // WfstId sent as a string never matches a numeric FeatureTypeID.
        for (JsonElement object : request.getAsJsonArray("wfst_objects")) {
            types.add(object.getAsJsonObject().get("WfstId"));
        }
        // Any srs without 25832, including a missing one (read as ""), is treated as degrees.
        boolean utm = text(request, "srs").contains("25832");
        double lon1 = request.get("ll_lon").getAsDouble(), lat1 = request.get("ll_lat").getAsDouble();
        double lon2 = request.get("ur_lon").getAsDouble(), lat2 = request.get("ur_lat").getAsDouble();
        // The corners are normalised, so either order works; for example, ll_lon 12 and ur_lon 10
        // give min x 10 and max x 12.
        double[] box = {Math.min(lon1, lon2), Math.min(lat1, lat2), Math.max(lon1, lon2), Math.max(lat1, lat2)};
        StringBuilder gml = new StringBuilder("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\"")
                .append(" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:app=\"http://vandvaerk.example/app\">");
        for (JsonObject feature : features()) {
            // The bounds start inverted so that the first point sets them; a feature with no
            // points keeps them and never meets any box.
            double[] bounds = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            StringBuilder geometry = new StringBuilder();
            JsonArray rings = feature.getAsJsonArray("Coordinates");
            for (int i = 0; i < rings.size(); i++) {
                StringBuilder coordinates = new StringBuilder();
                for (JsonElement point : rings.get(i).getAsJsonArray()) {
                    double lon = point.getAsJsonArray().get(0).getAsDouble(), lat = point.getAsJsonArray().get(1).getAsDouble();
                    // Only the bounds use the projected values, and the coordinates written into
                    // the GML stay the stored longitude and latitude.
                    double[] xy = utm ? utm32(lon, lat) : new double[]{lon, lat};
                    bounds = new double[]{Math.min(bounds[0], xy[0]), Math.min(bounds[1], xy[1]),
                            Math.max(bounds[2], xy[0]), Math.max(bounds[3], xy[1])};
                    coordinates.append(coordinates.length() > 0 ? " " : "").append(lon).append(',').append(lat);
                }
                // The first ring is the outer boundary and every later ring is an inner one;
                // non-polygon geometries write each ring as a plain coordinates element.
                String boundary = i == 0 ? "gml:outerBoundaryIs" : "gml:innerBoundaryIs";
                geometry.append(feature.get("Geometry").getAsString().equals("Polygon")
                        ? "<" + boundary + "><gml:LinearRing><gml:coordinates>" + coordinates + "</gml:coordinates></gml:LinearRing></" + boundary + ">"
                        : "<gml:coordinates>" + coordinates + "</gml:coordinates>");
            }
            // The box test needs the bounds, so the filter comes after the ring loop has built
            // them.
            if (!types.contains(feature.get("FeatureTypeID")) || !meets(bounds, box)) {
                continue;
            }
            String fid = feature.get("Fid").getAsString();
            // For example, a fid of name.101 gives the element app:name; a fid without a dot makes
            // substring throw, and the call answers 500.
            String type = "app:" + fid.substring(0, fid.indexOf('.'));
            String shape = "gml:" + feature.get("Geometry").getAsString();
            gml.append("<gml:featureMember><").append(type).append(" fid=\"").append(fid).append("\"><app:geom geometri=\"true\"><")
                    .append(shape).append('>').append(geometry).append("</").append(shape).append("></app:geom>");
            for (Map.Entry<String, JsonElement> value : feature.getAsJsonObject("Values").entrySet()) {
                // Values are escaped with xml(), but keys are used as element names without
                // change.
                gml.append("<app:").append(value.getKey()).append('>').append(xml(value.getValue().getAsString())).append("</app:").append(value.getKey()).append('>');
            }
            gml.append("<app:le34_timestamp>").append(feature.get("Timestamp").getAsString()).append("</app:le34_timestamp></").append(type).append("></gml:featureMember>");
        }
        gml.append("</wfs:FeatureCollection>");
        JsonObject result = status("StatusKode", 0, "StatusTekst", "");
        // The GML is UTF-8 encoded before base64.
        result.addProperty("GEOServerResponse", Base64.getEncoder().encodeToString(gml.toString().getBytes(StandardCharsets.UTF_8)));
        return wrap("GetFeatureResult", result);
    }

    /**
     * Starts a new upload; the app checks no status here, only the Value.
     */
    private JsonObject hentIdViaMeta(JsonObject request) {
        // Ids rise across all users and calls, and no token is checked here.
        int id = lastUploadId.incrementAndGet();
        // The whole request is stored under Request.
        upload(id).add("Request", request);
        JsonObject result = new JsonObject();
        result.addProperty("Value", id);
        return wrap("HentIdViaMetaResult", result);
    }

    /**
     * Adds the sent features and attributes to the upload. UploadData answers unwrapped.
     */
    private JsonObject uploadData(JsonObject request, JsonObject user, boolean wfst) {
        JsonObject result = status("StatusKode", user == null ? 101 : 0, "StatusTekst", user == null ? INVALID_TOKEN : "");
        if (user != null) {
            // The id need not come from HentIdViaMeta, because upload() creates an empty upload
            // for any id.
            JsonObject upload = upload(request.get("metadata_id").getAsInt());
            // The flag from the latest call overwrites any earlier one.
            upload.addProperty("WFST", wfst);
            for (String list : new String[]{"features", "attributes"}) {
                if (request.has(list)) {
                    // Lists are appended to, so repeated calls add up and duplicates are kept.
                    upload.getAsJsonArray(list).addAll(request.getAsJsonArray(list));
                }
            }
        }
        // UploadData returns the bare status object, while UploadDataWFST wraps it.
        return wfst ? wrap("UploadDataWFSTResult", result) : result;
    }

    /**
     * Keeps the file under the name metadata_groupid_attr_id and its query values with that Name
     * in the upload; only the HTTP status counts for the app.
     */
    private int uploadFile(String query, byte[] body) throws IOException {
        JsonObject file = new JsonObject();
        // A request with no query passes null here; split then throws, and handle answers 500.
        for (String pair : query.split("&")) {
            // The limit of 2 keeps any further equals signs in the value; only values are
            // URL-decoded, keys are not.
            String[] parts = pair.split("=", 2);
            file.addProperty(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        // An unknown token gives 401, and nothing is stored.
        if (user(tokens.get(text(file, "token"))) == null) {
            return 401;
        }
        // For example, metadata 1001, groupid 3 and attr_id 7 give 1001_3_7. Sending the same
        // triple again replaces the bytes but adds another entry to files.
        String name = text(file, "metadata") + "_" + text(file, "groupid") + "_" + text(file, "attr_id");
        receivedFiles.put(name, body);
        file.addProperty("Name", name);
        // metadata must be an integer; a missing or non-numeric one throws, and handle answers
        // 500.
        upload(file.get("metadata").getAsInt()).getAsJsonArray("files").add(file);
        return 200;
    }

    /**
     * Finishes the upload; a WFS-T upload is applied to the WFS features once.
     */
    private JsonObject afslutUpload(JsonObject request, JsonObject user, String resultKey) throws IOException {
        if (user == null) {
            return wrap(resultKey, status("StatusKode", 101, "StatusTekst", INVALID_TOKEN));
        }
        JsonObject upload = upload(request.get("metadata_id").getAsInt());
        // The Finished check applies a WFS-T upload only once, and a repeated finish just answers
        // 0. A plain AfslutUpload also sets Finished, after which AfslutUploadWFST no longer
        // applies anything.
        if (resultKey.equals("AfslutUploadWFSTResult") && !upload.get("Finished").getAsBoolean()) {
            // Stored so that HentUploadStatus can report the groups that were not applied.
            upload.add("NotSynchronised", applyWfst(upload));
        }
        upload.addProperty("Finished", true);
        return wrap(resultKey, status("StatusKode", 0, "StatusTekst", ""));
    }

    /**
     * Applies each registration (group) of a WFS-T upload: CREATE makes a feature with a new fid
     * from the points, UPDATE replaces the geometry (when points came) and the sent values of
     * the feature with the sent fid, DELETE removes it. A file becomes the URL it is served at.
     * Returns the groups that could not be applied (no points to create, or an unknown fid).
     */
    private JsonArray applyWfst(JsonObject upload) throws IOException {
        // Groups are keyed by the group id as text and kept in first-seen order; features are read
        // first, so a group's first item is a point whenever it has one.
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (String list : new String[]{"features", "attributes", "files"}) {
            for (JsonElement item : upload.getAsJsonArray(list)) {
                String group = text(item.getAsJsonObject(), list.equals("files") ? "groupid" : "GroupId");
                groups.computeIfAbsent(group, key -> new ArrayList<>()).add(item.getAsJsonObject());
            }
        }
        JsonArray notSynchronised = new JsonArray();
        // The lock covers the whole apply, and features() takes the same lock, so GetFeature never
        // sees half of an upload. A synchronizedMap locks on itself, so this also blocks the map's
        // own methods.
        synchronized (changedFeatures) {
            for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
                List<JsonObject> points = new ArrayList<>();
                JsonObject values = new JsonObject();
                String timestamp = "";
                for (JsonObject item : group.getValue()) {
                    // The kind of item is told by its keys: Latitude means a point, attr_id a
                    // received file, and anything else an attribute value.
                    if (item.has("Latitude")) {
                        points.add(item);
                    } else if (item.has("attr_id")) {
                        // The value of a file attribute is getUrl() + /files/ + Name, the same
                        // place the file is served from.
                        values.addProperty(attributeName(item.get("attr_id").getAsInt()), getUrl() + "/files/" + text(item, "Name"));
                    } else {
                        values.addProperty(attributeName(item.get("AttributeId").getAsInt()), text(item, "Value"));
                    }
                    // The timestamp comes from the first item that has a non-empty created or
                    // CreatedOnDevice value.
                    timestamp = timestamp.isEmpty() ? text(item, item.has("created") ? "created" : "CreatedOnDevice") : timestamp;
                }
                // List.sort is stable, so points with the same OrderInGroup keep the order they
                // were sent in.
                points.sort((a, b) -> a.get("OrderInGroup").getAsInt() - b.get("OrderInGroup").getAsInt());
                JsonObject first = group.getValue().get(0);
                // Action and fid are read from the group's first item, under either of two key
                // spellings.
                String action = text(first, first.has("wfst_action") ? "wfst_action" : "WFSTAction");
                String fid = text(first, first.has("wfst_feature_id") ? "wfst_feature_id" : "WFSTFeatureId");
                JsonObject feature = null;
                // CREATE ignores any sent fid and builds a new one from the definition's
                // Name_Mapped and the counter.
                if (action.equals("CREATE") && !points.isEmpty()) {
                    JsonObject definition = featureDefinition(points.get(0).get("FeatureId").getAsInt());
                    String type = definition.get("Type").getAsString();
                    fid = definition.get("Name_Mapped").getAsString() + "." + lastFeatureId.incrementAndGet();
                    feature = new JsonObject();
                    feature.addProperty("Fid", fid);
                    feature.add("FeatureTypeID", definition.getAsJsonObject("WFSFeatureType").get("FeatureTypeID"));
                    // Type "0" gives Point, "1" gives LineString, and any other value gives
                    // Polygon.
                    feature.addProperty("Geometry", type.equals("0") ? "Point" : type.equals("1") ? "LineString" : "Polygon");
                    feature.add("Values", new JsonObject());
                } else if (!action.equals("CREATE") && feature(fid) != null) {
                    feature = feature(fid).deepCopy();
                }
                // Example: CREATE with no points, or UPDATE of a fid that is not there, puts the
                // group id into the list returned.
                if (feature == null) {
                    notSynchronised.add(group.getKey());
                    continue;
                }
                if (action.equals("DELETE")) {
                    // JsonNull hides the feature in features(), so a later UPDATE or DELETE of
                    // that fid finds nothing.
                    changedFeatures.put(fid, JsonNull.INSTANCE);
                    continue;
                }
                // Without points the geometry is kept; sent values overwrite those with the same
                // names, and other values stay as they were.
                if (!points.isEmpty()) {
                    feature.add("Coordinates", rings(points));
                }
                for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                    feature.getAsJsonObject("Values").add(value.getKey(), value.getValue());
                }
                // A space between date and time becomes T; with no timestamp sent, the value is
                // "".
                feature.addProperty("Timestamp", timestamp.replace(' ', 'T'));
                changedFeatures.put(fid, feature);
            }
        }
        return notSynchronised;
    }

    /**
     * The points as rings of [lon, lat]: the outer one (no InnerBoundaryId) first, then one per
     * inner boundary, each in the sent order.
     */
    private static JsonArray rings(List<JsonObject> points) {
        Map<String, JsonArray> rings = new LinkedHashMap<>();
        // The empty key is put first, so the outer ring comes first even when an inner point
        // arrives earlier; it stays empty if every point has an InnerBoundaryId.
        rings.put("", new JsonArray());
        for (JsonObject point : points) {
            JsonArray coordinates = new JsonArray();
            // Each coordinate pair is in the order longitude, latitude, the same order getFeature
            // reads.
            coordinates.add(point.get("Longitude"));
            coordinates.add(point.get("Latitude"));
            rings.computeIfAbsent(text(point, "InnerBoundaryId"), key -> new JsonArray()).add(coordinates);
        }
        JsonArray result = new JsonArray();
        rings.values().forEach(result::add);
        return result;
    }

    /**
     * The WFS features now: those of features.json with the changes of finished WFS-T uploads.
     */
    private List<JsonObject> features() throws IOException {
        Map<String, JsonElement> features = new LinkedHashMap<>();
        for (JsonElement feature : read("features.json").getAsJsonArray()) {
            features.put(feature.getAsJsonObject().get("Fid").getAsString(), feature);
        }
        synchronized (changedFeatures) {
            // putAll replaces file features with the same fid in place, keeping their position,
            // and appends new fids after them.
            features.putAll(changedFeatures);
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement feature : features.values()) {
            // Deleted features, stored as JsonNull, are dropped here.
            if (feature.isJsonObject()) {
                result.add(feature.getAsJsonObject());
            }
        }
        return result;
    }

    /**
     * The feature with this fid now, or null.
     */
    private JsonObject feature(String fid) throws IOException {
        // Each lookup rebuilds the list from features.json and changedFeatures, and the first
        // match wins.
        for (JsonObject feature : features()) {
            if (feature.get("Fid").getAsString().equals(fid)) {
                return feature;
            }
        }
        return null;
    }

    /**
     * The configured feature with this ID, from any configuration.
     */
    private JsonObject featureDefinition(int id) throws IOException {
        for (JsonElement configuration : read("configurations.json").getAsJsonArray()) {
            for (JsonElement feature : configuration.getAsJsonObject().getAsJsonObject("DataDictionary").getAsJsonArray("Features")) {
                if (feature.getAsJsonObject().get("ID").getAsInt() == id) {
                    return feature.getAsJsonObject();
                }
            }
        }
        // The exception is a runtime one, so the call answers 500; groups applied before it stay
        // in changedFeatures, while Finished is still false.
        throw new IllegalArgumentException("Unknown feature " + id);
    }

    /**
     * The Name_Mapped of the configured attribute with this ID, which is unique over all configurations.
     */
    private String attributeName(int id) throws IOException {
        for (JsonElement configuration : read("configurations.json").getAsJsonArray()) {
            for (JsonElement feature : configuration.getAsJsonObject().getAsJsonObject("DataDictionary").getAsJsonArray("Features")) {
                for (JsonElement attribute : feature.getAsJsonObject().getAsJsonArray("Attributes")) {
                    if (attribute.getAsJsonObject().get("ID").getAsInt() == id) {
                        return attribute.getAsJsonObject().get("Name_Mapped").getAsString();
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown attribute " + id);
    }

    /**
     * 0 once the upload is finished, with the groups that could not be applied, else 222.
     */
    private JsonObject hentUploadStatus(JsonObject request, JsonObject user) {
        JsonObject result;
        if (user == null) {
            result = status("StatusKode", 101, "StatusTekst", INVALID_TOKEN);
        } else if (upload(request.get("metadata_id").getAsInt()).get("Finished").getAsBoolean()) {
            result = status("StatusKode", 0, "StatusTekst", "");
            // NotSynchronised stays empty unless an AfslutUploadWFST applied the upload.
            result.add("GroupIds", upload(request.get("metadata_id").getAsInt()).getAsJsonArray("NotSynchronised"));
        } else {
            result = status("StatusKode", 222, "StatusTekst", "Upload behandles");
        }
        return wrap("HentUploadStatusResult", result);
    }

    /**
     * The upload with this id, made empty the first time it is asked for.
     */
    private JsonObject upload(int id) {
        // computeIfAbsent on the ConcurrentHashMap creates each upload only once, even if calls
        // overlap.
        return uploads.computeIfAbsent(id, key -> {
            JsonObject upload = new JsonObject();
            upload.add("features", new JsonArray());
            upload.add("attributes", new JsonArray());
            upload.add("files", new JsonArray());
            upload.add("NotSynchronised", new JsonArray());
            upload.addProperty("Finished", false);
            return upload;
        });
    }

    /**
     * The map of the asked data dictionary, or null when there is no user (unknown token), the
     * user does not see that configuration or there is no map for it.
     */
    private JsonObject map(JsonObject request, JsonObject user) throws IOException {
        String id = text(request, "data_dictionary_id");
        // maps.json is one object keyed by data dictionary id.
        JsonElement map = read("maps.json").getAsJsonObject().get(id);
        return user != null && sees(user, id) && map != null ? map.getAsJsonObject() : null;
    }

    private static JsonObject noMap(JsonObject user) {
        // An unknown token gives 101; an unseen configuration and a missing map both give 1.
        return user == null ? status("StatusKode", 101, "StatusTekst", INVALID_TOKEN)
                : status("StatusKode", 1, "StatusTekst", "Intet kort til denne konfiguration");
    }

    /**
     * The user with this e-mail (any case) from users.json, or null.
     */
    private JsonObject user(String email) throws IOException {
        for (JsonElement user : read("users.json").getAsJsonArray()) {
            // equalsIgnoreCase(null) is false, so a null e-mail finds no user.
            if (user.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sees(JsonObject user, String configurationId) {
        // Ids are compared as text, so a number 5 in the list matches the id "5".
        for (JsonElement id : user.getAsJsonArray("Configurations")) {
            if (id.getAsString().equals(configurationId)) {
                return true;
            }
        }
        return false;
    }

    private JsonElement read(String name) throws IOException {
        // The file is parsed on every call; a missing file throws an IOException, which handle
        // does not catch.
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * The value as text, or "" when the key is missing or null.
     */
    private static String text(JsonObject object, String key) {
        // For example, {"a": null} gives "" for a, and a number gives its text.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static JsonObject status(String codeKey, int code, String textKey, String text) {
        JsonObject result = new JsonObject();
        result.addProperty(codeKey, code);
        result.addProperty(textKey, text);
        return result;
    }

    private static JsonObject wrap(String key, JsonObject result) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, result);
        return wrapper;
    }

    /**
     * Whether two boxes, each given as min x, min y, max x, max y, have a point in common.
     */
    private static boolean meets(double[] a, double[] b) {
        // Touching edges count as meeting: [0,0,1,1] and [1,1,2,2] share the point (1,1).
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * WGS84 longitude and latitude to UTM zone 32 easting and northing (transverse Mercator
     * series, GRS80).
     */
    private static double[] utm32(double lon, double lat) {
        // These are the GRS80 semi-major axis and squared eccentricity, with the UTM scale factor
        // 0.9996 on the central meridian.
        double a = 6378137, e2 = 0.00669438002290, ep2 = e2 / (1 - e2), k0 = 0.9996;
        double phi = Math.toRadians(lat), sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        // A is the longitude offset from the zone's central meridian at 9 degrees, scaled by
        // cos(lat).
        double n = a / Math.sqrt(1 - e2 * sin * sin), t = tan * tan, c = ep2 * cos * cos, A = Math.toRadians(lon - 9) * cos;
        // m is the length of the meridian arc from the equator to the latitude.
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi) - 35 * e2 * e2 * e2 / 3072 * Math.sin(6 * phi));
        // Worked example: lon 9 and lat 0 give A = 0 and m = 0, so x = 500000 (the false easting)
        // and y = 0.
        double x = 500000 + k0 * n * (A + (1 - t + c) * Math.pow(A, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(A, 5) / 120);
        double y = k0 * (m + n * tan * (A * A / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(A, 4) / 24 + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(A, 6) / 720));
        return new double[]{x, y};
    }

    private static String xml(String text) {
        // The ampersand is replaced first so the entities added after it are not escaped twice;
        // quotes are left alone, since the text goes only into element content.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        // Reads until read returns -1 at the end of the stream.
        for (int length; (length = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // Length -1 declares no body, whereas 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
