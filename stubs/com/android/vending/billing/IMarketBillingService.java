// Stand-in for the Play Store's billing service interface. On a device it comes from the store's
// AIDL file; here the store's stand-in (MarketBillingService) implements it in-process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        public static IMarketBillingService asInterface(IBinder binder) {
            // Only casts, where AIDL's generated version proxies a remote binder.
            return (IMarketBillingService) binder;
        }
    }
}
