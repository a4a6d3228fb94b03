/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * The share dialog: shows the text and the link with send and cancel buttons. Send posts them to
 * the user's wall through VKApi.wall().post and reports the new post's id to the listener, or a
 * cancel when the post is refused.
 */
public class VKShareDialog extends DialogFragment {
    private CharSequence m_text;
    private String m_linkTitle;
    private String m_link;
    private VKShareDialogListener m_listener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    public VKShareDialog setText(CharSequence text) {
        m_text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String link) {
        m_linkTitle = linkTitle;
        m_link = link;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        m_listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("ВКонтакте")
                .setMessage(m_text + "\n\n" + (m_linkTitle != null ? m_linkTitle + "\n" : "") + m_link)
                .setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (m_listener != null)
                            m_listener.onVkShareCancel();
                    }
                })
                .create();
    }

    private void send() {
        VKAccessToken token = VKSdk.getAccessToken();
        VKApi.wall().post(VKParameters.from("owner_id", token != null ? token.userId : null,
                "message", m_text, "attachments", m_link)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (m_listener != null)
                    m_listener.onVkShareComplete(response.json.optJSONObject("response").optInt("post_id"));
            }

            @Override
            public void onError(VKError error) {
                if (m_listener != null)
                    m_listener.onVkShareCancel();
            }
        });
    }
}
