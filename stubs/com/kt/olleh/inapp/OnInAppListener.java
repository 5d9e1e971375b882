// Stand-in for the KT Olleh in-app library's listener.
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
    void OnResultPurchase(String reason);

    void OnResultAPI(String api_id, Response response);

    void OnError(String errorCode, String errorType);

    void OnResultFileURL(String purchaseItemID, String fileURL);

    void OnResultOLDAPI(String requestType, String responseJSONData);
}
