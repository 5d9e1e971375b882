// Stand-in for the Google Play store's billing side, answering in-process. Billing is supported,
// every purchase is answered unpaid (RESULT_USER_CANCELED, no order), and restore reports the
// orders it holds: none, unless a test records a paid order and hands in its own key to sign with.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final JSONArray orders = new JSONArray();
    private PrivateKey signingKey;

    /** For a test's own call only: records productId as paid, signing replies with key. */
    public void recordPaidOrder(String productId, PrivateKey key) throws JSONException {
        orders.put(new JSONObject().put("productId", productId).put("purchaseState", 0)
                .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", ""));
        signingKey = key;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle reply = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        int code = RESULT_OK;
        try {
            // The Play Store's version 2 billing service answers a purchase with a PURCHASE_INTENT
            // for the app to launch and sends signed orders later by broadcast; this stub puts any
            // signed order straight into the reply.
            if ("REQUEST_PURCHASE".equals(method)) {
                code = RESULT_USER_CANCELED;
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getString("productId").equals(request.getString("ITEM_ID"))) {
                        order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD", ""));
                        sign(reply, new JSONArray().put(order));
                        code = RESULT_OK;
                    }
                }
            } else if ("RESTORE_TRANSACTIONS".equals(method)) {
                sign(reply, orders);
            } else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
                code = RESULT_DEVELOPER_ERROR;
            }
        } catch (JSONException | GeneralSecurityException e) {
            code = RESULT_DEVELOPER_ERROR;
        }
        reply.putInt("RESPONSE_CODE", code);
        return reply;
    }

    private void sign(Bundle reply, JSONArray signedOrders) throws JSONException, GeneralSecurityException {
        if (signedOrders.length() == 0) {
            return;
        }
        String data = new JSONObject().put("orders", signedOrders).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKey);
        signature.update(data.getBytes());
        reply.putString("SIGNED_DATA", data);
        reply.putString("SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }
}
