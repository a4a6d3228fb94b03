/* Stand-in for Google Analytics v3 (not served by any registry): it does nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
