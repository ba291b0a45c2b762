/*
 * Extends Volley's JSON object request to ask for gzip responses, inflate them when the server
 * says so, and send stored headers such as Authorization. Constructors add a Bearer or Basic
 * Authorization header through addHeader(). getHeaders() builds a fresh map on each call from the
 * user agent, the gzip flag and the stored headers. parseNetworkResponse() tries to gunzip a gzip
 * body first and falls back to the raw bytes whenever that path yields nothing.
 */
package com.minelor.trump.util;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gzip enabled json request which sends Authorization in headers
 */
public class GzipJsonRequest extends JsonObjectRequest {
    private boolean gzipEnabled = true;
    private String userAgent;
    /**
     * Created lazily by addHeader(), so it stays null when no header was ever added.
     */
    protected Map<String, String> headers;

    public GzipJsonRequest(int method, String url, JSONArray jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String accessToken) {
        // The array is serialized to a string body; a null array sends no body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        
        if (accessToken != null) {
            // Stored headers are merged last in getHeaders(), so they override User-Agent or
            // Accept-Encoding on a clash.
            addHeader("Authorization", "Bearer " + accessToken);
        }
    }

    public GzipJsonRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String accessToken) {
        super(method, url, jsonRequest, listener, errorListener);
        
        if (accessToken != null) {
            addHeader("Authorization", "Bearer " + accessToken);
        }
    }

    public GzipJsonRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String account, String password) {
        super(method, url, jsonRequest, listener, errorListener);

        if (account != null && password != null) {
            // NO_WRAP keeps the Base64 text on one line so the header has no line break. For
            // example, account "a" and password "b" encode "a:b" to "YTpi", giving "Basic YTpi".
            // getBytes() uses the platform default charset.
            addHeader("Authorization", "Basic " + new String(Base64.encode((account + ":" + password).getBytes(), Base64.NO_WRAP)));
        }
    }

    private boolean isGzipEncoded(NetworkResponse response) {
        boolean isGzipEncoded = false;
        Map<String, String> headers = response.headers;
        // The key lookup is case-sensitive on "Content-Encoding", while the value is matched
        // ignoring case, so "GZIP" counts but a lowercase header name does not.
        if (headers!=null && !headers.isEmpty() && headers.containsKey("Content-Encoding") && (headers.get("Content-Encoding").equalsIgnoreCase("gzip"))) {
            isGzipEncoded = true;
        }
        return isGzipEncoded;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        String charSet = HttpHeaderParser.parseCharset(response.headers);

        byte[] gzipText = null;
        // If inflating throws IOException, parsed stays null and the raw bytes are decoded below
        // instead of failing the request.
        if (gzipEnabled && isGzipEncoded(response)) {
            try {
                gzipText = gunzip(response.data);
                parsed = new String(gzipText, charSet);
            } catch (IOException e) {
                parsed = null;
            }
        } else {
            gzipText = null;
            parsed = null;
        }

        Response<JSONObject> parsedV;
        try {
            // Covers both the uncompressed case and a failed gunzip.
            if (parsed==null) {
                parsed = new String(response.data, charSet);
            }
            // Cache headers come from the response, so Volley's cache rules apply to the parsed
            // object.
            parsedV = Response.success(new JSONObject(parsed), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedV = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedV = Response.error(new ParseError(je));
        }

        return parsedV;
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // A second call with the same key replaces the earlier value.
        headers.put(key, value);
    }

    /**
     * Reads the stream in 8 KB chunks until read() returns -1 and collects the whole inflated body
     * in memory.
     */
    protected byte[] gunzip(byte[] compressed) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            ByteArrayInputStream bs = new ByteArrayInputStream(compressed);
            java.util.zip.GZIPInputStream gs = new java.util.zip.GZIPInputStream(bs);

            byte[] buffer = new byte[8192];
            int len;
            out = new ByteArrayOutputStream();
            while ((len = gs.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            if (out != null) out.close();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userAgent)) headers.put("User-Agent", userAgent);
        // Only advertises gzip; the body is inflated only when the response also carries a gzip
        // Content-Encoding.
        if (gzipEnabled) headers.put("Accept-Encoding", "gzip");
        if (this.headers==null || this.headers.size()<=0) {
            return headers;
        } else {
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
            return headers;
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the same stored header map, so it is null until addHeader() has run.
        return headers;
    }
}
