/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
