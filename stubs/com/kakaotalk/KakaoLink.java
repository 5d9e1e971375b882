// Small working replacement for the KakaoTalk link library: it builds KakaoTalk's app link, with
// every value URL-encoded, and starts the app on the device that handles it.
package com.kakaotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoLink {
    private static final String LINK = "kakaolink://sendurl";
    private final Context context;

    private KakaoLink(Context context) {
        this.context = context;
    }

    public static KakaoLink getLink(Context context) {
        return new KakaoLink(context);
    }

    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
                                 String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
        JSONArray metaInfo = new JSONArray();
        for (Map<String, String> info : metaInfoArray) {
            metaInfo.put(new JSONObject(info));
        }
        String[][] params = {{"msg", message}, {"url", url}, {"appid", appId}, {"appver", appVer},
                {"appname", appName}, {"type", "app"}, {"metainfo", "{\"metainfo\":" + metaInfo + "}"}};
        StringBuilder link = new StringBuilder(LINK);
        try {
            for (int i = 0; i < params.length; i++) {
                link.append(i == 0 ? '?' : '&').append(params[i][0]).append('=')
                        .append(URLEncoder.encode(params[i][1], encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString())));
    }
}
