/*
 * Robolectric tests of the billing path. They record signed orders in the store's billing service,
 * connect through GooglePlay with a chosen verify key, and check what the PurchaseObserver
 * receives once the main looper runs. The observer turns every callback into a line in results, so
 * both the order and the content of callbacks are asserted as one list. Security is also tested on
 * its own with freshly signed data.
 */
package com.telrefen.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.telrefen.googleplay.BillingService.RequestPurchase;
import com.telrefen.googleplay.BillingService.RestoreTransactions;
import com.telrefen.googleplay.Consts.PurchaseState;
import com.telrefen.googleplay.Consts.ResponseCode;
import com.unity3d.player.UnityHost;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<String>();

    /**
     * Posts to the main looper, so results stay empty until UnityHost.settle runs it.
     */
    private final PurchaseObserver observer = new PurchaseObserver(activity, new Handler(Looper.getMainLooper())) {
        public void onBillingSupported(boolean supported, String type) {
            results.add("supported " + type + " " + supported);
        }

        public void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long time, String payload) {
            // Writes the quantity as x1, x2 and so on, so the expected list shows the
            // one-per-order rule.
            results.add(state + " " + itemId + " x" + quantity);
        }

        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            results.add(request.mProductId + " " + responseCode);
        }

        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
            results.add("restore " + responseCode);
        }
    };

    private static KeyPair newKey() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private static String encoded(KeyPair key) {
        // NO_WRAP gives single-line Base64 of the X.509 bytes that setPK decodes.
        return Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private GooglePlay connect(KeyPair verifyKey) {
        // The key is set before initialize, so it is already in place for the first reply's signed
        // data.
        Security.setPK(encoded(verifyKey));
        GooglePlay.initialize(activity);
        GooglePlay.getBillingAPI().setObserver(observer);
        return GooglePlay.getBillingAPI();
    }

    @After
    public void release() {
        // The first test also releases on its own, so this second release must not fail.
        GooglePlay.release();
    }

    @Test
    public void requestsWaitForTheConnectionThenReportTheRecordedOrders() throws Exception {
        KeyPair key = newKey();
        MarketBillingService store = UnityHost.installPlayStore();
        store.recordPaidOrder("gem_100", key.getPrivate());
        store.recordPaidOrder("gem_500", key.getPrivate());
        GooglePlay billing = connect(key);
        assertEquals("com.telrefen.game", billing.getPackageName());

        // All three calls return true as sent or queued, and no callback has run before settle.
        assertTrue(billing.checkBillingSupported());
        assertTrue(billing.requestPurchase_Subscription("club", null));
        assertTrue(billing.restoreTransactions());
        assertTrue(results.isEmpty());
        UnityHost.settle();
        // Callbacks arrive in request order, and the restore reply's code comes before the two
        // orders it carries, each with quantity 1.
        assertEquals(List.of("supported inapp true", "club RESULT_USER_CANCELED", "restore RESULT_OK",
                "PURCHASED gem_100 x1", "PURCHASED gem_500 x1"), results);

        billing.disconnect();
        GooglePlay.release();
        assertNull(GooglePlay.getBillingAPI());
        // Exactly one connection was unbound across disconnect and release.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void anOrderSignedWithAnotherKeyIsNotReported() throws Exception {
        UnityHost.installPlayStore().recordPaidOrder("gem_100", newKey().getPrivate());
        // The order is signed with one key and checked with another, so only the purchase response
        // code arrives and no PURCHASED line.
        connect(newKey()).requestPurchase("gem_100", "payload");
        UnityHost.settle();
        assertEquals(List.of("gem_100 RESULT_OK"), results);
    }

    @Test
    public void securityRefusesUnsignedForgedOrUnkeyedData() throws Exception {
        KeyPair key = newKey();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update("{\"orders\":[]}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        Security.setPK(encoded(key));
        // Same data with the same key verifies; changed data, a null or malformed signature,
        // another key or an undecodable key all give false.
        assertTrue(Security.verify("{\"orders\":[]}", signature));
        assertFalse(Security.verify("{\"orders\":[1]}", signature));
        assertFalse(Security.verify("{\"orders\":[]}", null));
        assertFalse(Security.verify("{\"orders\":[]}", "forged"));
        Security.setPK(encoded(newKey()));
        assertFalse(Security.verify("{\"orders\":[]}", signature));
        // setPK logs and keeps no key here, so verify refuses even the good signature.
        Security.setPK("not a key");
        assertFalse(Security.verify("{\"orders\":[]}", signature));
    }
}
