/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The kits need no setting up here.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
