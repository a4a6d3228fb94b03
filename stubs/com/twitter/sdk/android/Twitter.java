/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
