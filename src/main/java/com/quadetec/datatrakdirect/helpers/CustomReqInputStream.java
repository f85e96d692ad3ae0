/*
 * Volley request that returns the raw response body as bytes, sends the header map it was given,
 * and does not use Volley's cache. Volley calls parseNetworkResponse and then deliverResponse,
 * which hands the bytes to the listener.
 */
package com.quadetec.datatrakdirect.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class CustomReqInputStream extends Request<byte[]> {
    private final Response.Listener<byte[]> respListener;
    private final HashMap<String, String> mapHeader;

    CustomReqInputStream(int method, String mUrl, HashMap<String, String> mapHeader, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, mUrl, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        this.respListener = listener;
        this.mapHeader = mapHeader;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mapHeader;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are still parsed, but setShouldCache(false) keeps the response out of the
        // cache.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        respListener.onResponse(response);
    }
}
