/*
 * Describes a file-upload POST whose body is a multipart form built from text fields and files,
 * with a JSON object expected back. The constructor fills one MultipartEntityBuilder.
 * MultipartHttpStack reads the content type and the entity from that builder, and this class
 * parses the JSON reply in the response charset.
 */
package com.minelor.trump.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-part Json request for uploading files
 */
public class MultipartJsonRequest extends JsonRequest<JSONObject> {
    /**
     * Filled once in the constructor. getBodyContentType() and buildEntity() each call build() on it, so the header
     * and the body come from the same parts and boundary.
     */
    private MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    /**
     * Must be non-null: populateBody() iterates both maps in the constructor.
     */
    private final Map<String, String> textParts;
    private final Map<String, File> fileParts;
    /**
     * Starts empty and nothing here adds to it, so getHeaders() sends no extra headers.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public MultipartJsonRequest(String url,
                                Map<String, String> textParts,
                                Map<String, File> fileParts,
                                Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // 1 = POST
        super(1, url, null, successListener, errorListener);

        this.textParts = textParts;
        this.fileParts = fileParts;
        populateBody();
    }

    private void populateBody() {
        // Browser-compatible mode writes only the part name and filename headers for each part.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The boundary is the current time in milliseconds between runs of five underscores, for
        // example "_____1234567890_____".
        builder.setBoundary("_____" + Long.toString(System.currentTimeMillis()) + "_____");
        Charset chars = Charset.forName("UTF-8");
        builder.setCharset(chars);

        for (Map.Entry<String, String> entry : textParts.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, File> entry : fileParts.entrySet()) {
            // Each file part's name is its map key, and FileBody reads the file when the entity is
            // written, not here.
            builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        Response<JSONObject> parsed;
        try {
            // The charset comes from the response Content-Type; JSON that fails to parse becomes a
            // ParseError instead of an exception.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public String getBodyContentType() {
        // Builds an entity only to read its Content-Type value, which carries the fixed boundary
        // set in populateBody().
        return builder.build().getContentType().getValue();
    }

    public HttpEntity buildEntity() {
        return builder.build();
    }
}
