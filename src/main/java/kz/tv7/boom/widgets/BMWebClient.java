/*
 * Forwards a WebView's page-start and page-finish events to one optional listener, dropping the
 * view, URL and favicon; when no listener is set, both events are ignored.
 */
package kz.tv7.boom.widgets;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BMWebClient extends WebViewClient {
    public void setBMWebClientListener(BMWebClientListener listener)
    {
        m_listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (m_listener != null)
            m_listener.onPageFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (m_listener != null)
            m_listener.onPageStarted();
    }

    public interface BMWebClientListener
    {
        public void onPageFinished();
        public void onPageStarted();
    }

    private  BMWebClientListener m_listener;
}
