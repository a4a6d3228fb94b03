/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
