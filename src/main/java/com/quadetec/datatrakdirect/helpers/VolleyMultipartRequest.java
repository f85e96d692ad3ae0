/*
 * Sends a multipart/form-data body through Volley and hands back the raw NetworkResponse. getBody
 * writes one text part per entry from getParams, then two parts per file from getByteData, and
 * ends with the closing boundary. Subclasses supply the files by overriding getByteData, since
 * this class returns null. Headers come from the caller with the content-type and accept entries
 * stripped, and getBodyContentType supplies the multipart type instead. Success and errors go to
 * the two listeners given at construction.
 */
package com.quadetec.datatrakdirect.helpers;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * This is the caller's own map with two keys removed, and getHeaders returns it.
     */
    private final HashMap<String, String> header;
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Separates the parts; getBodyContentType announces the same value, so the body and the header
     * always agree.
     */
    private final String boundary = "---------------------------14737809831466499882746641449";

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the string at
     * @param headers       HashMap object that holds headers to be pushed through.
     * @param listener      Listener to receive the NetworkResponse
     * @param errorListener Error listener
     */
    VolleyMultipartRequest(int method, String url, HashMap<String, String> headers,
                           Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
        // Removed from the map the caller passed in, so the caller's map changes too.
        headers.remove("Content-Type");
        headers.remove("accept");
        this.header = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return header;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Starts empty, so an IOException, or no params and no files, yields a zero-length body.
        byte[] data = new byte[0];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                // The encoding argument is used only in the error message; text parts are always
                // written as UTF-8.
                textParse(dataOutputStream, params, getParamsEncoding());
            }

            Map<String, DataPart> byteData = getByteData();
            if (byteData != null && byteData.size() > 0) {
                dataParse(dataOutputStream, byteData);
                // File parts each open with a CRLF, so the closing boundary also begins with one.
                dataOutputStream.writeBytes(String.format("\r\n--%s--\r\n", boundary));
            } else if (params != null && params.size() > 0) {
                // With text only, each text part already ends in CRLF, so the closing boundary has
                // no leading one.
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            }

            data = byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            Log.e("SaveMm", e.toString());
        }
        return data;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Passes the raw response through unchanged, with a cache entry built from its
            // headers; any failure becomes a ParseError.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Only server errors that carry a body are logged, decoded with the charset from the
        // response headers, or UTF-8 by default.
        if ((error instanceof ServerError) && (response != null)) {
            try {
                String jsonError = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.e("JsonError", jsonError);
            } catch (UnsupportedEncodingException e) {
                Log.e("SaveMm", error.toString());
            }
        }
        // Runs for every error, whether it was logged or not.
        mErrorListener.onErrorResponse(error);
    }

    /**
     * dataParse ignores the keys and writes only the DataPart values, in the map's iteration
     * order.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    /**
     * below are the methods that help you create the multi-part form;
     *
     * @param multiData      - The stream the multi-part body is written to
     * @param textParameters - This will parse the Text type parameter that will be uploaded as String
     */
    private void textParse(DataOutputStream multiData, Map<String, String> textParameters, String encoding) throws IOException {
        try {
            // One part per entry, in map iteration order; a null value is written as the text
            // "null".
            for (Map.Entry<String, String> entry : textParameters.entrySet()) {
                buildTextPart(multiData, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    private void dataParse(DataOutputStream dataOutputStream, Map<String, DataPart> data) throws IOException {
        for (Map.Entry<String, DataPart> entry : data.entrySet()) {
            buildDataPart(dataOutputStream, entry.getValue());
        }
    }

    /**
     * Write a simple string (plain text)
     */
    private void buildTextPart(DataOutputStream dataOutputStream, String parameter, String param_value) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // The header line is UTF-8 encoded so non-ASCII field names survive, unlike writeBytes,
        // which keeps only each char's low byte.
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + parameter + "\"" + lineEnd).getBytes("UTF-8"));
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.write((param_value + lineEnd).getBytes("UTF-8"));
    }

    /**
     * Write a simple image /byte array with the respective headers needed for the server
     */
    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile) throws IOException {
        // Each file produces two parts: "filenames" holding the name, then "userfile" holding the
        // bytes. The closing boundary is written by getBody after the last part.
        dataOutputStream.writeBytes(String.format("\r\n--%s\r\n", boundary));
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"filenames\"\r\n\r\n");
        // Written with writeBytes, so each char of the name is sent as a single byte.
        dataOutputStream.writeBytes(dataFile.getFileName());
        dataOutputStream.writeBytes(String.format("\r\n--%s\r\n", boundary));
        dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s\"\r\n", dataFile.getFileName()));
        dataOutputStream.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(dataFile.getContent());
        // Copies in chunks of at most 1 MiB (1048576 bytes), e.g. 2.5 MiB of content goes out as 1
        // MiB, 1 MiB, then 0.5 MiB.
        int bytesAvailable = Math.min(fileInputStream.available(), 1048576);
        byte[] buffer = new byte[bytesAvailable];

        int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
        // Once nothing is left, available is 0, the zero-length read returns 0 and the loop ends;
        // empty content writes no bytes.
        while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bytesAvailable);
            bytesAvailable = Math.min(fileInputStream.available(), 1048576);
            bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
        }
    }

    /**
     * Holds one file to upload; only its name and content are written, and the part is always sent
     * as application/octet-stream whatever type holds.
     */
    public static class DataPart {
        private final String fileName;
        /**
         * Content and type can be replaced after construction, but the name cannot.
         */
        private byte[] content;
        private String type;

        DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public void setContent(byte[] content){
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
