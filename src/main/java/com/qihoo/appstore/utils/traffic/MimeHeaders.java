/*
 * Header map with HTTP helpers, built on StringMap. Subclasses parse headers from an
 * HttpInputStream.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.IOException;

public abstract class MimeHeaders extends StringMap {

	public abstract void read(HttpInputStream in) throws IOException;

	/**
	 * For a request (true), proxy headers are stripped. For a response (false), connection-level
	 * headers, Transfer-Encoding included, are stripped. Keep-Alive and Upgrade go in both cases.
	 */
	public void removePointToPointHeaders(boolean request) {
		if (request) {
			remove("Proxy-Connection");
			remove("Proxy-Authorization");
		} else {
			remove("Connection");
			remove("Proxy-Authenticate");
			remove("Public");
			remove("Transfer-Encoding");
			remove("SL-Expires");
			remove("SL-Length");
		}

		remove("Keep-Alive");
		remove("Upgrade");
	}

	public void putIfNotPresent(String key, String value) {
		if (get(key) == null) {
			put(key, value);
		}
	}

	public void put(String key, int value) {
		this.put(key, Integer.toString(value));
	}

	public void add(String key, int value) {
		this.add(key, Integer.toString(value));
	}

	/**
	 * Copies entries by index in order, calling add on the target for each.
	 */
	public void copyTo(MimeHeaders headers) {
		for (int i = 0, n = this.size(); i < n; i++) {
			headers.add(this.getKey(i), this.get(i));
		}
	}

}
