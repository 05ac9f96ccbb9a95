// A plain stand-in for Facebook's Android SDK 3 Response (Facebook's sign-in is not
// rebuilt here), not the real thing.
package com.facebook;

import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	public static class GraphObject {
		private final JSONObject json;

		GraphObject(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}
	}

	Response(JSONObject body, FacebookRequestError error) {
		this.graphObject = body == null ? null : new GraphObject(body);
		this.error = error;
	}

	// Null on success.
	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
