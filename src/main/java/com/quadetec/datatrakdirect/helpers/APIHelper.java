/*
 * Sends the app's HTTP calls through Volley, handing one header map built from the user's Info to
 * every request it builds except the image download. Each public method builds a request of the
 * matching Volley type and queues it through Volley.getInstance(mContext).addNoCacheRequestQueue.
 * Results come back through one of the nested callback interfaces. Most methods report failure as
 * an empty result with a false flag and then show an alert through showErrorCommon. The string
 * POST, translate, WithError and WithDict methods instead return error details to the caller
 * without an alert, and saveMMField shows its own alert.
 */
package com.quadetec.datatrakdirect.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.models.Info;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class APIHelper {

    /**
     * Built once in the constructor and returned by reference from every getHeaders override, so
     * all requests from this instance share it.
     */
    private final HashMap<String, String> header;
    private final Context mContext;

    public APIHelper(Context context, Info info) {
        mContext = context;
        header = new HashMap<>();
        String strAccString = "";
        if (info != null) {
            String byteString = String.format("%s:%s", info.userEmail, info.userPassword);
            String strCreds = Base64.encodeToString(byteString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            strAccString = String.format("Basic %s", strCreds);
            header.put("From", info.fromString != null ? info.fromString : "");
        } else {
            // Without Info, Authorization is "Basic " with no credentials and no From header is
            // added.
            strAccString = String.format("Basic %s", "");
        }
        header.put("Authorization", strAccString);
        // Content-Type and Accept ask for JSON on every request, GETs included.
        header.put("Content-Type", "application/json; charset=utf-8");
        header.put("Accept", "application/json");
    }

    /**
     * Success passes the raw body with true; failure passes an empty string with false and only
     * then shows the alert.
     */
    public void stringGetRequest(final String url, final VolleyCallbackString callback) {

        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            callback.onSuccessResponse(response, true);
        }, error -> {
            callback.onSuccessResponse("", false);
            showErrorCommon(error, false);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };

        Volley.getInstance(mContext).addNoCacheRequestQueue(sr);
    }

    public void stringPostRequest(final String url, final JSONObject jsonObject, final VolleyCallbackString callback) {
        try {
            // The body is serialised once here; a null jsonObject throws at this line and is only
            // logged, so the callback is never called.
            final String requestBody = jsonObject.toString();
            StringRequest sr = new StringRequest(Request.Method.POST, url, response -> {
                callback.onSuccessResponse(response, true);
            }, error -> {
                // Errors raise no alert; the callback gets a JSON-shaped string carrying the
                // status code. For example, a 404 response gives {"error":"Web Service Reported:
                // 404 error"}, and the code is -1 when no response arrived.
                int errorCode = -1;
                if (error.networkResponse != null) {
                    errorCode = error.networkResponse.statusCode;
                }
                String errorMessage = String.format("{\"error\":\"Web Service Reported: %s error\"}", errorCode);
                callback.onSuccessResponse(errorMessage, false);
            }) {
                @Override
                public byte[] getBody() {
                    return requestBody.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() {
                    return header;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                // Declares the body as UTF-8 JSON to match the bytes getBody returns.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            Volley.getInstance(mContext).addNoCacheRequestQueue(sr);
        } catch (Exception e) {
            Log.e("ApiHelper", e.toString());
        }
    }

    public void jsonObjectPostRequest(final String url, final JSONObject jsonObject, final VolleyCallbackObject callback) {

        // JsonObjectRequest sends jsonObject as the body; errors give an empty object with false
        // and then showErrorCommon.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            callback.onSuccessResponse(response, true);
        }, error -> {
            callback.onSuccessResponse(new JSONObject(), false);
            showErrorCommon(error, true);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(jObjRequest);
    }

    public void jsonObjectPostRequestWithError(final String url, final JSONObject jsonObject, final VolleyCallbackWithError callback) {

        // On success the error argument is null; on failure the caller gets an empty object plus
        // the VolleyError and decides what to show.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, response -> {
            callback.onSuccessResponse(response, null);
        }, error -> {
            callback.onSuccessResponse(new JSONObject(), error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(jObjRequest);
    }

    /**
     * Description: fetches the response as a string and passes it on as a
     * JSONObject; any response that is not a JSON object gives an empty one
     *
     * @param url      -> to get URL
     * @param callback -> this method will return JSONObject to calling method
     */
    public void jsonObjectLongGetRequest(final String url, final VolleyCallbackObject callback) {

        // Fetched as text rather than JSON so a non-object body does not fail the request. A
        // top-level array or scalar, or text that cannot be parsed, reaches the callback as an
        // empty object still flagged true.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jResp = (JSONObject) json;
                    callback.onSuccessResponse(jResp, true);
                } else {
                    JSONObject jResp = new JSONObject();
                    callback.onSuccessResponse(jResp, true);
                }
            } catch (JSONException e) {
                callback.onSuccessResponse(new JSONObject(), true);
            }
        }, error -> {
            callback.onSuccessResponse(new JSONObject(), false);
            showErrorCommon(error, false);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };

        Volley.getInstance(mContext).addNoCacheRequestQueue(stringRequest);

    }

    /**
     * Description: it is most comman method to get data from API
     * this method return JSONObject
     * to get data other then JSONObject from server
     * use jsonObjectLongGetRequest method
     *
     * @param url      -> to get URL
     * @param callback -> this method will return JSONObject to calling method
     */
    public void jsonObjectGetRequest(final String url, final VolleyCallbackObject callback) {

        // A body that is not a JSON object fails inside JsonObjectRequest and reaches the callback
        // as an empty object with false.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> callback.onSuccessResponse(response, true), error -> {
            callback.onSuccessResponse(new JSONObject(), false);
            showErrorCommon(error, true);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(jObjRequest);
    }

    public void jsonObjectGetRequestWithDict(final String url, final JSONObject jDict, final VolleyCallbackWithDic callback) {

        // jDict is handed back unchanged with either outcome; error is null on success and set on
        // failure, and no alert is shown.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> callback.onSuccessResponse(response, jDict, null), error -> callback.onSuccessResponse(new JSONObject(), jDict, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(jObjRequest);
    }

    public void saveMMField(final String url, final String fName, final byte[] imgByte, final VolleyCallbackString callback) {

        // The response bytes become a String in the platform default charset. Failure gives an
        // empty string with false, then this method's own alert rather than showErrorCommon.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, header, response -> callback.onSuccessResponse(new String(response.data), true), error -> {
            callback.onSuccessResponse("", false);

            String errorMessage = String.format("%s", "Error Occurred while saving Video/Audio Files");
            Utilities.showAlert(mContext, getString(R.string.error_title_500), errorMessage);
        }) {

            @Override
            protected Map<String, DataPart> getByteData() {

                Map<String, DataPart> params = new HashMap<>();
                // The MIME type follows the file name: any name containing ".pdf", such as
                // "scan.pdf", is sent as application/pdf, and every other name, such as
                // "photo.jpg", as image/jpeg.
                String strType = "image/jpeg";
                if (fName.contains(".pdf")) {
                    strType = "application/pdf";
                }
                // The single part uses fName as both its key and its file name.
                params.put(fName, new DataPart(fName, imgByte, strType));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // No plain text fields accompany the file part.
                return null;
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(multipartRequest);

    }

    public void downLoadMediaFile(String fURL, final VolleyCallbackBitamap callback) {

        // A null result gets no callback. Bytes that are not a decodable image reach the callback
        // as a null bitmap flagged true.
        CustomReqInputStream byteRequest = new CustomReqInputStream(Request.Method.GET, fURL, header, result -> {
            if (result != null) {
                Bitmap bitMap = getBitmap(result);
                callback.onSuccess(bitMap, true);
            }
        }, error -> {
            callback.onSuccess(null, false);
            showErrorCommon(error, true);
        });
        Volley.getInstance(mContext).addNoCacheRequestQueue(byteRequest);
    }

    public void downLoadFile(String fURL, final VolleyCallbackFile callback) {

        // Raw bytes are passed on undecoded; on failure the callback gets null with false before
        // the alert.
        CustomReqInputStream byteRequest = new CustomReqInputStream(Request.Method.GET, fURL, header, result -> {
            callback.onSuccessResponseXl(result, true);
        }, error -> {
            callback.onSuccessResponseXl(null, false);
            showErrorCommon(error, true);
        });
        Volley.getInstance(mContext).addNoCacheRequestQueue(byteRequest);
    }

    /**
     * Default options decode at full size; BitmapFactory returns null for data it cannot decode.
     */
    private Bitmap getBitmap(byte[] data) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public void jsonArrayPostRequest(final String url, final JSONObject jsonObject, final VolleyCallbackArray callback) {

        // The constructor body is null and getBody below supplies jsonObject instead, so an object
        // is sent while the response is parsed as a JSON array.
        JsonArrayRequest arrCetRequest = new JsonArrayRequest(Request.Method.POST, url, null, response -> {
            callback.onSuccessResponse(response, true);
        }, error -> {
            callback.onSuccessResponse(new JSONArray(), false);
            showErrorCommon(error, true);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return header;
            }

            @Override
            public byte[] getBody() {
                return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        Volley.getInstance(mContext).addNoCacheRequestQueue(arrCetRequest);
    }

    // Helper Static Methods
    private static Map<String, String> toMap(JSONObject object) throws JSONException {

        // Flattens a JSON object to string values: nested arrays and objects are converted
        // recursively, then stored via toString. For example, {"a":[1,2]} becomes key "a" with
        // value "[1, 2]", and a JSON null becomes "null".
        Map<String, String> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value.toString());
        }
        return map;
    }

    /**
     * Keeps element types and recurses into nested arrays and objects; nested objects become
     * string maps as toMap builds them.
     */
    private static List<Object> toList(JSONArray array) throws JSONException {

        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * A no-connection error shows the offline alert, an HTTP 401 shows the authorisation alert,
     * and any other status shows the generic server alert. Errors that carry no response, such as
     * timeouts or parse failures, show nothing.
     */
    private void showErrorCommon(VolleyError error, boolean isJSon) {

        if (error instanceof NoConnectionError) {
            Utilities.showAlert(mContext, getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_body));
        } else {
            try {
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode != 401) {
                        Utilities.showAlert(mContext, getString(R.string.error_title_500), getString(R.string.error_body_500));
                    } else {
                        Utilities.showAlert(mContext, getString(R.string.error_auth_title_401), getString(R.string.error_auth_body_401));
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the response or showing the alert falls back to the
                // generic server alert.
                Utilities.showAlert(mContext, getString(R.string.error_title_500), getString(R.string.error_body_500));
            }
        }
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Uses the same body, headers and error string as stringPostRequest; errors reach only the
     * callback, never an alert.
     */
    public void translate(String url, JSONObject jsonObject, VolleyCallbackString callback) {
        try {
            final String requestBody = jsonObject.toString();

            StringRequest sr = new StringRequest(Request.Method.POST, url, response -> {
                callback.onSuccessResponse(response, true);
            }, error -> {
                int errorCode = -1;
                if (error.networkResponse != null) {
                    errorCode = error.networkResponse.statusCode;
                }
                String errorMessage = String.format("{\"error\":\"Web Service Reported: %s error\"}", errorCode);
                callback.onSuccessResponse(errorMessage, false);
            }) {

                @Override
                public byte[] getBody() {
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() {
                    return header;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            Volley.getInstance(mContext).addNoCacheRequestQueue(sr);
        } catch (Exception e) {
            Log.e("ApiHelper", e.toString());
        }
    }

    public void downLoadImage(String fURL, VolleyCallbackBitamap callback) {
        // A max width and height of 0 leave the image unscaled, and a null decode config leaves
        // BitmapFactory's default. This request carries no header map from this class.
        ImageRequest imageRequest = new ImageRequest(fURL, bitmap -> {
            if (callback != null) {
                callback.onSuccess(bitmap, true);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, error -> {
            // On failure the callback gets a null bitmap; the flag is true in both branches.
            if (callback != null) {
                callback.onSuccess(null, true);
            }
        });
        Volley.getInstance(mContext).addNoCacheRequestQueue(imageRequest);
    }


    /**
     * ============= INTERFACES METHODS ================
     * =
     */
    // For Call back to JSONObject
    public interface VolleyCallbackObject {
        void onSuccessResponse(JSONObject result, boolean isSuccess);
    }

    // For Call back to JSONObject
    public interface VolleyCallbackWithError {
        /**
         * result is declared as Object, but jsonObjectPostRequestWithError always passes a
         * JSONObject; error is null on success.
         */
        void onSuccessResponse(Object result, VolleyError error);
    }

    public interface VolleyCallbackFile {
        /**
         * result is null when isSuccess is false.
         */
        void onSuccessResponseXl(byte[] result, boolean isSuccess);
    }

    // For Call back to JSONObject
    public interface VolleyCallbackWithDic {
        void onSuccessResponse(JSONObject result, JSONObject jDict, VolleyError error);
    }

    public interface VolleyCallbackArray {
        void onSuccessResponse(JSONArray result, boolean isSuccess);
    }

    public interface VolleyCallbackString {
        void onSuccessResponse(String result, boolean isSuccess);
    }

    public interface VolleyCallbackBitamap {
        /**
         * isResponse is false only when downLoadMediaFile fails.
         */
        void onSuccess(Bitmap bitmap, boolean isResponse);
    }

}
