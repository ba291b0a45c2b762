/*
 * Routes ordinary Volley requests through the default HurlStack and sends only
 * MultipartJsonRequest instances as Apache HttpClient POSTs carrying their multipart entity. For
 * those, the request supplies the Content-Type, the body and its own headers, and the stack sets
 * timeouts and builds a new client for each call.
 */
package com.minelor.trump.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * So that I can set multi-part as post content encoding
 */
public class MultipartHttpStack extends HurlStack {

    /**
     * Any other request type gets no entity here.
     */
    private static void attachBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
        if (request instanceof MultipartJsonRequest) {
            HttpEntity entity = ((MultipartJsonRequest)request).buildEntity();
            httpRequest.setEntity(entity);
        }
    }

    /**
     * setHeader replaces an existing header of the same name, so later calls win on a clash.
     */
    private void addHeaders(HttpPost httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        HttpResponse h;

        if (!(request instanceof MultipartJsonRequest)) {
            h = super.performRequest(request, additionalHeaders);
        } else {
            HttpPost httpRequest = new HttpPost(request.getUrl());
            // The content type comes from the request's builder and includes the multipart
            // boundary that matches the attached body.
            httpRequest.addHeader("Content-Type", request.getBodyContentType());
            attachBody(httpRequest, request);
            addHeaders(httpRequest, additionalHeaders);
            // Request headers are set after the additional headers, so on a shared name the
            // request's value is the one sent.
            addHeaders(httpRequest, request.getHeaders());
            final HttpParams httpParams = httpRequest.getParams();
            int timeOut = request.getTimeoutMs();
            // The connect timeout is fixed at 5000 ms, while the read timeout uses the value from
            // request.getTimeoutMs().
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, timeOut);
            // A new scheme registry, connection manager and client are built for every multipart
            // call, mapping http to port 80 and https to port 443.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", new PlainSocketFactory(), 80));
            registry.register(new Scheme("https",
                    SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, registry);
            HttpClient httpClient = new DefaultHttpClient(conMgr, httpParams);
            h = httpClient.execute(httpRequest);
        }

        return h;
    }
}
