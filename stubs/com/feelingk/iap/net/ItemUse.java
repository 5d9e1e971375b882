// Stand-in for the T-Store library's ItemUse record; the stand-in store sends none.
package com.feelingk.iap.net;

public class ItemUse {
}
