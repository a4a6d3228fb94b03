/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
