package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only. It is answered locally,
 * without network, from the profile of the test identity the access token was issued for: the
 * fields asked for in the "fields" parameter (id and name when none is given), email only when
 * the token holds the email permission and the identity has one. The answer is delivered on the
 * main thread. Without a token the answer has no body.
 */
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
                JSONObject object = answerMe();
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null) {
            return null;
        }
        String name = accessToken.getName();
        int space = name.indexOf(' ');
        String firstName = space < 0 ? name : name.substring(0, space);
        String lastName = space < 0 ? "" : name.substring(space + 1);
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        object.put("id", accessToken.getUserId());
                        break;
                    case "name":
                        object.put("name", name);
                        break;
                    case "first_name":
                        object.put("first_name", firstName);
                        break;
                    case "last_name":
                        object.put("last_name", lastName);
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email") && !accessToken.getEmail().isEmpty()) {
                            object.put("email", accessToken.getEmail());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
