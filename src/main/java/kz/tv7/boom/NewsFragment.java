/*
 * Shows a web page in a JavaScript-enabled WebView inside a swipe-to-refresh layout. BMWebClient
 * reports page start and finish back through this fragment's listener callbacks, which turn the
 * refresh spinner on and off. A pull reloads the fixed URL through loadWebView. WebView state is
 * saved into m_webViewBundle on pause and restored when the view is recreated, so returning to the
 * fragment shows the saved page instead of loading it again.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import kz.tv7.boom.widgets.BMWebClient;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

public class NewsFragment extends Fragment implements BMWebClient.BMWebClientListener {
	private WebView m_webView;
	private BMWebClient m_webClient;
	private FixedSwipeRefreshLayout mSwipeRefreshLayout;
	private Bundle m_webViewBundle;
	
	public static NewsFragment newInstance() {
		NewsFragment fragment = new NewsFragment();
		return fragment;
	}

	public NewsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_news, container, false);
		m_webView = (WebView) v.findViewById(R.id.news_webView);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webClient = new BMWebClient();
		m_webClient.setBMWebClientListener(this);
		m_webView.setWebViewClient(m_webClient);
		
		mSwipeRefreshLayout = (FixedSwipeRefreshLayout) v.findViewById(R.id.activity_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyFragmentForRefresh();
            }
        });
		// m_webViewBundle stays null until the first onPause, so only the first view creation
		// loads the URL; later ones restore the saved page.
		if (m_webViewBundle == null)
			loadWebView();
		else
			m_webView.restoreState(m_webViewBundle);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be DrawerActivity; any other activity makes the cast fail with
		// ClassCastException.
		super.onAttach(activity);
		((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_NEWS);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void loadWebView() {
		m_webView.loadUrl("http://api.example/1.0/timeTable");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A fresh bundle on each pause replaces the earlier snapshot.
		m_webViewBundle = new Bundle();
		m_webView.saveState(m_webViewBundle);
	}

	@Override
	public void onPageFinished() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onPageStarted() {
		mSwipeRefreshLayout.setRefreshing(true);
	}
	
	private void notifyFragmentForRefresh() {
		loadWebView();
	}
}
