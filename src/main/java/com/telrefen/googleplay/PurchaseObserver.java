/*
 * Abstract callbacks for billing results. ResponseHandler calls the package-private post methods,
 * and each wraps one callback in a Runnable and posts it to the Handler given at construction. The
 * callbacks therefore run later, on that Handler's looper thread, in the order they were posted,
 * never inside the billing call that produced them.
 */
package com.telrefen.googleplay;

import android.app.Activity;
import android.os.Handler;

import com.telrefen.googleplay.BillingService.RequestPurchase;
import com.telrefen.googleplay.BillingService.RestoreTransactions;
import com.telrefen.googleplay.Consts.PurchaseState;
import com.telrefen.googleplay.Consts.ResponseCode;

/**
 * Receives the billing results that ResponseHandler hands on, posted through its Handler so that
 * the callbacks run on the Handler's thread.
 */
public abstract class PurchaseObserver {
	/**
	 * Decides the callbacks' thread; the tests pass a main-looper Handler, so results appear only
	 * once that looper runs.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * quantity is 1 whenever the call comes through ResponseHandler.purchaseResponse.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	// ===========================================================
	// Posting
	// ===========================================================
	void postBillingSupported(final boolean supported, final String type) {
		// The parameters are final so the Runnable can capture them; the callback later reads
		// these captured values.
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
