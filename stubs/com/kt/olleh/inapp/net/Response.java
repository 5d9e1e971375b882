// Stand-in for the KT Olleh in-app library's API response; the stand-in store sends none.
package com.kt.olleh.inapp.net;

public class Response {
}
