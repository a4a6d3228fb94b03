/*
 * Shows a rules web page inside a swipe-to-refresh layout, with no login needed. Unlike the rating
 * screen, the page is loaded or restored when the view is created, and the web view state is saved
 * on every pause. Page start and finish from BMWebClient turn the refresh spinner on and off, and
 * a swipe reloads the same URL.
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

public class RulesFragment extends Fragment implements BMWebClient.BMWebClientListener {
	private BMWebClient m_webClient;
	private WebView m_webView;
	
	private FixedSwipeRefreshLayout mSwipeRefreshLayout;
	
	/**
	 * Null until the first pause, after which a view built again restores from it.
	 */
	private Bundle m_webViewBundle;
	
    public static RulesFragment newInstance() {
    	RulesFragment fragment = new RulesFragment();
        return fragment;
    }
    
    public RulesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules, container, false);
   
        m_webView = (WebView)v.findViewById(R.id.rules_webView);   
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
        
        // A view built again after a pause restores the saved page instead of fetching it again.
        if ( m_webViewBundle == null ) {
        	loadWebView();
    	} else {
    		m_webView.restoreState(m_webViewBundle);
    	}
        
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to DrawerActivity to mark the rules section, so any other host fails
        // here with a ClassCastException.
        super.onAttach(activity);
        ((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_RULES);
    }

    @Override
    public void onDetach() {    
        super.onDetach();
    }
    
    private void loadWebView() {
		m_webView.loadUrl("http://api.example/1.0/Rules");
    }  
    
    @Override
    public void onPause() {
    	super.onPause();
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
