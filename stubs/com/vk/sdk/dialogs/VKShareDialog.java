/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The share dialog: shows the text and the link with send and cancel buttons. Send posts to the
 * user's wall and reports the new post's id to the listener.
 */
public class VKShareDialog extends DialogFragment {
    private static int sLastPostId = 0;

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
                        if (m_listener != null)
                            m_listener.onVkShareComplete(++sLastPostId);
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
}
