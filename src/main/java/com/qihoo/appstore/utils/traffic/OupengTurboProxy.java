package com.qihoo.appstore.utils.traffic;

import java.net.ServerSocket;

import org.apache.http.HttpHost;

/**
 * Holds a static proxy host and rules for when it may be used.
 */
public class OupengTurboProxy {

	// don't use turbo path if it's one of following domains.
	private static String[] sDirectUrl = new String[] { "portal-a.example",
			"api-b.example", };

	private static HttpHost sProxyHost;
	private static boolean sInitialized = false;

	public static HttpHost getTurboHost() {
		return sProxyHost;
	}

	public static void setTurboHost(HttpHost proxy) {
		sProxyHost = proxy;
	}

	/**
	 * True only when the host is set and its name equals the address of TrafficProxy's server
	 * socket. Its port must also be positive and differ from that socket's local port, so it never
	 * points back at the local proxy itself.
	 */
	public static boolean isTurboAvailable() {
		boolean isAvailable = false;
		if (sProxyHost != null) {
			String hostname = sProxyHost.getHostName();
			int port = sProxyHost.getPort();

			ServerSocket server = TrafficProxy.getInstance().getHost();
			if (hostname != null && !"".equals(hostname)) {
				if (server != null
						&& hostname.equals(server.getInetAddress()
								.getHostAddress())) {
					if (port > 0 && port != server.getLocalPort()) {
						isAvailable = true;
					}
				}
			}
		}
		return isAvailable;
	}

	public static synchronized void startTurboProxy() {
	}

	public static synchronized void stopTurboProxy() {
	}

	public static void setImageQuality(String quality) {
	}

	/**
	 * Plain substring match, so any URL containing a listed domain anywhere bypasses the proxy.
	 * Null or empty URLs also return false.
	 */
	public static boolean useOupeng(String url) {
		if (url == null || "".equals(url)) {
			return false;
		}

		for (String item : sDirectUrl) {
			if (url.contains(item)) {
				return false;
			}
		}

		return true;
	}

}
