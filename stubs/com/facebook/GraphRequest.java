// Stand-in for the Facebook SDK's GraphRequest, only the "me" request: no Facebook servers here, so
// the answer is built from the run's facebook.account setting (see FacebookAccountSetting), in the
// Graph API's shape (age_range {"min"}, picture {"data": {"url"}}), holding only the requested
// "fields" (default id,name) that the account has. The token must be the account's, else the
// answer is an error with no object, as Graph answers an invalid session. The callback runs on the
// main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeMe();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse executeMe() {
        JSONObject account = FacebookAccountSetting.account();
        if (account == null || !FacebookAccountSetting.accessToken(account).equals(accessToken.getToken())) {
            return new GraphResponse(null, "Error validating access token: the session is invalid");
        }
        try {
            JSONObject user = new JSONObject();
            for (String key : new String[]{"id", "name", "first_name", "last_name", "email", "gender", "link"}) {
                if (account.has(key)) {
                    user.put(key, account.get(key));
                }
            }
            if (account.has("age_range_min")) {
                user.put("age_range", new JSONObject().put("min", account.getInt("age_range_min")));
            }
            if (account.has("picture")) {
                user.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", account.getString("picture")).put("is_silhouette", false)));
            }
            JSONObject answer = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim().split("[.{]")[0];
                if (user.has(name)) {
                    answer.put(name, user.get(name));
                }
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
