/*
 * Posts an HTTP form: doPost_KeyValue turns the map into UTF-8 form pairs and runs the request on
 * a client made for that one call, with 15-second connect and read timeouts. It shuts the client
 * down whether the call returns or throws. The call blocks, and Android refuses network calls on
 * the main thread.
 */
package com.telrevio.network;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts forms to a server.
 */
public class Caller {

	private static final int TIMEOUT = 15000;

	/**
	 * Posts the map as a UTF-8 form and returns the answer's body; an answer other than 2xx
	 * throws ClientProtocolException.
	 */
	@SuppressWarnings("deprecation")
	public static String doPost_KeyValue(String url, Map<String, Object> params)
			throws ClientProtocolException, IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf writes a null value as the text null and any other value by its
			// toString.
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			// BasicResponseHandler returns the body as a string and throws HttpResponseException,
			// a ClientProtocolException, for a status of 300 or above.
			return client.execute(post, new BasicResponseHandler());
		} finally {
			// Runs in finally so this single-use client's connections are freed on every path.
			client.getConnectionManager().shutdown();
		}
	}
}
