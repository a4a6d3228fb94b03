/* Stand-in for Twitter Fabric (not served by any registry): only the members this app calls. */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context m_context;
        private String m_text;
        private URL m_url;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder text(String text) {
            m_text = text;
            return this;
        }

        public Builder url(URL url) {
            m_url = url;
            return this;
        }

        /** The public tweet web intent with the text and the url. */
        public Intent createIntent() {
            Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
            if (m_text != null)
                uri.appendQueryParameter("text", m_text);
            if (m_url != null)
                uri.appendQueryParameter("url", m_url.toString());
            return new Intent(Intent.ACTION_VIEW, uri.build());
        }

        public void show() {
            m_context.startActivity(createIntent());
        }
    }
}
