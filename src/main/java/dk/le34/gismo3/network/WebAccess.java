/*
 * Talks to the customer-user service and the upload service over HTTP: it logs users in and gets
 * tokens, loads app configurations with their data dictionaries, fetches map features, and uploads
 * recorded points, attribute values and files. Most calls build a JSON body by string
 * concatenation, send it through postHttp, and parse a named result object with org.json.
 * getFeature and postData use the Retrofit mobile service instead. A non-zero status code in a
 * result is passed to handleServerError before the method throws. For code 101, handleServerError
 * first fetches and stores a new token from the saved credentials, then posts a ServerErrorEvent
 * on the app bus.
 */
package dk.le34.gismo3.network;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.LogOnException;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.CheckboxAttribute;
import dk.le34.gismo3.data.DataDictionary;
import dk.le34.gismo3.data.DateAttribute;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureAddOn;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.data.ImageAngleAttribute;
import dk.le34.gismo3.data.LabelAttribute;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.MenuItem;
import dk.le34.gismo3.data.NumericAttribute;
import dk.le34.gismo3.data.PointInfoAttribute;
import dk.le34.gismo3.data.PointInfoLayer;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.TextAttribute;
import dk.le34.gismo3.data.TimeAttribute;
import dk.le34.gismo3.data.UploadStatusInfo;
import dk.le34.gismo3.data.retrofit.GeoServerResponse;
import dk.le34.gismo3.data.retrofit.GetFeatureModel;
import dk.le34.gismo3.data.retrofit.WfstObject;
import dk.le34.gismo3.network.model.AttributeValueModel;
import dk.le34.gismo3.network.model.FeatureGeoPoint;
import dk.le34.gismo3.network.model.PointUploadRequest;
import dk.le34.gismo3.network.model.ResponseObject;
import dk.le34.gismo3.network.retrofit.OKHttpDependency;
import dk.le34.gismo3.network.retrofit.services.GIS34MobileService;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.DeviceUtils;
import dk.le34.gismo3.utilities.ExternalStorageHelper;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no instance state, so each call stands alone apart from the token and credentials kept in
 * preferences and the HTTP client supplied by OKHttpDependency.
 */
public class WebAccess {
    /**
     * The upload-service results name their text field StatusTekst and their code StatusKode,
     * while the customer-user results use StatusText and StatusCode, so the key depends on which
     * service answered.
     */
    private static final String RESULT_KEY_STATUS_TEXT = "StatusTekst";
    public static final int CONNECTION_TIMEOUT_SECONDS = 60;

    /**
     * A status code with this value is the only one for which handleServerError tries to renew the
     * token before reporting the error.
     */
    public static final int SERVER_ERROR_INVALID_USER_OR_TOKEN = 101;

    /**
     * Put into the reported status in place of 101 when the renewal got a token, so listeners on
     * the bus can tell a renewed login from a failed one.
     */
    public static final int SERVER_TOKEN_RENEWED = 23456;

    /**
     * Sends the email as a JSON-quoted string and returns normally only when ForgotPasswordResult
     * has StatusCode 0; any other code is reported and then thrown as a LogOnException carrying
     * the same code and text.
     */
    public void forgotPassword(String email) throws Exception {
        String url = GlobalState.CustomerUserService + "/customeruserservice.svc/json/ForgotPassword";
        String jsonParams = "{\"email\":" + JSONObject.quote(email) + "}";
        // postHttp has already thrown an IOException for a non-2xx HTTP status, so parsing only
        // runs on a successful response.
        ResponseBody response = postHttp(url, jsonParams);
        // string() reads the whole body and closes it, so the body can be read only once and the
        // text is kept for both logging and parsing.
        String resultResponse = response.string();

        Utils.log("METHOD: forgotPassword");
        Utils.log("REQUEST: " + jsonParams);
        Utils.log("RESPONSE: " + resultResponse);

        JSONObject jsonObj = new JSONObject(resultResponse);
        jsonObj = jsonObj.getJSONObject("ForgotPasswordResult");
        int statusCode = jsonObj.getInt("StatusCode");
        String statusTekst = jsonObj.getString("StatusText");
        if (statusCode != 0) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusCode);
            handleServerError(webServerError);
            throw new LogOnException(statusCode, statusTekst);
        }
    }

    /**
     * Public entry point that always reports a failed login through handleServerError before
     * throwing.
     */
    public String getToken(String username, String password, String version, String system) throws Exception {
        return getToken(username, password, version, system, true);
    }

    /**
     * With showError false a failed login only throws. handleServerError relies on this so that a
     * failed renewal cannot post a second event or call itself again.
     */
    private String getToken(String username, String password, String version, String system, boolean showError) throws Exception {
        String url = GlobalState.CustomerUserService + "/customeruserservice.svc/json/GetToken";
        // Email and password are escaped with JSONObject.quote, while version and system are
        // placed between literal quotes. The system value fills both the agent and the system
        // fields.
        String jsonParams = "{\"email\":" + JSONObject.quote(username) + ",\"password\":" + JSONObject.quote(password) + ",\"agent\":\"" + system + "\",\"version\":\"" + version + "\",\"system\":\"" + system + "\"}";
        ResponseBody response = postHttp(url, jsonParams);
        String resultResponse = response.string();

        Utils.log("METHOD: getToken");
        // The quoted password text is swapped for *** before logging, so the secret does not reach
        // the log while the rest of the request stays readable.
        Utils.log("REQUEST: " + jsonParams.replace("\"password\":" + JSONObject.quote(password), "\"password\":\"***\""));
        Utils.log("RESPONSE: " + resultResponse);

        JSONObject jsonObj = new JSONObject(resultResponse);
        jsonObj = jsonObj.getJSONObject("GetTokenResult");
        int statusCode = jsonObj.getInt("StatusCode");
        String statusTekst = jsonObj.getString("StatusText");
        // Token is read before the status check, so the result must contain a Token key even when
        // StatusCode is non-zero, or a JSONException is thrown in place of the LogOnException.
        String token = jsonObj.getString("Token");

        if (statusCode != 0) {
            if (showError) {
                WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusCode);
                handleServerError(webServerError);
            }
            throw new LogOnException(statusCode, statusTekst);
        }

        return token;

    }

    /**
     * Asks for features inside the box from (llLon, llLat) to (urLon, urLat) in the given srs.
     * Each WFS-T type id is paired with the filter at the same index, and the server's
     * Base64-encoded geo response is returned decoded as text.
     */
    public String getFeature(String token, double llLon, double llLat, double urLon, double urLat, Integer[] wfstIds, String[] filters, String srs) throws Exception {

        GIS34MobileService service = GlobalState.getAppInsatnce().getRetrofitAdapter().getMobileService();

        List<WfstObject> wfstObjects = new ArrayList<>();

        // wfstIds and filters are paired by index, so filters must be at least as
        // long as wfstIds.
        for (int i = 0; i < wfstIds.length; i++) {
            WfstObject wfstObject = new WfstObject(wfstIds[i], filters[i]);
            wfstObjects.add(wfstObject);
        }

        GetFeatureModel model = new GetFeatureModel(token, llLon, llLat, urLon, urLat, wfstObjects, srs);

        Call<GeoServerResponse.GetFeatureResponse> featureRequestCall = service.getFeatures(model);

        // execute() blocks until the reply arrives, so on Android this has to run off the main
        // thread.
        Response<GeoServerResponse.GetFeatureResponse> featureResponse = featureRequestCall.execute();
        // An HTTP-level failure throws straight away without calling handleServerError; only a
        // status code inside a successful body is reported.
        if (!featureResponse.isSuccessful()) {
            throw new IOException("Unexpected code " + featureResponse.code());
        }
        GeoServerResponse.GetFeatureResponse getFeatureResponse = featureResponse.body();
        GeoServerResponse response = getFeatureResponse.getResponse();

        // A non-zero status code inside GetFeatureResponse is reported and then thrown as a plain
        // Exception whose message is "code text".
        if (response.getStatusCode() != 0) {
            String statusTekst = response.getStatusTekst();
            WebServerStatusResponse webServerError = new WebServerStatusResponse(response.getStatusTekst(), response.getStatusCode());
            handleServerError(webServerError);
            throw new Exception(response.getStatusCode() + " " + statusTekst);
        } else {
            // The decoded bytes are turned into text with the platform default charset.
            byte[] decodedBytes = Base64.decode(response.getGeoResponse(), Base64.DEFAULT);
            return new String(decodedBytes);
        }
    }

    /**
     * Loads every app configuration the token may use and maps each JSON entry, including its
     * themes, add-ons, point-info layers and data dictionary, onto a new AppConfig. A missing key
     * anywhere makes org.json throw and aborts the whole list.
     */
    public ArrayList<AppConfig> getAppConfigurations(String token) throws Exception {
        String url = GlobalState.CustomerUserService + "/CustomerUserService.svc/json/GetAppConfigurations";
        // The token goes between literal quotes without escaping, so the request is valid JSON
        // only when the token contains no quote or backslash.
        String jsonParams = "{\"token\":\"" + token + "\"}";
        ResponseBody response = postHttp(url, jsonParams);
        String resultResponse = response.string();

        Utils.logVerbose("METHOD: getAppConfigurations Url: " + url);
        Utils.logVerbose("REQUEST: " + jsonParams);
        Utils.logVerbose("RESPONSE: " + resultResponse);

        JSONObject jsonObj = new JSONObject(resultResponse);
        jsonObj = jsonObj.getJSONObject("GetAppConfigurationsResult");
        int statusCode = jsonObj.getInt("StatusCode");
        String statusTekst = jsonObj.getString("StatusText");

        ArrayList<AppConfig> appConfigurations = new ArrayList<AppConfig>();

        // On error nothing is returned: the empty list built above is dropped and the exception
        // carries "code text".
        if (statusCode != 0) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusCode);
            handleServerError(webServerError);
            throw new Exception(statusCode + " " + statusTekst);
        } else {
            JSONArray appConfigs = jsonObj.getJSONArray("AppConfigurations");
            for (int i = 0; i < appConfigs.length(); i++) {
                JSONObject o = appConfigs.getJSONObject(i);
                AppConfig appConfig = new AppConfig();

                appConfig.AllowCache = o.getInt("AllowCache");
                appConfig.Changed = o.getString("Changed");
                appConfig.Created = o.getString("Created");
                appConfig.Id = o.getInt("Id");
                appConfig.Logging = o.getString("Logging");
                appConfig.MaxCacheZoomLevel = o.getInt("MaxCacheZoomLevel");
                appConfig.MinCacheZoomLevel = o.getInt("MinCacheZoomLevel");
                appConfig.Name = o.getString("Name");
                appConfig.Precision = o.getInt("Precision");
                appConfig.Version = o.getInt("Version");
                appConfig.DefaultZoomLevel = o.getInt("DefaultZoomLevel");
                // The nested data dictionary is parsed by getDataDictionary, so a bad attribute
                // entry there fails the whole configuration load as well.
                appConfig.DataDictionary = this.getDataDictionary(o.getJSONObject("DataDictionary"));

                JSONArray featuresThemes = o.getJSONArray("FeatureThemes");

                for (int j = 0; j < featuresThemes.length(); j++) {

                    JSONObject ft = featuresThemes.getJSONObject(j);
                    FeatureTheme theme = new FeatureTheme();
                    // Themes are appended to the list AppConfig already owns; the list is never
                    // replaced here.
                    theme.AttributeId = ft.getInt("AttributeId");
                    theme.FeatureId = ft.getInt("FeatureId");

                    // org.json's getString turns a JSON null into the text "null", which becomes an
                    // empty value; the letters inside a longer value stay.
                    theme.AttributeValue = ft.getString("AttributeValue").replaceAll("^null$", "");
                    theme.ColorIcon = ft.getString("ColorIcon").replaceAll("^null$", "");

                    appConfig.FeatureThemes.add(theme);
                }

                JSONArray featuresAddOns = o.getJSONArray("FeatureAddOns");

                for (int j = 0; j < featuresAddOns.length(); j++) {

                    JSONObject addOn = featuresAddOns.getJSONObject(j);
                    FeatureAddOn featureAddOn = new FeatureAddOn();
                    featureAddOn.Tracing = addOn.getInt("Tracing");
                    featureAddOn.FeatureId = addOn.getInt("FeatureId");

                    appConfig.FeatureAddOns.add(featureAddOn);
                }

                JSONArray pointInfoLayers = o.getJSONArray("PointInfoLayers");

                // PointInfoLayers is replaced with a new list only when the server sends at least
                // one layer; an empty array leaves the field as AppConfig initialises it.
                if (pointInfoLayers.length() > 0) {
                    appConfig.PointInfoLayers = new ArrayList<PointInfoLayer>();
                    for (int j = 0; j < pointInfoLayers.length(); j++) {
                        JSONObject pil = pointInfoLayers.getJSONObject(j);
                        PointInfoLayer pointInfoLayer = new PointInfoLayer();
                        pointInfoLayer.Name = pil.getString("Name");
                        pointInfoLayer.LayerWrapperId = pil.getInt("LayerWrapperId");
                        pointInfoLayer.LayerReferenceId = pil.getInt("LayerReferenceId");
                        pointInfoLayer.WFSFeatureTypeName = pil.getString("WFSFeatureTypeName");

                        JSONArray attributes = pil.getJSONArray("Attributes");

                        for (int k = 0; k < attributes.length(); k++) {
                            JSONObject attribute = attributes.getJSONObject(k);
                            PointInfoAttribute pia = new PointInfoAttribute();

                            pia.Id = attribute.getInt("Id");
                            pia.Name = attribute.getString("Name");
                            // getBoolean accepts JSON true/false or the strings "true"/"false" and
                            // throws on anything else, including null.
                            pia.UseAsHeader = attribute.getBoolean("UseAsHeader");
                            pia.DisplayOnlyAsHeader = attribute.getBoolean("DisplayOnlyAsHeader");
                            pia.Caption = attribute.getString("Caption");
                            pia.Value = attribute.getString("Value");
                            pia.Type = attribute.getString("Type");

                            // Attributes are added to the list the PointInfoLayer already holds,
                            // in server order.
                            pointInfoLayer.Attributes.add(pia);
                        }
                        appConfig.PointInfoLayers.add(pointInfoLayer);
                    }
                }

                appConfigurations.add(appConfig);
            }
        }
        return appConfigurations;
    }

    /**
     * Builds a DataDictionary with its features and their typed attributes. Unknown attribute
     * types are skipped, and every other missing or mistyped key throws.
     */
    private DataDictionary getDataDictionary(JSONObject datadictionary) throws Exception {
        DataDictionary dd = new DataDictionary();
        dd.Description = datadictionary.getString("Description");
        dd.FullName = datadictionary.getString("FullName");
        dd.FullName_Mapped = datadictionary.getString("FullName_Mapped");
        dd.UserGuideURL = datadictionary.getString("UserGuideURL");
        dd.ID = datadictionary.getInt("ID");

        JSONArray features = datadictionary.getJSONArray("Features");

        for (int i = 0; i < features.length(); i++) {
            JSONObject f = features.getJSONObject(i);

            Feature feature = new Feature();
            feature.Name = f.getString("Name");
            feature.Name_Mapped = f.getString("Name_Mapped");
            feature.ID = f.getInt("ID");

            // The numeric type code is read as text. For example "0" gives POINT and "1" gives
            // LINE; any other value, such as "2" or "null", gives POLYGON.
            if (f.getString("Type").equals("0")) feature.Type = "POINT";
            else if (f.getString("Type").equals("1")) feature.Type = "LINE";
            else feature.Type = "POLYGON";

            feature.GeometryCreationAllowed = f.getBoolean("GeometryCreationAllowed");
            feature.GeometryUpdateAllowed = f.getBoolean("GeometryUpdateAllowed");
            feature.setGeometryDeleteAllowed(f.getBoolean("GeometryDeleteAllowed"));

            // null eller int (WFST feature id)
            if (!f.getString("WFSFeatureType").equals("null")) {
                JSONObject wfsTObj = f.getJSONObject("WFSFeatureType");
                feature.WFSTFeature = wfsTObj.getInt("FeatureTypeID");
            } else feature.WFSTFeature = 0;

            JSONArray attributes = f.getJSONArray("Attributes");
            // One variable serves every iteration. Each matched branch assigns a fresh instance
            // before use, and an unmatched __type takes the continue, so an old attribute is never
            // added again.
            Attribute attribute = null;
            for (int j = 0; j < attributes.length(); j++) {
                JSONObject jsonAttribute = attributes.getJSONObject(j);

                // Types are matched by prefix here, but the per-type blocks below compare the
                // exact name from AttributeTypeName. A new attribute class therefore needs a branch
                // in both places.
                if (jsonAttribute.getString("__type").startsWith("TextAttribute"))
                    attribute = new TextAttribute();
                else if (jsonAttribute.getString("__type").startsWith("MenuAttribute"))
                    attribute = new MenuAttribute();
                else if (jsonAttribute.getString("__type").startsWith("FileAttribute"))
                    attribute = new FileAttribute();
                else if (jsonAttribute.getString("__type").startsWith("DateAttribute"))
                    attribute = new DateAttribute();
                else if (jsonAttribute.getString("__type").startsWith("TimeAttribute"))
                    attribute = new TimeAttribute();
                else if (jsonAttribute.getString("__type").startsWith("NumericAttribute"))
                    attribute = new NumericAttribute();
                else if (jsonAttribute.getString("__type").startsWith("ImageAngleAttribute"))
                    attribute = new ImageAngleAttribute();
                else if (jsonAttribute.getString("__type").startsWith("CheckboxAttribute"))
                    attribute = new CheckboxAttribute();
                else if (jsonAttribute.getString("__type").startsWith("LabelAttribute"))
                    attribute = new LabelAttribute();
                else
                    continue;

                // AttributeTypeName is the __type text before the first colon, e.g.
                // "NumericAttribute:#Some.Namespace" gives "NumericAttribute". A __type without a
                // colon makes indexOf return -1 and substring throw.
                attribute.AttributeTypeName = jsonAttribute.getString("__type").substring(0, jsonAttribute.getString("__type").indexOf(":"));

                // Each attribute records its owning feature's ID, which must be assigned before
                // this loop.
                attribute.FeatureId = feature.ID;
                attribute.Alias = jsonAttribute.getString("Alias");

                // The three condition fields are turned from a JSON null into empty strings, so
                // later comparisons can test for emptiness and do not have to look for the text
                // "null".
                attribute.ConditionAttribute = jsonAttribute.getString("ConditionAttribute").replaceAll("^null$", "");
                attribute.ConditionOperator = jsonAttribute.getString("ConditionOperator").replaceAll("^null$", "");
                attribute.ConditionValue = jsonAttribute.getString("ConditionValue").replaceAll("^null$", "");
                attribute.ID = jsonAttribute.getInt("ID");
                attribute.Label = jsonAttribute.getString("Label");
                attribute.Name = jsonAttribute.getString("Name");
                attribute.Name_Mapped = jsonAttribute.getString("Name_Mapped");
                attribute.OnCreation = jsonAttribute.getString("OnCreation").replaceAll("^null$", "");
                attribute.OnUpdate = jsonAttribute.getString("OnUpdate").replaceAll("^null$", "");

                if (attribute.AttributeTypeName.equals("TextAttribute")) {
                    TextAttribute textAttribute = (TextAttribute) attribute;
                    textAttribute.Default = jsonAttribute.getString("Default").replaceAll("^null$", "");
                    // Length is checked as text first because getInt would throw on a JSON null;
                    // null therefore becomes 0.
                    textAttribute.Length = jsonAttribute.getString("Length").equals("null") ? 0 : jsonAttribute.getInt("Length");
                } else if (attribute.AttributeTypeName.equals("FileAttribute")) {
                    FileAttribute fileAttribute = (FileAttribute) attribute;
                    fileAttribute.MimeType = jsonAttribute.getString("MimeType").replaceAll("^null$", "");
                    fileAttribute.Length = jsonAttribute.getString("Length").equals("null") ? 0 : jsonAttribute.getInt("Length");
                } else if (attribute.AttributeTypeName.equals("ImageAngleAttribute")) {
                    // no extra properties to read
                } else if (attribute.AttributeTypeName.equals("MenuAttribute")) {
                    MenuAttribute menuAttribute = (MenuAttribute) attribute;
                    // Type is copied as given, without the null-to-empty mapping used for the menu
                    // items.
                    menuAttribute.Type = jsonAttribute.getString("Type");
                    JSONArray items = jsonAttribute.getJSONArray("Items");
                    for (int k = 0; k < items.length(); k++) {
                        JSONObject oitem = items.getJSONObject(k);

                        String name = oitem.getString("Name").replaceAll("^null$", "");
                        String deflt = oitem.getString("Default").replaceAll("^null$", "");
                        String displayName = oitem.getString("DisplayName").replaceAll("^null$", "");
                        // Each item keeps its Default, Name and DisplayName, with any JSON null
                        // turned into an empty string.
                        MenuItem mi = new MenuItem(deflt, name, displayName);
                        menuAttribute.Items.add(mi);
                    }
                } else if (attribute.AttributeTypeName.equals("NumericAttribute")) {
                    NumericAttribute numericAttribute = (NumericAttribute) attribute;
                    // DP, Min, Max and Default must all be numbers; a JSON null in any of them
                    // makes getInt or getDouble throw and aborts the dictionary.
                    numericAttribute.DecimalPrecision = jsonAttribute.getInt("DP");
                    numericAttribute.MinValue = jsonAttribute.getDouble("Min");
                    numericAttribute.MaxValue = jsonAttribute.getDouble("Max");
                    numericAttribute.DefaultValue = jsonAttribute.getDouble("Default");
                } else if (attribute.AttributeTypeName.equals("CheckboxAttribute")) {
                    CheckboxAttribute checkboxAttribute = (CheckboxAttribute) attribute;
                    // The checked state comes from ConditionValue, not from a default field.
                    // "true" gives true, a JSON null becomes "false" and so false, and any other
                    // text parses as false.
                    checkboxAttribute.checked = Boolean.parseBoolean(jsonAttribute.getString("ConditionValue").replace("null", "false"));
                    // The checkbox caption comes from Name, with a JSON null giving an empty
                    // caption.
                    checkboxAttribute.text = jsonAttribute.getString("Name").equals("null") ? "" : jsonAttribute.getString("Name");
                } else if (attribute.AttributeTypeName.equals("LabelAttribute")) {
                    LabelAttribute labelAttribute = (LabelAttribute) attribute;
                    labelAttribute.Text = jsonAttribute.getString("Name").replaceAll("^null$", "");
                }

                feature.Attributes.add(attribute);
            }

            dd.Features.add(feature);
        }

        // Logs the number of parsed features, which is smaller than the JSON array only when an
        // exception was thrown earlier.
        Utils.log("ANTAL FEATURES " + dd.Features.size());

        return dd;
    }

    /**
     * Registers a new upload from the device and app metadata and returns
     * HentIdViaMetaResult.Value. No status code is checked here, so an error result surfaces only
     * as a missing or non-integer Value.
     */
    public int getNewUploadIdViaMeta(String token, int dataDictionaryId, String brand, String model, String os, String version) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"token\":\"" + token + "\",");
        sb.append("\"data_dictionary_id\":" + dataDictionaryId + ",");
        sb.append("\"brand\":\"" + brand + "\",");
        sb.append("\"model\":\"" + model + "\",");
        sb.append("\"os\":\"" + os + "\",");
        sb.append("\"app_version\":\"" + version + "\"");
        sb.append("}");

        String baseUrl = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadService.svc/json/HentIdViaMeta";
        ResponseBody response = postHttp(baseUrl, sb.toString());
        String result = response.string();

        Utils.log("METHOD: getNewUploadIdViaMeta");
        Utils.log("REQUEST: " + sb);
        Utils.log("RESPONSE: " + result);

        JSONObject jsonObj = new JSONObject(result);
        jsonObj = jsonObj.getJSONObject("HentIdViaMetaResult");

        return jsonObj.getInt("Value");
    }

    /**
     * Builds the WFS-T upload JSON by hand and returns the local IDs of everything sent, points
     * first and then attribute values, in list order. The IDs are returned only when the server
     * replies with StatusKode 0.
     */
    public ArrayList<Integer> postDataWFST(String token, int metadataId, ArrayList<RuteGeoPoint> points, ArrayList<AttributeValue> attributes) throws Exception {
        ArrayList<Integer> uploadedRecordIds = new ArrayList<Integer>();

        // i and j only decide whether a comma must come before the next object in the features and
        // attributes arrays.
        int i = 0;
        int j = 0;

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"token\":\"" + token + "\",");
        sb.append("\"metadata_id\":" + metadataId + ",");
        sb.append("\"features\":[");

        // A null points list still yields an empty features array, because the array is opened
        // before this check and closed later.
        if (points != null) {
            for (RuteGeoPoint g : points) {
                if (i > 0) sb.append(",");
                sb.append("{");
                sb.append("\"Accuracy\":" + g.Accuracy + ",");
                sb.append("\"CreatedOnDevice\":\"" + g.Timestamp + "\",");
                sb.append("\"FeatureId\":" + g.FeatureId + ",");
                sb.append("\"GroupId\":\"" + g.GroupId + "\",");
                sb.append("\"Latitude\":" + g.Latitude + ",");
                sb.append("\"Altitude\":" + g.altitude + ",");
                sb.append("\"AltitudeAccuracy\":" + g.altitudeAccuracy + ",");
                sb.append("\"Direction\":" + g.direction + ",");
                sb.append("\"Speed\":" + g.speed + ",");
                sb.append("\"Longitude\":" + g.Longitude + ",");
                sb.append("\"OrderInGroup\":" + g.Order + ",");
                sb.append("\"WFSTAction\":\"" + g.WFSTAction + "\",");
                sb.append("\"WFSTFeatureId\":\"" + g.WFSTFeatureId + "\"");

                // The polygon member and inner boundary IDs are added only when non-empty, each
                // with its own leading comma, so an object never ends in a trailing comma.
                if (!TextUtils.isEmpty(g.getPolygonMemberID())) {
                    sb.append(",");
                    sb.append("\"PolygonMemberId\":\"" + g.getPolygonMemberID() + "\"");
                }
                if (!TextUtils.isEmpty(g.getInnerBoundaryID())) {
                    sb.append(",");
                    sb.append("\"InnerBoundaryId\":\"" + g.getInnerBoundaryID() + "\"");
                }

                sb.append("}");

                uploadedRecordIds.add(g.ID);
                i++;
            }
        }
        // With attributes null the attributes key is never opened, and the closing "]}" ends the
        // features array and the object. For example, with no points and no attributes the body
        // ends in "features":[]}.
        if (attributes != null) {

            sb.append("],");
            sb.append("\"attributes\":[");

            for (AttributeValue v : attributes) {
                if (j > 0) sb.append(",");

                sb.append("{");
                sb.append("\"AttributeId\":" + v.AttributeId + ",");
                sb.append("\"CreatedOnDevice\":\"" + v.CreatedOnDevice + "\",");
                sb.append("\"GroupId\":\"" + v.GroupId + "\",");
                sb.append("\"MimeType\":\"" + v.MimeType + "\",");
                // Only Value is escaped with JSONObject.quote, because free user text can contain
                // quotes or newlines. The other string fields are written between bare quotes.
                sb.append("\"Value\":" + JSONObject.quote(v.AttributeValue) + ",");
                sb.append("\"WFSTAction\":\"" + v.WFSTAction + "\",");
                sb.append("\"WFSTFeatureId\":\"" + v.WFSTFeatureId + "\"");
                sb.append("}");

                uploadedRecordIds.add(v.Id);
                j++;
            }
        }
        sb.append("]}");

        String baseUrl = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadService.svc/json/UploadDataWFST";
        ResponseBody response = postHttp(baseUrl, sb.toString());
        String result = response.string();

        // Logged with Log.d under the API_CALLS tag, so this request and response appear in logcat
        // apart from Utils.log output.
        Log.d("API_CALLS", "METHOD: postDataWFST");
        Log.d("API_CALLS", "REQUEST: " + sb.toString());
        Log.d("API_CALLS", "RESPONSE: " + result);

        JSONObject jsonObj = new JSONObject(result);
        jsonObj = jsonObj.getJSONObject("UploadDataWFSTResult");
        // The upload service reports its code as StatusKode; the text is read through
        // RESULT_KEY_STATUS_TEXT.
        int statusKode = jsonObj.getInt("StatusKode");

        String statusTekst = jsonObj.getString(RESULT_KEY_STATUS_TEXT);
        if (statusKode != 0) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusKode);
            handleServerError(webServerError);
            throw new Exception("Upload fejlede " + statusKode);
        }
        return uploadedRecordIds;
    }
    /**
     * Uploads one attribute's file from the external IMAGES folder, or an empty JSON body when the
     * file is not there, then deletes the file and, for images, its _thumb.jpg sibling. The
     * returned av.Id is the local ID of the value just handled.
     */
    public int postFile(String token, int metadataId, AttributeValue av, boolean append) throws Exception {
        ExternalStorageHelper helper = new ExternalStorageHelper();
        // The file name is derived from the attribute value by ExternalStorageHelper, so the
        // stored value has to match how the file was saved.
        String name = helper.createFileID(av, av.AttributeValue);
        File f = new File(helper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), name);

        // Only the created timestamp is URL-encoded, using the platform default charset of the
        // one-argument URLEncoder.encode. Token, MIME type and group ID are appended as they are.
        String url = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadFile.aspx?token=" + token + "&metadata=" + metadataId + "&attr_id=" + av.AttributeId + "&created=" + URLEncoder.encode(av.CreatedOnDevice) + "&mime=" + av.MimeType + "&groupid=" + av.GroupId;

        // When append is set, the WFS-T action and feature id are added so the server can tie the
        // file to a WFS-T change.
        if (append)
            url += "&wfst_action=" + av.WFSTAction + "&wfst_feature_id=" + av.WFSTFeatureId;

        ResponseBody response;

        // A directory with the same name counts as missing, so the empty-body request is sent in
        // that case.
        if (f.exists() && f.isFile()) {
            Utils.log("Fil findes " + av.MimeType);
            response = postHttp(url, f, av.MimeType);
        } else {
            Utils.log("Fil findes ikke");
            response = postHttp(url, "");
        }

        // The whole response is drained into memory and the stream is closed, which releases the
        // connection; the text is not parsed.
        InputStream is = response.byteStream();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];

        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1) break;
            output.write(buf, 0, len);
        }
        is.close();
        output.flush();
        byte[] bytes = output.toByteArray();
        String resultString = new String(bytes);

        String filnavn = f.getAbsolutePath();

        // postHttp throws on a non-2xx reply, so the file is deleted only after the server
        // accepted the request; on failure it stays on disk.
        if (f.exists()) {
            Utils.log("Sletter filen " + filnavn);
            f.delete();

            // Any MIME type containing "image" also removes the thumbnail, whose name replaces
            // ".jpg" with "_thumb.jpg", for example photo.jpg becomes photo_thumb.jpg.
            if (av.MimeType.toLowerCase().indexOf("image") > -1) {
                filnavn = filnavn.replace(".jpg", "_thumb.jpg");
                f = new File(filnavn);

                if (f.exists()) {
                    Utils.log("Sletter thumb " + f.getAbsolutePath());
                    f.delete();
                }
            }
        }

        return av.Id;
    }


    /**
     * Sends points and attribute values through the Retrofit upload service and returns their
     * local IDs, points first. A null list is passed on as null rather than as an empty list.
     */
    public ArrayList<Integer> postData(String token, int metadataId, ArrayList<RuteGeoPoint> points, ArrayList<AttributeValue> attributes) throws Exception {
        final ArrayList<Integer> uploadedRecordIds = new ArrayList<Integer>();

        GIS34MobileService service = GlobalState.getAppInsatnce().getRetrofitAdapter().getMobileService();

        List<FeatureGeoPoint> featureGeoPoints = null;
        List<AttributeValueModel> attributeValues = null;

        if (points != null) {

            featureGeoPoints = new ArrayList<>();

            for (RuteGeoPoint point : points) {
                // Only plain geometry and sensor fields are copied; the WFS-T action, feature ID
                // and polygon IDs used by postDataWFST are not part of this model.
                FeatureGeoPoint featureGeoPoint = new FeatureGeoPoint(point.FeatureId, point.Latitude, point.Longitude,
                        point.Accuracy, point.Timestamp, point.GroupId, point.Order, point.altitude,
                        point.altitudeAccuracy, point.direction, point.speed);

                featureGeoPoints.add(featureGeoPoint);
                uploadedRecordIds.add(point.ID);
            }
        }

        if (attributes != null) {

            attributeValues = new ArrayList<>();

            for (AttributeValue attribute : attributes) {
                AttributeValueModel v = new AttributeValueModel(attribute.AttributeId,
                        attribute.MimeType, attribute.GroupId, attribute.AttributeValue,
                        attribute.CreatedOnDevice);

                attributeValues.add(v);
                uploadedRecordIds.add(attribute.Id);
            }
        }

        // The request model carries the metadata id as a string.
        PointUploadRequest uploadDataModel = new PointUploadRequest(token, Integer.toString(metadataId), featureGeoPoints, attributeValues);

        Call<ResponseObject> uploadDataCall = service.uploadDataWFS(uploadDataModel);
        Response<ResponseObject> pointUploadResponse = uploadDataCall.execute();

        // An HTTP failure is reported with the HTTP message and code, logged through
        // CrashlyticsUtils, then thrown.
        if (!pointUploadResponse.isSuccessful()) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(pointUploadResponse.message(), pointUploadResponse.code());
            handleServerError(webServerError);
            Exception exception = new Exception(pointUploadResponse.message() + " " + pointUploadResponse.code());
            CrashlyticsUtils.logE(exception);
            throw exception;
        } else {
            ResponseObject uploadResult = pointUploadResponse.body();
            // A successful HTTP reply can still hold a non-zero status code, which is reported,
            // logged and thrown in the same way.
            if (uploadResult.getStatusCode() != 0) {
                WebServerStatusResponse webServerError = new WebServerStatusResponse(uploadResult.getMessage(), uploadResult.getStatusCode());
                handleServerError(webServerError);
                Exception ex = new Exception("Upload failed with code " + uploadResult.getStatusCode() + " and message: " + uploadResult.getMessage());
                CrashlyticsUtils.logE(ex);
                throw ex;
            }
        }
        return uploadedRecordIds;
    }

    /**
     * Closes the upload identified by metadataId and returns normally only when AfslutUploadResult
     * has StatusKode 0.
     */
    public void finishUpload(String token, int metadataId) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"token\":\"" + token + "\",");
        sb.append("\"metadata_id\":" + metadataId + "}");

        String baseUrl = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadService.svc/json/AfslutUpload";
        ResponseBody response = postHttp(baseUrl, sb.toString());
        String result = response.string();

        Utils.log("METHOD: finishUpload");
        Utils.log("REQUEST: " + sb);
        Utils.log("RESPONSE: " + result);

        JSONObject jsonObj = new JSONObject(result);
        jsonObj = jsonObj.getJSONObject("AfslutUploadResult");

        int statusKode = jsonObj.getInt("StatusKode");
        String statusTekst = jsonObj.getString(RESULT_KEY_STATUS_TEXT);
        if (statusKode != 0) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusKode);
            handleServerError(webServerError);
            throw new Exception("Afslut fejlede " + statusKode);
        }
    }

    /**
     * Same as finishUpload, for the WFS-T endpoint, with its own result key.
     */
    public void finishUploadWFST(String token, int metadataId) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"token\":\"" + token + "\",");
        sb.append("\"metadata_id\":" + metadataId + "}");

        String baseUrl = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadService.svc/json/AfslutUploadWFST";
        ResponseBody response = postHttp(baseUrl, sb.toString());
        String result = response.string();

        Utils.log("METHOD: finishUploadWFST");
        Utils.log("REQUEST: " + sb);
        Utils.log("RESPONSE: " + result);

        JSONObject jsonObj = new JSONObject(result);
        jsonObj = jsonObj.getJSONObject("AfslutUploadWFSTResult");
        int statusKode = jsonObj.getInt("StatusKode");
        String statusTekst = jsonObj.getString(RESULT_KEY_STATUS_TEXT);
        if (statusKode != 0) {
            WebServerStatusResponse webServerError = new WebServerStatusResponse(statusTekst, statusKode);
            handleServerError(webServerError);
            throw new Exception("Afslut fejlede " + statusKode);
        }
    }

    /**
     * Fetches an image with an empty JSON POST body, decodes it, writes it as PNG to filename and
     * returns the bitmap. Every exception is only logged: a failed request gives null, and so does
     * a body that does not decode, because bmp is null and compress throws.
     */
    public Bitmap downloadImage(String url, String filename) {
        Bitmap bmp = null;
        try {
            ResponseBody entity = postHttp(url, "");

            InputStream is = entity.byteStream();

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];

            while (true) {
                int len = is.read(buffer, 0, buffer.length);
                if (len == -1) break;
                output.write(buffer, 0, len);
            }
            output.flush();

            byte[] bytes = output.toByteArray();
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            is.close();

            try (FileOutputStream fos = new FileOutputStream(new File(filename))) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            Utils.log("Saved " + filename);
        } catch (Exception e) {
            Utils.log(e.toString());
        }
        return bmp;
    }

    /**
     * Asks the upload service for the state of an upload. The result starts as not OK with an
     * empty group list and stays that way unless StatusKode is 0.
     */
    public UploadStatusInfo isUploadOk(String token, int metadataId) {
        UploadStatusInfo info = new UploadStatusInfo();
        info.IsOK = false;
        info.GroupIds = new ArrayList<String>();

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("{\"token\":\"" + token + "\",");
            sb.append("\"metadata_id\":" + metadataId + "}");

            String baseUrl = "https://mobapp.upload-host.example/GIS34MobileServiceV2/GIS34Gismo3UploadService.svc/json/HentUploadStatus";
            ResponseBody response = postHttp(baseUrl, sb.toString());
            String result = response.string();

            Utils.log("METHOD: isUploadOk");
            Utils.log("REQUEST: " + sb);
            Utils.log("RESPONSE: " + result);

            JSONObject jsonObj = new JSONObject(result);
            jsonObj = jsonObj.getJSONObject("HentUploadStatusResult");
            int statusKode = jsonObj.getInt("StatusKode");
            String statusTekst = jsonObj.getString(RESULT_KEY_STATUS_TEXT);

            // Code 222 and any other non-zero code leave IsOK false. Neither case calls
            // handleServerError, so no event is posted for them.
            if (statusKode == 222)
                info.IsOK = false;
            else if (statusKode == 0) {
                // With code 0 the group IDs come from the GroupIds array as strings, in server
                // order.
                JSONArray gids = jsonObj.getJSONArray("GroupIds");
                ArrayList<String> ids = new ArrayList<String>();
                for (int i = 0; i < gids.length(); i++) {
                    String s = gids.getString(i);
                    ids.add(s);
                }
                info.IsOK = true;
                info.GroupIds = ids;
            }
        } catch (Exception e) {
            Utils.log("Is upload ok " + e.toString());
        }
        return info;
    }

    /**
     * Reads the stream to its end in 16 KiB chunks and decodes it with the platform default
     * charset; closing the stream is left to the caller.
     */
    private String getContent(InputStream is) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];

        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1) break;
            output.write(buf, 0, len);
        }
        output.flush();
        byte[] bytes = output.toByteArray();
        return new String(bytes);
    }

    /**
     * Posts content as UTF-8 JSON and returns the body of a 2xx response. The caller must read or
     * close that body to free the connection.
     */
    private ResponseBody postHttp(String url, String content) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // A client is obtained for every request from OKHttpDependency; whether it is shared is
        // decided there.
        OkHttpClient client = buildHttpClient();

        RequestBody body = RequestBody.create(JSON, content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        okhttp3.Response response = client.newCall(request).execute();
        // A failed response is closed before throwing so its connection is released; the message
        // includes the response's string form with status and URL.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        } else {
            return response.body();
        }
    }

    /**
     * Same contract as the JSON variant, but streams the file as the body with the given MIME
     * type.
     */
    private ResponseBody postHttp(String url, File file, String mimeType) throws Exception {
        MediaType mime = MediaType.parse(mimeType);

        OkHttpClient client = buildHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mime, file))
                .build();

        okhttp3.Response response = client.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        } else {
            return response.body();
        }
    }

    private OkHttpClient buildHttpClient() {
        return OKHttpDependency.provideOKHttp();
    }

    /**
     * Handler for when the server responds with an error message.
     *
     * @param statusResponse The error info data.
     */
    public void handleServerError(WebServerStatusResponse statusResponse) {
        // Only code 101 triggers renewal with the credentials saved in preferences. In both
        // branches exactly one ServerErrorEvent is posted, and the failed call is not retried
        // here; callers throw after this returns.
        if (statusResponse.statusCode == SERVER_ERROR_INVALID_USER_OR_TOKEN) {
            // Missing preferences give empty strings, which the server will reject, leaving token
            // null.
            String email = PreferencesHelper.getString("EMAIL", "");
            String password = PreferencesHelper.getString("PASSWORD", "");
            String version = "";
            try {
                // If the app version cannot be read, the error is logged and an empty version is
                // sent.
                version = DeviceUtils.getAppVersionTextRepresentation();
            } catch (PackageManager.NameNotFoundException e) {
                CrashlyticsUtils.logE(e);
            }

            String agent = "Gismo3";
            String token = null;
            try {
                // no error handling here, a failing renewal would otherwise land back in this method
                token = getToken(email, password, version, agent, false);
            } catch (Exception e) {
                // A failed renewal leaves token null, so the original status with code 101 is
                // posted unchanged.
                e.printStackTrace();
            }
            if (token != null) {
                // The new token is stored under TOKEN and the status is swapped for
                // SERVER_TOKEN_RENEWED with a localized message before posting.
                PreferencesHelper.edit().putString("TOKEN", token).apply();
                statusResponse = new WebServerStatusResponse(GlobalState.getAppInsatnce().getString(R.string.token_renewed), SERVER_TOKEN_RENEWED);
            }
            GlobalState.getAppInsatnce().getDefaultBus().post(new ServerErrorEvent(statusResponse));
        } else {
            GlobalState.getAppInsatnce().getDefaultBus().post(new ServerErrorEvent(statusResponse));
        }
    }
}
