/*
 * Shows a full-screen WebView that runs a token-style OAuth login and hands the resulting tokens
 * back to the activity that started it. onCreate clears cookies, reads client_id from the
 * launching intent and loads the authorize page. The inner WebViewClient checks every navigation,
 * and once the redirect success page is requested it pulls access_token, refresh_token and
 * x_mailru_vid out of the URL fragment, returns them in a RESULT_OK intent and finishes. Any other
 * page loads normally inside the WebView.
 */
package ru.evdaro.mymailru_sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class MyMailAuthActivity extends Activity {

	private WebView m_webView;

	private String m_client_id;
	private String m_private_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		LinearLayout myLayout = new LinearLayout(this); // объект корневого
														// LinearLayout
		myLayout.setOrientation(LinearLayout.VERTICAL); // задаем способ
														// расположения View -
														// вертикально
		myLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Wiping every stored cookie means the login page cannot reuse an earlier session and
		// always asks for credentials again.
		cookieManager.removeAllCookie();

		m_webView = new WebView(this);
		m_webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		myLayout.addView(m_webView);

		setContentView(myLayout);

		// The extras are the ones MyMailClient.auth puts on the intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_client_id = extras.getString("client_id");
			m_private_key = extras.getString("private_key");
		} else {
			this.finish();
		}

		WebSettings webSettings = m_webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		m_webView.setWebViewClient(new MyMailAuthWebViewClient());
		// With response_type=token the tokens come back in the fragment of the redirect to
		// connect.mail.ru/oauth/success.html, the page the client below waits for.
		m_webView
				.loadUrl("https://connect.mail.ru/oauth/authorize?response_type=token&client_id="
						+ m_client_id
						+ "&redirect_uri=http%3A%2F%2Fconnect.mail.ru%2Foauth%2Fsuccess.html");
	}

	private class MyMailAuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ((Uri.parse(url).getHost() + Uri.parse(url).getPath())
					.equals("connect.mail.ru/oauth/success.html")) {

				// токены приходят во фрагменте, превращаем его в query
				String replaced_url = url.replace("#", "?");

				// For "...success.html?access_token=a&refresh_token=b&x_mailru_vid=7" this gives
				// a, b and 7, and a key that is absent gives null.
				String access_token = Uri.parse(replaced_url)
						.getQueryParameter("access_token");
				String refresh_token = Uri.parse(replaced_url)
						.getQueryParameter("refresh_token");
				String x_mailru_vid = Uri.parse(replaced_url)
						.getQueryParameter("x_mailru_vid");

				Intent i = new Intent();
				i.putExtra("access_token", access_token);
				i.putExtra("refresh_token", refresh_token);
				i.putExtra("x_mailru_vid", x_mailru_vid);

				MyMailAuthActivity.this.setResult(RESULT_OK, i);

				MyMailAuthActivity.this.finish();

				// Returning true stops the WebView from loading the success page itself, while
				// false below lets every other page load.
				return true;
			}

			return false;
		}
	}
}
