/*
 * Base activity that keeps the id of the item being bought and wraps two in-app payment libraries,
 * InApp and IAPLib, behind protected methods. Each library object is created by its init method,
 * which must run before the matching purchase call.
 */
package com.telrefen.inapp;

import android.app.Activity;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.kt.olleh.inapp.InApp;
import com.kt.olleh.inapp.OnInAppListener;

/**
 * The base of the game's activity: keeps the item being bought, and connects the KT Olleh and
 * T-Store in-app libraries.
 */
public class QbigInappActivity extends Activity {
    /**
     * Set and read only through the protected accessors; null until a subclass sets it.
     */
    private String purchaseItemID = null;
    private InApp ktInApp = null;
    private IAPLib tstoreLib = null;

    protected void setPurchaseItemID(String itemID) {
        purchaseItemID = itemID;
    }

    protected String getPurchaseItemID() {
        return purchaseItemID;
    }

    ///////////// [[ KT-OLLEH stuff ////////////////////////////
    protected void init(OnInAppListener listener) {
        ktInApp = new InApp(listener);
    }

    protected void purchase(String aid, String itemID) {
        // Needs init first; ktInApp is null until then.
        ktInApp.purchase(aid, itemID);
    }
    ///////////// KT-OLLEH stuff ]] ////////////////////////////

    ///////////// [[ T-STORE stuff ////////////////////////////
    protected void IAPLibInit(IAPLibSetting setting) {
        tstoreLib = new IAPLib(setting);
    }

    protected void popPurchaseDlg(String pid, String tid, String bpInfo, String userInfo) {
        // Needs IAPLibInit first, which creates tstoreLib.
        tstoreLib.popPurchaseDlg(pid, tid, bpInfo, userInfo);
    }
    ///////////// T-STORE stuff ]] ////////////////////////////
}
