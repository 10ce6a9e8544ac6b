package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x Response: either a graph object or an error.
 */
public class Response {
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(Request request, final JSONObject json, FacebookRequestError error) {
		mError = error;
		mGraphObject = json == null ? null : new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	@SuppressWarnings("unchecked")
	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		// A plain cast, unlike the SDK's typed proxy; narrower types throw ClassCastException at
		// the caller.
		return (T) mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: " + (mGraphObject != null ? "graphObject: " + mGraphObject.getInnerJSONObject() : "null")
				+ ", error: " + mError + "}";
	}
}
