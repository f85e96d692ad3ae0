/*
 * Posts a URL-encoded form to a URL on a background thread and hands the reply to a listener as
 * JSON. The caller sets the form fields with setHeader and a listener with setListener, then
 * executes the task with the URL. doInBackground returns the body text, or an empty string when
 * anything goes wrong. onPostExecute turns that text into the listener's JSON result and success
 * flag.
 */
package com.quadetec.datatrakdirect.helpers;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskHttpPost extends AsyncTask<String,String, String> {

    private Listener mListener;
    /**
     * Despite the setter's name, these pairs are sent as form body fields, not HTTP headers. If it
     * is null, the loop below throws inside the try, and the listener receives an empty object
     * with false.
     */
    private HashMap<String, String> mData;

    public void setHeader(HashMap<String, String> data) {
        mData = data;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }
    protected String doInBackground(String... params) {
        String result = "";
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        // The URL is the first execute argument. Any further arguments are ignored.
        HttpPost httpPost = new HttpPost(params[0]);
        // add the data as url-encoded form parameters
        try {
            List<NameValuePair> urlParameters = new ArrayList<>();
            for (String key : mData.keySet()) {
                urlParameters.add(new BasicNameValuePair(key, mData.get(key)));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves the result empty. A 200 body that is not a JSON
            // object also ends up reported as failure.
            if (statusCode == 200) { // connection OK
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                result = new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (Exception err) {
            // All failures, including network errors and a missing form map, are only logged here.
            // The empty result carries the failure on to onPostExecute.
            Log.e("ParseError", err.toString());
        } finally {
            try {
                // A new client is built for each request and is closed here whether or not the
                // request succeeded.
                httpClient.close();
            } catch (IOException e) {
                Log.e("ParseError", e.toString());
            }
        }
        return result;
    }

    protected void onPostExecute(String result) {
        if (mListener != null) {
            try {
                // Parsing an empty result throws, so a failed request reaches the listener as an
                // empty object with bStatus false.
                mListener.onResult(new JSONObject(result),true);
            } catch (JSONException e) {
                Log.e("ParseError", e.toString());
                mListener.onResult(new JSONObject(),false);
            }
        }
    }

    public interface Listener {
        void onResult(org.json.JSONObject responseJson, boolean bStatus);
    }
}
