/*
 * Checks the request class used for server calls. The JSON body is sent as given, with a bearer
 * token and a gzip Accept-Encoding header. Replies are parsed into a JSONObject whether or not
 * they are compressed. A reply that isn't JSON comes back as a ParseError in the response, not as
 * a thrown exception.
 */
package com.minelor.trump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.mirenix.ui.AppTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Every server request parses its (possibly gzipped) JSON reply through GzipJsonRequest. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class GzipJsonRequestTest {

    /**
     * Builds a reply with a JSON content type; the encoding header is written in upper case, so
     * the inflate checks also cover a header value that isn't lower case.
     */
    private static NetworkResponse reply(byte[] body, boolean gzipHeader) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        if (gzipHeader) headers.put("Content-Encoding", "GZIP");
        return new NetworkResponse(body, headers);
    }

    @Test
    public void inflatesGzipRepliesFallsBackToPlainBodiesAndReportsBadJson() throws Exception {
        // Method 1 is Volley's POST; the token "tok" must come back as the header "Bearer tok".
        GzipJsonRequest request = new GzipJsonRequest(1, "http://localhost/x", new JSONArray("[1,2]"), null, null, "tok");
        assertEquals("[1,2]", new String(request.getBody(), "UTF-8"));
        assertEquals("Bearer tok", request.getHeaders().get("Authorization"));
        assertEquals("gzip", request.getHeaders().get("Accept-Encoding"));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write("{\"code\":0}".getBytes("UTF-8"));
        gz.close();
        // A real gzip body under the gzip header is inflated before JSON parsing.
        Response<JSONObject> inflated = request.parseNetworkResponse(reply(zipped.toByteArray(), true));
        assertEquals(0, inflated.result.getInt("code"));

        // The gzip header with a plain body still parses, so a mislabelled reply is read as it
        // stands.
        Response<JSONObject> mislabelled = request.parseNetworkResponse(reply("{\"code\":7}".getBytes("UTF-8"), true));
        assertEquals(7, mislabelled.result.getInt("code"));

        // An HTML body fails as JSON and surfaces as a ParseError in the response's error field.
        Response<JSONObject> bad = request.parseNetworkResponse(reply("<html>".getBytes("UTF-8"), false));
        assertTrue(bad.error instanceof ParseError);
    }
}
