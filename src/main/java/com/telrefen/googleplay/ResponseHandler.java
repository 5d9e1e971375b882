/*
 * Static relay between BillingService and the app. One PurchaseObserver is kept at a time, set by
 * register, and every result method forwards to its matching post method when an observer is
 * present. All methods synchronize on the class, so a result sees whichever observer is registered
 * at that moment.
 */
package com.telrefen.googleplay;

import com.telrefen.googleplay.BillingService.RequestPurchase;
import com.telrefen.googleplay.BillingService.RestoreTransactions;
import com.telrefen.googleplay.Consts.PurchaseState;
import com.telrefen.googleplay.Consts.ResponseCode;

/**
 * Hands each billing result to the registered PurchaseObserver. Results that come while none is
 * registered are dropped.
 */
public class ResponseHandler {
	// ===========================================================
	// Static members
	// ===========================================================
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any earlier observer; passing null stops all delivery until another is
		// registered.
		sPurchaseObserver = observer;
	}

	// ===========================================================
	// Results
	// ===========================================================
	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported, type);
		}
	}

	/**
	 * The overloads are picked by request type, so a RequestPurchase and a RestoreTransactions
	 * reach different callbacks.
	 */
	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/// One verified order: each counts as a quantity of one.
	static synchronized void purchaseResponse(PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			// A quantity of 1 per order entry: two gem_100 orders give two calls, not one call
			// with quantity 2.
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}
}
