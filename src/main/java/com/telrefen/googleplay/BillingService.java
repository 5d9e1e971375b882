/*
 * Sends billing requests to the store's billing service over a bound connection and turns each
 * reply into calls on ResponseHandler. A public call such as requestPurchase builds a
 * BillingRequest subclass and calls runRequest. runRequest sends at once when mService is set;
 * otherwise it binds once, guarded by mBound, and queues the request in mPendingRequests, which
 * onServiceConnected drains in order. Each run builds a Bundle from the method, API version,
 * package name and the subclass's addParams, and hands the response code to the subclass. It then
 * passes any signed data to reportOrders, which verifies it with Security before reporting each
 * order.
 */
package com.telrefen.googleplay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.telrefen.googleplay.Consts.PurchaseState;
import com.telrefen.googleplay.Consts.ResponseCode;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the store's billing service and sends it one request Bundle per call. Requests made
 * before the connection wait, and run once it is connected. Replies go to ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
	final String TAG = "BillingService";

	// ===========================================================
	// Non Static members
	// ===========================================================
	private IMarketBillingService mService = null;
	/**
	 * True from a successful bindService until unbind; it stops a second bind while the first
	 * connection is still pending.
	 */
	private boolean mBound = false;
	/**
	 * Requests made while bound but not yet connected, drained first-in first-out by
	 * onServiceConnected.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/// GooglePlay creates this service itself, so it gets the activity's context here.
	public void setContext(Context context) {
		// Must run before any request, since runRequest and run call bindService and
		// getPackageName through this base context.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients cannot bind to this service; it serves as a
		// ServiceConnection instead.
		return null;
	}

	// ===========================================================
	// Requests
	// ===========================================================
	abstract class BillingRequest {
		/**
		 * The BILLING_REQUEST value sent with every request, e.g. "REQUEST_PURCHASE".
		 */
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/// Sends now, or binds and waits for the connection. False only where it can't be sent.
		boolean runRequest() {
			// Connected: send now and return run's result, which is false only on a
			// RemoteException.
			if (mService != null) {
				return run();
			}
			// Bind only once; a second request before the connection just joins the queue.
			if (!mBound) {
				Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
				// bindService returns false when nothing matches the intent; then nothing is
				// queued and the caller gets false.
				mBound = bindService(intent, BillingService.this, Context.BIND_AUTO_CREATE);
			}
			if (mBound) {
				mPendingRequests.add(this);
			}
			return mBound;
		}

		/**
		 * Sends synchronously over the binder and dispatches the reply, so it must only run once
		 * mService is set.
		 */
		boolean run() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			addParams(request);
			try {
				Bundle response = mService.sendBillingRequest(request);
				// A missing RESPONSE_CODE defaults to RESULT_ERROR's ordinal, and
				// ResponseCode.valueOf also maps out-of-range numbers to RESULT_ERROR.
				responseCodeReceived(ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
						ResponseCode.RESULT_ERROR.ordinal())));
				// Runs after the response-code callback, so an observer sees "restore RESULT_OK"
				// before the orders that reply carries.
				reportOrders(response.getString(Consts.BILLING_RESPONSE_SIGNED_DATA),
						response.getString(Consts.BILLING_RESPONSE_SIGNATURE));
				return true;
			} catch (RemoteException e) {
				Log.e(TAG, mMethod + " failed", e);
				return false;
			}
		}

		/**
		 * Hook for request-specific keys; the base adds none, which RestoreTransactions relies on.
		 */
		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		private final String mItemType;

		CheckBillingSupported(String itemType) {
			super("CHECK_BILLING_SUPPORTED");
			mItemType = itemType;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			// Only RESULT_OK counts as supported; every other code, including RESULT_ERROR from a
			// missing code, reports false.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, mItemType);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mItemType;
		public final String mDeveloperPayload;

		RequestPurchase(String itemId, String itemType, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = itemId;
			mItemType = itemType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
			// With no payload the key is left out entirely rather than sent as null.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/// Reports each order of the signed data, where its signature verifies.
	private void reportOrders(String signedData, String signature) {
		// A reply without signed data reports no orders and logs nothing.
		if (signedData == null) {
			return;
		}
		// A failed check, including when no key was set with Security.setPK, drops the whole
		// batch, not single orders.
		if (!Security.verify(signedData, signature)) {
			Log.w(TAG, "signature does not verify: no order reported");
			return;
		}
		try {
			// Expects an object with an "orders" array; each order needs purchaseState, productId
			// and purchaseTime, while a missing developerPayload becomes null.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			// A malformed order ends the loop, so orders before it were already reported and those
			// after it are not.
			Log.e(TAG, "bad signed data", e);
		}
	}

	// ===========================================================
	// Calls
	// ===========================================================
	public boolean checkBillingSupported(String itemType) {
		// Each call makes a fresh request and returns runRequest's result: true means sent or
		// queued, not that the store accepted it.
		return new CheckBillingSupported(itemType).runRequest();
	}

	public boolean requestPurchase(String itemId, String itemType, String developerPayload) {
		return new RequestPurchase(itemId, itemType, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Clears both fields even when not bound, so the next request binds anew.
	 */
	public void unbind() {
		if (mBound) {
			unbindService(this);
		}
		mBound = false;
		mService = null;
	}

	// ===========================================================
	// Connection
	// ===========================================================
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Queued requests run in the order they were made, each blocking on its own binder call.
		mService = IMarketBillingService.Stub.asInterface(service);
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only mService is cleared; mBound stays true, so later requests queue and wait for a
		// reconnect instead of binding again.
		mService = null;
	}
}
