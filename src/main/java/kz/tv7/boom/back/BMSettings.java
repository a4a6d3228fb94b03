/*
 * Static configuration constants: an HTTP progress timeout, a push-messaging sender ID, and the
 * app keys, secrets and permission lists used by the social-network, mail and video SDK
 * integrations.
 */
package kz.tv7.boom.back;

import java.util.Arrays;
import java.util.List;

public class BMSettings {

    public final static long HTTP_PROGRESS_TIME_OUT = 60L;

    public final static String GCM_SENDER_ID        = "YOUR_GCM_SENDER_ID";

    /**
     * Arrays.asList returns a fixed-size list, so callers can replace elements but cannot add or
     * remove permissions.
     */
    public final static List<String> FB_READ_PERMISSIONS       = Arrays.asList("public_profile", "email");
    public final static List<String> FB_PUBLISH_PERMISSIONS    = Arrays.asList("publish_actions");

    public final static String   VK_APP_ID          = "YOUR_VK_APP_ID";
    /**
     * The reference is final, but any caller can still reassign the array's elements.
     */
    public final static String[] VK_PERMISSIONS     = {"wall","offline", "email"};

    public final static String   TWITTER_KEY        = "YOUR_TWITTER_KEY";
    public final static String   TWITTER_SECRET     = "YOUR_TWITTER_SECRET";

    public final static String MM_APP_ID           = "YOUR_MM_APP_ID";

    public final static String   MYMAIL_KEY         = "YOUR_MYMAIL_KEY";

    public final static String   STV_APPKEY         	= "YOUR_STV_APPKEY";
    public final static String   STV_APPSECRET      	= "YOUR_STV_APPSECRET";

    public final static String   YOUTUBE_API_KEY     = "YOUR_YOUTUBE_API_KEY";

}
