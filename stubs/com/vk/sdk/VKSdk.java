/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk;

import java.util.Random;

/**
 * VK's sign-in is a service that can't be reached here, so authorize grants a token at once
 * and reports it to the listener given to initialize.
 */
public class VKSdk {
    private static VKSdkListener sListener;
    private static VKAccessToken sToken;

    public static void initialize(VKSdkListener listener, String appId) {
        sListener = listener;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        VKAccessToken token = new VKAccessToken();
        Random random = new Random();
        token.userId = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE));
        token.accessToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sToken = token;
        if (sListener != null)
            sListener.onReceiveNewToken(token);
    }

    public static VKAccessToken getAccessToken() {
        return sToken;
    }
}
