/*
 * Holds one process-wide billing helper that wraps a BillingService and forwards in-app and
 * subscription requests to it. initialize creates the single instance from an Activity,
 * getBillingAPI hands it out, and release disconnects it and clears it so the next initialize
 * builds a fresh one. Each billing call passes straight through to the BillingService created in
 * the constructor, so those calls are only valid between initialize and release.
 */
package com.telrefen.googleplay;

import android.app.Activity;
import android.content.Context;

public class GooglePlay {
	final String TAG = "GooglePlayIAP";
	
	// ===========================================================
    // Static members
    // ===========================================================
    private static GooglePlay instance = null;
    
    // ===========================================================
    // Non Static members   
    // ===========================================================
    private PurchaseObserver observer; 	
    // Context
    private Context context;   

    /**
     * Protected, so instances come from initialize; the constructor builds a new BillingService
     * and gives it the Activity as its context.
     */
    protected GooglePlay(Activity context){
    	this.context = context;
    	if (mBillingService != null) {
            release();
        } 

    	mBillingService = new BillingService();  
    	mBillingService.setContext(context);
    }
    
    /// Initialize Static Member
    public static void initialize(Activity context){
        // Only the first call creates the instance; later calls, even with another Activity, are
        // ignored until release clears it.
        if (instance == null){
        	instance = new GooglePlay(context);
        }
    }
    
    /// Get BillingAPI 
    public static GooglePlay getBillingAPI(){
        // Returns null before initialize has run or after release.
        return instance;
    }

    /// Release
    public static void release(){
        if (instance != null) {
        	// Unbinds the current instance's service before the reference is dropped.
        	instance.disconnect();
        }
        instance = null;
    }

    // ===========================================================
    // IO
    // ===========================================================    
    private BillingService mBillingService;
    
    private void unbind(){        
        if (mBillingService != null) {
            mBillingService.unbind(); 
        }
    }
    
    // ===========================================================
    // Observer
    // ===========================================================    
    public void setObserver(PurchaseObserver observer){
    	this.observer = observer;
    	// The observer is also handed to ResponseHandler.register, which is where purchase
    	// callbacks are hooked up.
    	ResponseHandler.register(this.observer);
    }
    
    // ===========================================================
    // Disconnect
    // ===========================================================    
    public void disconnect(){   
        unbind();
        // After this the billing methods below dereference a null service, so they must not be
        // called on a disconnected instance.
        mBillingService = null;         
    }
    
    
    // ===========================================================
    // PackageName
    // ===========================================================        
    public String getPackageName(){
        // Null when no context was supplied.
        return this.context == null ? null : this.context.getPackageName();    	
    }
    	
    
    // ===========================================================
    // Check Billing Supported    
    // ===========================================================
    public boolean checkBillingSupported(){
    	// Defaults the item type to "inapp", the same type requestPurchase uses by default.
    	return checkBillingSupported("inapp");
    }
    
    public boolean checkBillingSupported(String  itemType){
        return mBillingService.checkBillingSupported(itemType);
    }

    // ===========================================================
    // Request Purchase   
    // ===========================================================
    public boolean requestPurchase(String itemID, String developerPayload){
        return requestPurchase(itemID, "inapp", developerPayload);
    }
    
    public boolean requestPurchase_Subscription(String itemID, String developerPayload){
        // Same request path as a one-off purchase, with item type "subs".
        return requestPurchase(itemID, "subs", developerPayload);
    }    
        
    public boolean requestPurchase(String itemID, String itemType, String developerPayload){
    	// Returns whatever the BillingService reports for the request.
    	return mBillingService.requestPurchase(itemID, itemType, developerPayload);
    }
    
    // ===========================================================
    // Restore Transactions
    // ===========================================================
    public boolean restoreTransactions(){
        return mBillingService.restoreTransactions();        
    }        
}
