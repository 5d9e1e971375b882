// Stand-in for the AdFresca ad network's view. There is no ad network here: the one shared view
// only logs what it is asked.
package com.adfresca.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdFrescaView extends View {
    private static final String TAG = "AdFresca";
    private static AdFrescaView sharedView = null;
    private final String apiKey;

    private AdFrescaView(Activity activity, String apiKey) {
        super(activity);
        this.apiKey = apiKey;
    }

    public static AdFrescaView sharedAdView(Activity activity, String apiKey) {
        if (sharedView == null) {
            sharedView = new AdFrescaView(activity, apiKey);
        }
        return sharedView;
    }

    public void startSession() {
        Log.i(TAG, "startSession " + apiKey);
    }

    public void setTimeoutInterval(int seconds) {
        Log.i(TAG, "setTimeoutInterval " + seconds);
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }

    public void showAd() {
        Log.i(TAG, "showAd");
    }
}
