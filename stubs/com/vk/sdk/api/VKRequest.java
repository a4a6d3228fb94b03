/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public abstract class VKRequest {
    public int attempts = 1;

    /** The answer, or null when the request is refused. */
    abstract VKResponse perform() throws Exception;

    /** Runs the request and reports on the main thread, as the SDK does. */
    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKResponse response = null;
                try {
                    response = perform();
                } catch (Exception e) {
                    response = null;
                }
                if (response != null)
                    listener.onComplete(response);
                else
                    listener.onError(new VKError("request refused"));
            }
        });
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
