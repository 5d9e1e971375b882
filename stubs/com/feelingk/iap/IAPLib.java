// Stand-in for the T-Store in-app library. There is no store here: the purchase dialog is
// answered unpaid with onError, unless a test's own call makes it pay. Results reach the
// ClientListener on the main thread, as the store library delivers them.
package com.feelingk.iap;

import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
    private static final int ERROR_NOT_PAID = 1;
    private static boolean paid = false;
    private final IAPLibSetting setting;

    public interface OnClientListener {
        void onWholeQuery(ItemAuth[] items);

        void onItemUseQuery(ItemUse item);

        void onItemPurchaseComplete();

        void onItemAuthInfo(ItemAuthInfo info);

        void onError(int code, int subcode);

        void onDlgAutoPurchaseInfoCancel();

        void onDlgPurchaseCancel();

        void onDlgError();

        void onJoinDialogCancel();

        Boolean onItemQueryComplete();

        void onPurchaseDismiss();
    }

    public IAPLib(IAPLibSetting setting) {
        this.setting = setting;
    }

    /** For a test's own call only. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    public void popPurchaseDlg(String pid, String tid, String bpInfo, String userInfo) {
        final boolean pay = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (pay) {
                    setting.ClientListener.onItemPurchaseComplete();
                } else {
                    setting.ClientListener.onError(ERROR_NOT_PAID, 0);
                }
            }
        });
    }
}
