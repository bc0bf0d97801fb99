// Stand-in for the Facebook SDK's GraphResponse: the answer of a GraphRequest, the JSON object or
// (when the token is not valid for the run's account) an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
