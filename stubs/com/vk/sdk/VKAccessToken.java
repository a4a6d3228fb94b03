/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String userId;
}
