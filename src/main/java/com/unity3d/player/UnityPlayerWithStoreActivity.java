/*
 * Hosts the Unity player in a fullscreen activity and offers public entry points for several
 * in-app stores, social posting, analytics and ads. Most entry points repost their work onto the
 * UI thread with runOnUiThread, and results go back through UnityPlayer.UnitySendMessage to named
 * GameObjects: TStoreManager, GooglePurchaseManager, AndroidManager, or a name the caller
 * supplies. Shared fields carry state from a request to its asynchronous answer:
 * kt_market_callback for the KT purchase, facebook and fbData for posting, and alertDialogInstance
 * so that only one alert is up at a time. The lifecycle overrides forward events to the player and
 * switch the NokillService foreground flag around pauses.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.adfresca.ads.AdFrescaView;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.flurry.android.FlurryAgent;
import com.kakaotalk.KakaoLink;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;
import com.telrefen.googleplay.BillingService;
import com.telrefen.googleplay.Consts;
import com.telrefen.googleplay.GooglePlay;
import com.telrefen.googleplay.PurchaseObserver;
import com.telrefen.googleplay.Security;
import com.telrefen.inapp.QbigInappActivity;
import com.telrefen.service.NokillService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase, init and item-id bookkeeping for the KT and T-store flows come from QbigInappActivity;
 * this class supplies their listeners and passes their results on to Unity.
 */
public class UnityPlayerWithStoreActivity extends QbigInappActivity {
    // for service(nokill) ------------ //
    private final boolean ENABLE_NOKILL_SERVICE = false;    // no kill-service: if you want to disable service, set 'false'
    // --------------------------------- //

    private final String TAG = "UnityAndroid";

    /**
     * Created in onCreate and used by every lifecycle and key override, so none of those may run
     * before onCreate has set it.
     */
    private UnityPlayer mUnityPlayer;
    /**
     * Set only by release_api; while it is true, onPause neither sets the foreground flag nor
     * starts the no-kill service.
     */
    private boolean exit_mode = false;  // 게임 종료시 발동 됐는지 검사.
    private boolean isKoreanLocale = false;

    private AlertDialog alertDialogInstance = null;

    ///////////// [[ KT-OLLEH stuff ////////////////////////////
    private String kt_market_callback; // 구매 요청한 GameObject의 이름을 저장함.

    /**
     * Checked by kt_purchase before every purchase, and reset to false in onCreate; nothing in
     * this class sets it to true.
     */
    private boolean kt_olleh_init = false;
    /**
     * Listener handed to init() for KT purchases. Callbacks are reposted to the UI thread so that
     * the Unity message and the dialog are both produced there.
     */
    OnInAppListener inappListener = new OnInAppListener() {
        @Override
        public void OnResultPurchase(String reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends the completion to whichever GameObject name kt_purchase stored, then
                    // clears it so a later callback has no stale target.
                    UnityPlayer.UnitySendMessage(kt_market_callback, "onItemPurchaseComplete", getPurchaseItemID());
                    kt_market_callback = null;
                }
            });
        }

        @Override
        public void OnResultAPI(String api_id, Response response) {
            // Do nothing.
        }

        @Override
        public void OnError(final String errorCode, final String errorType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built and shown on the UI thread, and it sends the error to
                    // kt_market_callback once the user closes it.
                    showKTInappErrorDlg(errorCode, errorType);
                }
            });
        }

        @Override
        public void OnResultFileURL(String purchaseItemID, String fileURL) {
            // Do nothing.
        }

        @Override
        public void OnResultOLDAPI(String requestType, String responseJSONData) {
            // Do nothing.
        }

    };
    ///////////// KT-OLLEH stuff ]] ////////////////////////////

    ///////////// [[ T-STORE stuff ////////////////////////////
    IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
        @Override
        public void onWholeQuery(ItemAuth[] items) {
            return;
        }

        @Override
        public void onItemUseQuery(ItemUse item) {
            return;
        }

        @Override
        public void onItemPurchaseComplete() {
            // Only a completed purchase and an error reach Unity; the T-store callbacks for
            // queries, auth info and dialog cancels are ignored.
            UnityPlayer.UnitySendMessage("TStoreManager", "onItemPurchaseComplete", getPurchaseItemID());
        }

        @Override
        public void onItemAuthInfo(ItemAuthInfo info) {
            return;
        }

        @Override
        public void onError(int code, int subcode) {
            // Every code takes the default branch, so the main code goes to Unity as a decimal
            // string (for example 5 becomes "5"), and subcode is not sent.
            switch (code) {
                default:
                    UnityPlayer.UnitySendMessage("TStoreManager", "onError", String.valueOf(code));
                    break;
            }
        }

        @Override
        public void onDlgAutoPurchaseInfoCancel() {
        }

        @Override
        public void onDlgPurchaseCancel() {
        }

        @Override
        public void onDlgError() {
        }

        @Override
        public void onJoinDialogCancel() {
        }

        @Override
        public Boolean onItemQueryComplete() {
            // Returns true unconditionally to the library after an item query.
            return true;
        }

        @Override
        public void onPurchaseDismiss() {
            // Nothing to do
        }
    };
    ///////////// T-STORE stuff ]] ////////////////////////////

    ///////////// [[ Google-Play stuff ////////////////////////////
    private GooglePurchaseObserver observer;
    /**
     * Created in gp_init on the UI thread, so its Looper is the main one, and it is passed to
     * GooglePurchaseObserver.
     */
    private Handler handler;
    ///////////// Google-Play stuff ]] ////////////////////////////

    ////////////// [[ service stuff //////////////////////////////
    private Intent nokillServ = null;

    /**
     * With ENABLE_NOKILL_SERVICE false, this never builds the intent, nokillServ stays null, and
     * stopNokillService then has nothing to stop.
     */
    public void startNokillService() {
        if (ENABLE_NOKILL_SERVICE) {
            nokillServ = new Intent(this, NokillService.class);
            startService(nokillServ);
        }
    }

    public void stopNokillService() {
        if (nokillServ != null) {
            stopService(nokillServ);
        }
    }
    ////////////// service stuff ]] //////////////////////////////


    ///////////////////// app life-cycle management ////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title theme and window feature are applied before setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The locale is read first so that every later dialog, button and progress label can
        // choose Korean or English text through checkKoreanLocale.
        initLocale();

        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen is the default when the player settings hold no hide_status_bar entry.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

        // A missing gles_mode setting falls back to 1, and the 32-bit colour buffer is always
        // turned off here.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);

        // The player's view becomes the whole content of the activity and takes focus so that it
        // receives key input.
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();

        // Resetting the flag on every create means the next kt_purchase calls init(inappListener)
        // again before purchasing.
        kt_olleh_init = false;
    }

    // Quit Unity
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is shut down after the superclass has finished its own destroy work.
        mUnityPlayer.quit();

        // Google billing is released and the observer dropped; a later purchase needs gp_init to
        // run again.
        GooglePlay.release();
        observer = null;

        // The foreground flag is cleared before the service is stopped, and nokillServ is nulled
        // so that a later stop call does nothing.
        NokillService.forgroundServMode = false;
        stopNokillService();
        nokillServ = null;
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by quitting (exit_mode set through release_api) leaves the service alone;
        // any other pause marks foreground mode and tries to start it.
        if (!exit_mode) {
            NokillService.forgroundServMode = true;
            startNokillService();
        }
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the front undoes what onPause did, and only after that is the player
        // resumed.
        NokillService.forgroundServMode = false;
        stopNokillService();
        mUnityPlayer.resume();

        // AndroidManager gets an empty onResume message after every resume, including the first
        // one after onCreate.
        UnityPlayer.UnitySendMessage("AndroidManager", "onResume", "");

    }

    // This ensures the layout will be correct.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go straight to the player, and its return value tells Android whether the event was
        // consumed.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }


    /**
     * Returns the flag that initLocale set during onCreate; it is not read again if the locale
     * changes later.
     */
    protected boolean checkKoreanLocale() {
        return isKoreanLocale;
    }

    private void initLocale() {
        Locale systemLocale = getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();
        // Only the language is compared, so any Korean region such as ko_KR counts as Korean.
        isKoreanLocale = Locale.KOREAN.getLanguage().equals(strLanguage);
    }


    //////////////// [[ facebook libs ///////////////////////
    private FacebookMetaData fbData = new FacebookMetaData();
    /**
     * Stays null until fb_init runs; fb_postMessage and fb_loginAndPost use it without a null
     * check, so fb_init must come first.
     */
    private Facebook facebook;

    // 페이스북에서 message를 전송하기 위해 필요한 각종 meta 정보 담기 위한 class.
    private class FacebookMetaData {
        /**
         * Sharing settings kept between fb_init and later posts; fields left null are left out of
         * the post request.
         */
        String callbackComponentName = null;
        String userName = null;
        String link = null; // 메시지를 클릭했을때 이동할 웹 링크.
        String desc = null; // 포스트 될 것의 설명
        String picLink = null;
    }


    //////////////// ]] facebook libs ///////////////////////

    //////////////// [[ facebook activity-result handling
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarding the result is what completes facebook.authorize in fb_loginAndPost; without
        // it the login listener would never hear back.
        super.onActivityResult(requestCode, resultCode, data);
        if (facebook != null) {
            facebook.authorizeCallback(requestCode, resultCode, data);
        }

    }

    ///////////////// ]] facebook activity-result handling

    ////////////// [[ kr.or.qbig.game.GameInAppLib ////////////////
    private Activity getThis() {
        // Lets anonymous Runnable and listener classes get at the activity, where their own `this`
        // would be the inner object.
        return this;
    }

    public void release_api() {
        // Must be called before the activity is paused for quitting, so that the final onPause
        // does not start the no-kill service.
        exit_mode = true;
    }

    /**
     * The event ID is passed to FlurryAgent as is, on the UI thread.
     */
    public void flurry_logEvent(final String eventID) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                FlurryAgent.logEvent(eventID);

            }
        });
    }

    /**
     * Toasts have to be created on a thread with a Looper, so the call is reposted to the UI
     * thread.
     */
    public void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getThis(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends msg to AndroidManager.testCall on the calling thread, with no hop to the UI thread.
     */
    public void testCall(final String msg) {
        UnityPlayer.UnitySendMessage("AndroidManager", "testCall", msg);
    }

    /**
     * Synchronized, but alertDialogInstance is written without the lock in the UI-thread code
     * below, so the lock alone does not order those writes.
     */
    protected synchronized boolean checkAlertDialogShown() {
        return (alertDialogInstance != null);
    }

    /**
     * Dismiss failures are swallowed, and the field is cleared either way so that the next alert
     * can be shown.
     */
    protected void releaseAlertDialog() {
        if (alertDialogInstance != null) {
            try {
                alertDialogInstance.dismiss();
            } catch (Exception e) {
            }
        }

        alertDialogInstance = null;
    }

    //dialog를 보여주는 함수.
    public void showAlert(final String msg) {
        // Does nothing while another alert is up; with no title and no callback it gives a single
        // OK button that only closes the dialog.
        if (checkAlertDialogShown() == false) {
            showAlertWithCallback(null, msg, false, null);
        }
    }

    public void showAlertWithCallback(final String title, final String msg,
                                      final boolean yesNo_btn, final String callbackObj) {

        // The first check only skips posting; the real guard is the check repeated inside the
        // Runnable.
        if (checkAlertDialogShown() == false) {

            this.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because two callers can pass the first check
                    // before either dialog is created; the second Runnable then returns here.
                    if (checkAlertDialogShown()) {
                        return;
                    }
                    // Without a title or callbackObj the dialog shows only the message; an empty
                    // callbackObj means no Unity message is sent.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getThis());
                    if (title != null && title.length() > 0) {
                        dlg.setTitle(title);
                    }
                    // The dialog is not cancelable, so it closes only through a button or the key
                    // listener, and each path calls releaseAlertDialog to free the single slot.
                    dlg.setCancelable(false);
                    if (yesNo_btn == true) {
                        dlg.setPositiveButton(checkKoreanLocale() ? "예" : "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callbackObj != null && callbackObj.length() > 0) {
                                    UnityPlayer.UnitySendMessage(callbackObj, "onYes", "");
                                }
                                // Release comes after the Unity message, so a callback that asks
                                // for a new alert still sees this one as shown and is skipped.
                                releaseAlertDialog();
                            }
                        });
                        dlg.setNegativeButton(checkKoreanLocale() ? "아니오" : "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callbackObj != null && callbackObj.length() > 0) {
                                    UnityPlayer.UnitySendMessage(callbackObj, "onNo", "");
                                }
                                releaseAlertDialog();
                            }
                        });
                    } else {
                        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callbackObj != null && callbackObj.length() > 0) {
                                    UnityPlayer.UnitySendMessage(callbackObj, "onOk", "");
                                }
                                releaseAlertDialog();
                            }
                        });
                    }

                    // back-key 처리.
                    dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back counts as the negative choice: onNo for a yes/no dialog, onOk
                            // for a single-button dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (callbackObj != null && callbackObj.length() > 0) {
                                    if (yesNo_btn) {
                                        UnityPlayer.UnitySendMessage(callbackObj, "onNo", "");
                                    } else {
                                        UnityPlayer.UnitySendMessage(callbackObj, "onOk", "");
                                    }
                                }
                                releaseAlertDialog();
                            }
                            // Returning false lets the key event go on to the dialog's default
                            // handling even after releaseAlertDialog has dismissed it.
                            return false;
                        }
                    });
                    dlg.setMessage(msg);
                    // The instance is stored before show() so that checkAlertDialogShown reports
                    // true from this point on.
                    alertDialogInstance = dlg.create();

                    alertDialogInstance.show();
                }
            });
        }
    }

    /**
     * Stores the item ID and callback target on the calling thread before posting, so the listener
     * can read both when the result comes back.
     */
    public void kt_purchase(final String aid, final String item_id, String gameObj) {
        setPurchaseItemID(item_id);
        kt_market_callback = gameObj;

        this.runOnUiThread(new Runnable() {
            public void run() {
                // Library init is done lazily, inside the same Runnable as the purchase, so it
                // always runs before purchase().
                if (!kt_olleh_init) {
                    init(inappListener);
                }

                purchase(aid, item_id);
            }
        });
    }

    /**
     * Shows errorType as the message; errorCode is received but not shown or forwarded.
     */
    protected void showKTInappErrorDlg(final String errorCode, final String errorType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getThis());
        // The OK button sends onError to kt_market_callback and clears it; the positive button's
        // default action dismisses the dialog.
        builder.setMessage(errorType).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                UnityPlayer.UnitySendMessage(kt_market_callback, "onError", errorType);
                kt_market_callback = null;
            }
        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean handled = false;
                        // Back dismisses the dialog by hand, sends the same onError message as the
                        // OK button, and returns true to consume the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                            // call callback
                            UnityPlayer.UnitySendMessage(kt_market_callback, "onError", errorType);
                            kt_market_callback = null;
                            handled = true;
                        }

                        return handled;
                    }
                });
        AlertDialog alert = builder.create();


        alert.show();

    }

    /**
     * The settings object is filled and handed to IAPLibInit; an exception is only printed, so the
     * caller is not told that setup failed.
     */
    public void ts_initAPLib(String aid, String bpIP, int bpPort) {
        IAPLibSetting mSetting = new IAPLibSetting();
        mSetting.AppID = aid; // App ID
        mSetting.BP_IP = null; // 비즈플랫폼 IP
        mSetting.BP_Port = bpPort; // 비즈플랫폼 port
        // Wires mClientListener in, which is how T-store results reach TStoreManager.
        mSetting.ClientListener = mClientListener;
        try {
            IAPLibInit(mSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The item ID is stored before the dialog opens, so onItemPurchaseComplete can report it back
     * through getPurchaseItemID().
     */
    public void ts_popPurchaseDlgWrapper(final String pID) {
        setPurchaseItemID(pID);
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Only the product ID is given; the other three dialog arguments are null.
                popPurchaseDlg(pID, null, null, null);
            }
        });
    }
    ////////////// ]] kr.or.qbig.game.GameInAppLib ////////////////


    //////// [[ Google-play libs ///////////////////////////////////////////

    protected void gp_init(final String pkey) {

        // Everything is done on the UI thread so that the Handler created inside binds to the main
        // Looper and observer callbacks arrive there.
        this.runOnUiThread(new Runnable() {
            public void run() {

                handler = new Handler();
                observer = new GooglePurchaseObserver(handler);
                // The public key is set before GooglePlay.initialize and before the observer is
                // attached, so Security has it ready for purchase checks.
                Security.setPK(pkey);

                GooglePlay.initialize(getThis());
                GooglePlay.getBillingAPI().setObserver(observer);

            }
        });

    }

    /**
     * Shorthand that asks for a plain "inapp" item type.
     */
    public void gp_requestPurchase(final String itemID) {
        gp_requestPurchase(itemID, "inapp");
    }

    /**
     * Needs gp_init to have run; GooglePlay.getBillingAPI() is used with no null check, and no
     * developer payload is sent.
     */
    public void gp_requestPurchase(final String itemID, final String itemType) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                GooglePlay.getBillingAPI().requestPurchase(itemID, itemType, null);
            }
        });

    }

    /**
     * Turns billing callbacks into log lines, and sends Unity a message only for completed
     * purchases.
     */
    private class GooglePurchaseObserver extends PurchaseObserver {

        public GooglePurchaseObserver(Handler handler) {
            super(UnityPlayerWithStoreActivity.this, handler);
        }

        /**
         * The support result is only logged; both type branches are empty.
         */
        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
            if (type != null) {
                if (type.equals("inapp")) {

                } else if (type.equals("subs")) {

                }
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                          int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

            // Only PURCHASED reaches GooglePurchaseManager with the item ID; other states and the
            // quantity, time and payload are only logged or dropped.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                UnityPlayer.UnitySendMessage("GooglePurchaseManager", "onItemPurchaseComplete", itemId);
            }

        }

        /**
         * The response to a purchase request is logged only; the actual completion comes later
         * through onPurchaseStateChange.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
            } else {
                Log.i(TAG, "purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {

        }
    }

    //////// Google-play libs ]]///////////////////////////////////////////


    /////////////// [[ ADFresca for AD.
    private AdFrescaView adView = null;

    /**
     * Uses a 10-second timeout; ad_load_withTimeout lets the caller choose it.
     */
    public void ad_load(final String YOUR_APIKEY) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                init_adFresca(YOUR_APIKEY, 10);
            }
        });
    }


    public void ad_load_withTimeout(final String YOUR_APIKEY, final int timeoutSec) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                init_adFresca(YOUR_APIKEY, timeoutSec);
            }
        });
    }

    /**
     * Runs at most once: after adView is set, later calls with other keys or timeouts change
     * nothing.
     */
    protected void init_adFresca(String YOUR_APIKEY, int timeoutSec) {

        // The shared view is bound to this activity, its session is started, and then its timeout
        // is set before the single loadAd call.
        if (adView == null) {
            adView = AdFrescaView.sharedAdView(getThis(), YOUR_APIKEY);
            adView.startSession(); // bind sharedAdView

            // Timeout Interval 셋팅하기 : 초 단위
            adView.setTimeoutInterval(timeoutSec);

            // [중요] 최초 1회만 loadAd() 로 광고 받음
            adView.loadAd();
        }
    }

    /**
     * Relies on a prior ad_load so that adView is set.
     */
    public void ad_show() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                adView.showAd();
            }
        });
    }
    /////////////// ]] ADFresca for AD.

    /////////////// [[ Utils.
    private ProgressDialog progress = null;

    /**
     * A single ProgressDialog is reused; calling this again while it is showing only replaces the
     * message.
     */
    protected void showProgress(final String message) {
        if (progress == null) {
            progress = new ProgressDialog(this);
        }
        progress.setMessage(message);
        progress.show();
    }

    /**
     * The field is cleared after dismissing, so the next showProgress builds a new dialog.
     */
    protected void hideProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
            }
            progress = null;
        }
    }

    /**
     * False for null and for "", true for any other string, whitespace included.
     */
    protected boolean checkValidString(String str) {
        boolean result = false;
        if (str != null && str.length() > 0) {
            result = true;
        }
        return result;
    }
    /////////////// ]] Utils.


    /////////////// [[ FB for AsyncTask
    private class FacebookPostTask extends AsyncTask<String, Void, Void> {

        /**
         * When true, the sender's name is put in front of the posted message.
         */
        private boolean useUserName = false;

        public FacebookPostTask(boolean useUserName) {
            this.useUserName = useUserName;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the background work; the progress dialog is closed
            // later by fb_sendUnityCallback.
            showProgress(checkKoreanLocale() ? "전송중..." : "Sending...");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {

            // Only the first argument is used as the message text.
            String msg = args[0];
            String preString = "";

            // The name is fetched over the network only once per fb_init, since fb_init resets it;
            // for example name "Kim" and msg "hi" give "Kim hi".
            if (useUserName == true) {
                // 유져 아이디가 없으면 일단 얻어오고 시도.
                if (fbData.userName == null
                        || fbData.userName.length() < 1) {
                    fbData.userName = fb_getUserName();
                }

                if (fbData.userName != null) {
                    preString = fbData.userName + " ";
                }
            }
            // If the name lookup failed, preString stays empty and the bare message is posted.
            fb_post_impl(preString + msg); // with user-name.

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /////////////// ]] FB for AsyncTask


    /////////////// [[ FB
    public void fb_init(final String app_id, final String callback, final String link, final String desc, final String picLink) {

        // Each call makes a new Facebook client, which drops any earlier session object, and
        // clears the cached user name.
        this.facebook = new Facebook(app_id);
        fbData.userName = null;


        // Only non-empty arguments replace fbData fields, so passing null or "" keeps the value
        // from an earlier fb_init.
        if (checkValidString(callback)) {
            fbData.callbackComponentName = callback;
        }

        if (checkValidString(link)) {
            fbData.link = link;
        }

        if (checkValidString(desc)) {
            fbData.desc = desc;
        }

        if (checkValidString(picLink)) {
            fbData.picLink = picLink;
        }
    }

    // login과 메시지 전송을 처리하는 메인 함수.
    public void fb_postMessage(final String msg) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                // Without a valid session it logs in first; otherwise it posts straight away in
                // the background, with the user name added in both cases.
                if (facebook.isSessionValid() == false) {
                    // login and post.
                    fb_loginAndPost(msg);
                } else {
                    // post without login.
                    new FacebookPostTask(true).execute(msg);
                }
            }
        });
    }

    // 요청 : 로그인 후에 msg를 전송받기.
    protected void fb_loginAndPost(final String msg) {
        // Asks only for the publish permission, which the feed post needs.
        String[] permissions = {"publish_actions",};

        // Login opens a separate activity, and its result comes back through onActivityResult,
        // which must forward it for these callbacks to fire.
        facebook.authorize(getThis(), permissions, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // login success.
                new FacebookPostTask(true).execute(msg);
            }

            @Override
            public void onFacebookError(FacebookError e) {
                // login failed.
                fb_sendUnityCallback("onPostFailed", e.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                // login failed.
                fb_sendUnityCallback("onPostFailed", e.getMessage());
            }

            @Override
            public void onCancel() {
                // facebook login canceled.
                // nothing to do.
            }
        });
    }

    // 응답을 GameObject에게 보내는 루틴.
    protected void fb_sendUnityCallback(String callbackFn, String status) {
        // With no callback name set, the message is skipped but the progress dialog is still
        // closed.
        if (fbData.callbackComponentName != null) {
            UnityPlayer.UnitySendMessage(fbData.callbackComponentName, callbackFn, status);
        }
        hideProgress(); // 사용중이던 progress창 숨김.
    }

    // 페이스북에서 유저의 이름을 얻어오는 루틴.
    protected String fb_getUserName() {
        // Blocking network call, used only from FacebookPostTask's background thread.
        String result = null;

        try {
            String json_result = facebook.request("me");
            JSONObject jObject = new JSONObject(json_result);

            // An error reply or any exception leaves result null, and the caller then posts
            // without a name prefix.
            if (jObject.has("error") == true) {
                jObject.getJSONObject("error")
                        .getString("message");
                result = null;
            } else {
                result = jObject.getString("name");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // facebook에 메시지를 전송하는 루틴
    protected void fb_post_impl(String msg) {
        // Only the message is always sent; link, picture and description are added when fbData
        // holds a non-empty value.
        Bundle parameters = new Bundle();
        parameters.putString("message", msg);


        if (checkValidString(fbData.link)) // 링크 정보가 차있으면 세팅.
        {
            parameters.putString("link", fbData.link);
        }

        if (checkValidString(fbData.picLink)) {
            parameters.putString("picture", fbData.picLink);
        }

        if (checkValidString(fbData.desc)) {
            parameters.putString("description", fbData.desc);
        }


        try {
            // Posts to the user's own feed; an error object in the reply, or any exception, is
            // sent to Unity as onPostFailed with its message.
            String json_result = facebook.request("me/feed", parameters, "POST");
            JSONObject jObject = new JSONObject(json_result);

            if (jObject.has("error") == true) {
                String errMsg = jObject.getJSONObject("error")
                        .getString("message");
                fb_sendUnityCallback("onPostFailed", errMsg);
            } else {
                // On success an empty status goes to onPostSucceded, which also closes the
                // progress dialog.
                fb_sendUnityCallback("onPostSucceded", "");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            fb_sendUnityCallback("onPostFailed", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            fb_sendUnityCallback("onPostFailed", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            fb_sendUnityCallback("onPostFailed", e.getMessage());
        }
    }
    /////////////// ]] FB

    /////////////// [[ KAKAO
    public void kakao_sendAppData(final String app_name, final String app_url, final String msg, final String android_installUrl, final String ios_installUrl) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                kakao_sendAppData_impl(app_name, app_url, msg, android_installUrl, ios_installUrl);
            }
        });
    }

    /**
     * Builds the per-platform meta list, checks that the app link can open, and then opens it with
     * this app's package name and version name.
     */
    protected void kakao_sendAppData_impl(String app_name, String app_url, String msg, String android_installUrl, String ios_installUrl) {
        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

        // The Android entry is always added and uses the same URL for install and execute; a null
        // android_installUrl would make Hashtable.put throw.
        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", android_installUrl);
        metaInfoAndroid.put("executeurl", android_installUrl);
        metaInfoArray.add(metaInfoAndroid);

        // The iOS entry is added only for a non-empty URL, so an empty one gives a list with just
        // the Android entry.
        if (ios_installUrl != null && ios_installUrl.length() > 0) {
            Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
            metaInfoIOS.put("os", "ios");
            metaInfoIOS.put("devicetype", "phone");
            metaInfoIOS.put("installurl", ios_installUrl);
            metaInfoIOS.put("executeurl", ios_installUrl);
            metaInfoArray.add(metaInfoIOS);
        }

        // check availability.
        KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
        // When no app handles the link intent, a plain alert is shown and nothing is sent; the
        // alert is skipped if another one is already up.
        if (!kakaoLink.isAvailableIntent()) {
            showAlert("Not installed KakaoTalk.");
            return;
        }

        // The version name comes from the package manager; if the package lookup fails, the error
        // is printed and no link is opened.
        try {
            kakaoLink.openKakaoAppLink(UnityPlayerWithStoreActivity.this, app_url,      // 현재화면의 url 혹은 현재 화면을 가르킬 수 있는 url
                    msg, // 메시지
                    getPackageName(),                            // 프로젝트 패키지명
                    getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionName,            // 프로젝트 버전 정보
                    app_name,                                    // appName
                    "UTF-8",                                    // encoding
                    metaInfoArray                                // 부가정보 리스트
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /////////////// ]] KAKAO
}
