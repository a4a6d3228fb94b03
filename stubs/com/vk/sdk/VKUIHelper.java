/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The lifecycle hooks: sign-in needs no screen here, so there is nothing to follow.
 */
public class VKUIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
