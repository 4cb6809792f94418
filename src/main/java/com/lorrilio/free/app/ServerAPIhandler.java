package com.lorrilio.free.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one API address with an HTTP GET. make_connection() returns the body, "SF" when the
 * server fails (status 5xx) and null for any other answer; a failed connection throws IOException.
 */
public class ServerAPIhandler {
	String url;
	Context context;

	public ServerAPIhandler(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public String make_connection() throws IOException {
		return fetch(url, null);
	}

	/** The GET shared with ExclusiveHandler, which also sends the user's token. */
	static String fetch(String url, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
		conn.setReadTimeout(Constants.READ_TIMEOUT);
		if (token != null) {
			conn.setRequestProperty("token", token);
		}
		try {
			int status = conn.getResponseCode();
			if (status >= 500) {
				return "SF";
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
