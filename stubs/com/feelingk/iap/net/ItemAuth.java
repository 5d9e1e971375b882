// Stand-in for the T-Store library's ItemAuth record; the stand-in store sends none.
package com.feelingk.iap.net;

public class ItemAuth {
}
