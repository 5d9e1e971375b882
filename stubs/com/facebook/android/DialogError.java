// Stand-in for Facebook's DialogError, carrying the service's message.
package com.facebook.android;

public class DialogError extends Throwable {
    /**
     * Lacks the SDK's error code and failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
