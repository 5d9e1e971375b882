// Stand-in for the KT Olleh store's in-app connection. There is no store here: a purchase is
// answered unpaid, unless a test's own call makes it pay. Results reach the listener on the main
// thread, as the store library delivers them.
package com.kt.olleh.inapp;

import android.os.Handler;
import android.os.Looper;

public class InApp {
    private static boolean paid = false;
    private final OnInAppListener listener;

    public InApp(OnInAppListener listener) {
        this.listener = listener;
    }

    /** For a test's own call only. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    public void purchase(String appId, final String itemId) {
        final boolean pay = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (pay) {
                    listener.OnResultPurchase("purchased");
                } else {
                    listener.OnError("NOT_PAID", "The item " + itemId + " was not paid.");
                }
            }
        });
    }
}
