// Stand-in for the Facebook SDK 4: com.facebook.GraphResponse, the JSON body a Graph call
// answered with (with an "error" object when it failed).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject body;

	GraphResponse(JSONObject body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "{Response: " + body + "}";
	}
}
