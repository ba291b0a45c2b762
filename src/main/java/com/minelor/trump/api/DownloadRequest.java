/*
 * A Volley request that passes the body through unparsed. Volley calls parseNetworkResponse off
 * the main thread and then calls deliverResponse with the result. The listener therefore receives
 * the body bytes along with cache entry data taken from the response headers. Failures go to the
 * error listener given to the base class.
 */
package com.minelor.trump.api;

import java.nio.ByteBuffer;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Downloads a file: hands the whole response body, wrapped in a ByteBuffer, to the listener.
 */
class DownloadRequest extends Request<ByteBuffer> {
	private final Response.Listener<ByteBuffer> listener;

	public DownloadRequest(int method, String url, Response.Listener<ByteBuffer> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<ByteBuffer> parseNetworkResponse(NetworkResponse response) {
		// ByteBuffer.wrap shares the response's byte array without copying it; position starts at
		// 0 and the limit is the body length.
		return Response.success(ByteBuffer.wrap(response.data), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ByteBuffer response) {
		listener.onResponse(response);
	}
}
