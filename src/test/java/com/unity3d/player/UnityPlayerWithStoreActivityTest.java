/*
 * Robolectric tests of UnityPlayerWithStoreActivity, the activity the game's scripts call by
 * method name. Each test launches a fresh activity, makes calls as the scripts would, and runs the
 * looper with UnityHost.settle where replies are posted. Messages to Unity are checked by counting
 * log lines: sent counts lines tagged Unity of the form UnitySendMessage object.method(arg). The
 * paid flags of both payment libraries are reset after every test, so a paid purchase does not
 * carry over into the next test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.vending.billing.MarketBillingService;
import com.feelingk.iap.IAPLib;
import com.kt.olleh.inapp.InApp;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerWithStoreActivityTest {
    /**
     * Kept so pause, resume and teardown act on the same activity.
     */
    private ActivityController<UnityPlayerWithStoreActivity> controller;
    private UnityPlayerWithStoreActivity activity;

    @Before
    public void launch() {
        // setup runs create, start and resume, so one onResume message is expected from the start.
        controller = Robolectric.buildActivity(UnityPlayerWithStoreActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        InApp.setPaid(false);
        IAPLib.setPaid(false);
        controller.pause().stop().destroy();
    }

    private static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts entries whose message contains the text, so a prefix such as
            // "GooglePurchaseManager." counts every message sent to that object.
            count += item.msg.contains(message) ? 1 : 0;
        }
        return count;
    }

    private static int sent(String message) {
        return logged("Unity", "UnitySendMessage " + message);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startsFullScreenWithThePlayerAndForwardsItsLifecycle() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player view is the first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // One resume so far, from setup.
        assertEquals(1, sent("AndroidManager.onResume()"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(1, logged("Unity", "onKeyDown " + KeyEvent.KEYCODE_MENU));

        controller.pause();
        assertEquals(1, logged("Unity", "pause"));
        // The keep-alive service stays off as ENABLE_NOKILL_SERVICE sets it.
        assertNull(shadowOf(activity).getNextStartedService());
        controller.resume();
        // Resuming again sends the second onResume.
        assertEquals(2, sent("AndroidManager.onResume()"));
    }

    @Test
    public void showToastShowsTheMessage() {
        activity.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertsSendTheirButtonsAndBackKeyToTheCallback() {
        // The last argument names the object that gets the button message; true gives Yes and No
        // buttons, while false gives one OK button.
        activity.showAlertWithCallback("Quit?", "Leave now?", true, "A");
        assertEquals("Yes", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // A second alert while one is showing is dropped, so the message stays "Leave now?".
        activity.showAlert("ignored while a dialog shows");
        assertEquals("Leave now?", shadowOf(dialog()).getMessage());
        UnityHost.press("positive");
        assertEquals(1, sent("A.onYes()"));

        activity.showAlertWithCallback("Quit?", "Leave now?", true, "B");
        UnityHost.press("negative");
        activity.showAlertWithCallback("Quit?", "Leave now?", true, "C");
        // Back on a Yes/No alert counts as No, giving C.onNo.
        UnityHost.press("back");
        activity.showAlertWithCallback(null, "Saved", false, "D");
        // Back on an OK-only alert counts as OK, giving D.onOk.
        UnityHost.press("back");
        activity.showAlertWithCallback(null, "Saved", false, "E");
        UnityHost.press("positive");
        assertEquals(1, sent("B.onNo()"));
        assertEquals(1, sent("C.onNo()"));
        assertEquals(1, sent("D.onOk()"));
        assertEquals(1, sent("E.onOk()"));
        assertFalse(dialog().isShowing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void alertLabelsAreKoreanOnAKoreanLocale() {
        activity.showAlertWithCallback(null, "?", true, null);
        // With the ko qualifier both labels come from the Korean resources.
        assertEquals("예", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("아니오", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void testCallSendsTheMessageBack() {
        // testCall sends its argument back to AndroidManager.
        activity.testCall("ping");
        assertEquals(1, sent("AndroidManager.testCall(ping)"));
    }

    @Test
    public void flurryAndAdCallsReachTheirServices() {
        activity.flurry_logEvent("level_up");
        // The timeout of 5 appears unchanged in the ad service's log line.
        activity.ad_load_withTimeout("KEY", 5);
        activity.ad_show();
        assertEquals(1, logged("FlurryAgent", "logEvent level_up"));
        assertEquals(1, logged("AdFresca", "setTimeoutInterval 5"));
        assertEquals(1, logged("AdFresca", "showAd"));
    }

    @Test
    public void ktPurchaseEndsInAnErrorDialogUnlessPaid() {
        // Unpaid, the purchase ends in an error dialog; both its button and the back key send the
        // same onError to Shop.
        activity.kt_purchase("AID1", "sword", "Shop");
        UnityHost.settle();
        assertEquals("The item sword was not paid.", shadowOf(dialog()).getMessage());
        UnityHost.press("positive");
        assertEquals(1, sent("Shop.onError(The item sword was not paid.)"));
        activity.kt_purchase("AID1", "sword", "Shop");
        UnityHost.settle();
        UnityHost.press("back");
        assertEquals(2, sent("Shop.onError(The item sword was not paid.)"));

        InApp.setPaid(true);
        activity.kt_purchase("AID1", "sword", "Shop");
        UnityHost.settle();
        // Once InApp reports paid, onItemPurchaseComplete carries the item id.
        assertEquals(1, sent("Shop.onItemPurchaseComplete(sword)"));
    }

    @Test
    public void tStorePurchaseSendsTheErrorCodeUnlessPaid() {
        // Initializes IAPLib before the purchase dialog wrapper uses it; unpaid, the error code 1
        // goes to TStoreManager.
        activity.ts_initAPLib("AID2", "x", 9000);
        activity.ts_popPurchaseDlgWrapper("shield");
        UnityHost.settle();
        assertEquals(1, sent("TStoreManager.onError(1)"));

        IAPLib.setPaid(true);
        activity.ts_popPurchaseDlgWrapper("shield");
        UnityHost.settle();
        assertEquals(1, sent("TStoreManager.onItemPurchaseComplete(shield)"));
    }

    @Test
    public void googlePlayCompletesOnlyAVerifiedPaidOrder() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        MarketBillingService store = UnityHost.installPlayStore();
        // Only gem_100 has a paid order signed with key; gem_200 has none.
        store.recordPaidOrder("gem_100", key.getPrivate());
        activity.gp_init(Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        activity.gp_requestPurchase("gem_200");
        UnityHost.settle();
        // gem_200 comes back RESULT_USER_CANCELED, which is logged and sends nothing to
        // GooglePurchaseManager.
        assertEquals(1, logged("UnityAndroid", "gem_200: RESULT_USER_CANCELED"));
        assertEquals(1, logged("UnityAndroid", "user canceled purchase"));
        assertEquals(0, sent("GooglePurchaseManager."));

        activity.gp_requestPurchase("gem_100");
        UnityHost.settle();
        // The verified gem_100 order completes the purchase.
        assertEquals(1, sent("GooglePurchaseManager.onItemPurchaseComplete(gem_100)"));
    }

    @Test
    public void facebookPostSignsInAndPostsWithTheUserName() {
        activity.fb_init("12345", "Social", "http://example.com/game", "A game", "http://example.com/p.png");
        activity.fb_postMessage("I scored 100");
        UnityHost.settle();
        // The expected message is the user.name system property followed by the posted text.
        assertEquals(1, logged("Facebook", "message=" + System.getProperty("user.name") + " I scored 100"));
        assertEquals(1, logged("Facebook", "link=http://example.com/game"));
        assertEquals(1, logged("Facebook", "picture=http://example.com/p.png"));
        assertEquals(1, logged("Facebook", "description=A game"));
        assertEquals(1, sent("Social.onPostSucceded()"));
    }

    @Test
    public void facebookPostRefusedByTheServiceSendsItsMessage() {
        activity.fb_init("12345", "Social", null, null, null);
        // With no link, description or picture set, the post is refused, and the refusal text goes
        // to onPostFailed.
        activity.fb_post_impl("not signed in");
        assertEquals(1, sent("Social.onPostFailed(An active access token must be used"));
    }

    @Test
    public void kakaoLinkCarriesTheAppAndEachPlatform() throws Exception {
        UnityHost.installKakaoTalk();
        // An empty last argument gives one metainfo entry; a non-empty one adds a second entry
        // with os ios.
        activity.kakao_sendAppData("My Game", "http://example.com", "Join me", "market://details?id=x", "");
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("com.telrefen.game", link.getQueryParameter("appid"));
        assertEquals("1.0", link.getQueryParameter("appver"));
        assertEquals("My Game", link.getQueryParameter("appname"));
        assertEquals("Join me", link.getQueryParameter("msg"));
        assertEquals("http://example.com", link.getQueryParameter("url"));
        JSONArray meta = new JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo");
        assertEquals(1, meta.length());
        assertEquals("market://details?id=x", meta.getJSONObject(0).getString("installurl"));
        activity.kakao_sendAppData("My Game", "http://example.com", "Join me", "market://details?id=x", "itms://y");
        meta = new JSONObject(shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("metainfo"))
                .getJSONArray("metainfo");
        assertEquals("ios", meta.getJSONObject(1).getString("os"));
    }

    @Test
    public void kakaoLinkWithoutKakaoTalkShowsTheAlert() {
        activity.kakao_sendAppData("My Game", "http://example.com", "Join me", "market://details?id=x", "");
        // Without the kakaolink handler installed, an alert shows and no activity starts.
        assertEquals("Not installed KakaoTalk.", shadowOf(dialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
