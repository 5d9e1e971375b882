// Stand-in for Facebook's FacebookError, carrying the service's message.
package com.facebook.android;

public class FacebookError extends Throwable {
    /**
     * Lacks the SDK's error type and code constructor and getters.
     */
    public FacebookError(String message) {
        super(message);
    }
}
