package com.lorrilio.free.app;

import java.io.IOException;

/**
 * The GET of ServerAPIhandler for calls made on behalf of a logged-in user: the user's token
 * goes along in the "token" header ("-1" when nobody is logged in).
 */
public class ExclusiveHandler {
	String url;
	String token;

	public ExclusiveHandler(String url, String token) {
		this.url = url;
		this.token = token;
	}

	public String make_connection() throws IOException {
		return ServerAPIhandler.fetch(url, token);
	}
}
