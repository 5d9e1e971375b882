/*
 * Holds the string keys of the store's billing request and reply Bundles, which BillingService
 * uses, and two enums. The enums turn the reply's integer codes into named values, with a fallback
 * for unknown numbers.
 */
package com.telrefen.googleplay;

/**
 * Names and codes of the store's billing protocol.
 */
public class Consts {
	// ===========================================================
	// Store
	// ===========================================================
	static final String MARKET_PACKAGE = "com.android.vending";
	static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * Sent as API_VERSION in every request.
	 */
	static final int BILLING_API_VERSION = 2;

	// ===========================================================
	// Request and reply keys
	// ===========================================================
	static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	static final String BILLING_RESPONSE_SIGNED_DATA = "SIGNED_DATA";
	static final String BILLING_RESPONSE_SIGNATURE = "SIGNATURE";

	// ===========================================================
	// Codes
	// ===========================================================
	/// The store's response codes, in the order of their numbers.
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/// An unknown number is RESULT_ERROR.
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// Maps by ordinal: 0 is RESULT_OK, 1 RESULT_USER_CANCELED, 6 RESULT_ERROR, while -1 or
			// 7 fall back to RESULT_ERROR. Reordering the constants therefore changes what the
			// store's numbers mean.
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}

	/// The purchase states of an order, in the order of their numbers.
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/// An unknown number is CANCELED.
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// For example, 2 is REFUNDED and 3 is CANCELED, so an unknown state never reads as
			// PURCHASED.
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}
}
