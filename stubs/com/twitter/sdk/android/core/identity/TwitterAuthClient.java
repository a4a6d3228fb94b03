/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Random;

/**
 * Twitter's sign-in is a service that can't be reached here: authorize grants a session at once.
 */
public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Random random = new Random();
        TwitterSession session = new TwitterSession(1 + random.nextInt(Integer.MAX_VALUE),
                Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        callback.success(new Result<TwitterSession>(session));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
