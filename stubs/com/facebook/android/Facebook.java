// Stand-in for Facebook's sign-in and Graph service; there is no network here. authorize signs in
// at once as this machine's user, and the feed keeps its posts in memory. Answers are the Graph
// service's JSON, with {"error":{"message":...}} for what it refuses.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Facebook {
    private static final String TAG = "Facebook";
    private final String appId;
    private final List<Bundle> feed = new ArrayList<Bundle>();
    private String userName = null;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return userName != null;
    }

    /**
     * The permissions are ignored, and onCancel, onFacebookError and onError are never called
     * here, though the SDK's login dialog can end in each of them.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        userName = System.getProperty("user.name");
        listener.onComplete(new Bundle());
    }

    /** Sign-in ends at once here, so no activity result is left for it. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle params, String httpMethod)
            throws MalformedURLException, IOException {
        if (userName == null) {
            return error("An active access token must be used to query information about the current user.");
        }
        if (graphPath.equals("me") && httpMethod.equals("GET")) {
            return new JSONObject(Collections.singletonMap("name", userName)).toString();
        }
        if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
            feed.add(params);
            String id = appId + "_" + feed.size();
            Log.i(TAG, "feed post " + id + ": " + params);
            return new JSONObject(Collections.singletonMap("id", id)).toString();
        }
        return error("Unsupported " + httpMethod + " request: /" + graphPath);
    }

    private static String error(String message) {
        return new JSONObject(Collections.singletonMap("error",
                new JSONObject(Collections.singletonMap("message", message)))).toString();
    }
}
