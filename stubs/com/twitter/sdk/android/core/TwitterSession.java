/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long m_userId;
    private final TwitterAuthToken m_token;

    public TwitterSession(long userId, String token) {
        m_userId = userId;
        m_token = new TwitterAuthToken(token);
    }

    public long getUserId() {
        return m_userId;
    }

    public TwitterAuthToken getAuthToken() {
        return m_token;
    }
}
