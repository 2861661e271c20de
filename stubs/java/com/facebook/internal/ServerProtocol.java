// Stand-in for the Facebook SDK 4: com.facebook.internal.ServerProtocol. The Graph base URL is
// the system property welrilia.facebook.graph.url when set (e.g. the local server), and
// Facebook's otherwise.
package com.facebook.internal;

public final class ServerProtocol {

	private ServerProtocol() {
	}

	public static String getGraphUrlBase() {
		return System.getProperty("welrilia.facebook.graph.url", "https://graph.facebook.com");
	}
}
