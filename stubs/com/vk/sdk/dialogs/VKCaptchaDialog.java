/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

/**
 * The stand-in sign-in never asks for a captcha, so there is nothing to show.
 */
public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
