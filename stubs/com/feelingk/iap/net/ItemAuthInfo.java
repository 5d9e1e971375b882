// Stand-in for the T-Store library's ItemAuthInfo record; the stand-in store sends none.
package com.feelingk.iap.net;

public class ItemAuthInfo {
}
