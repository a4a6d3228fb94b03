/*
 * Shows a rating web page to a logged-in user, or a login panel otherwise, inside a
 * swipe-to-refresh layout. The page URL carries a hash from the stored login, so the page loads
 * only when BMLoginHelper reports a login. The web view state is saved to a field in onPause and
 * restored in onResume, so coming back shows the saved page instead of reloading it. A swipe
 * always reloads. BMWebClient's page start and finish callbacks turn the refresh spinner on and
 * off, and the login button is handed to the host activity.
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
import android.widget.Button;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.widgets.BMWebClient;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

/**
 * The hosting activity must implement {@link OnRatingFragmentListener}.
 */
public class RatingFragment extends Fragment implements BMWebClient.BMWebClientListener {
    private OnRatingFragmentListener mListener;
	private BMWebClient m_webClient;
	private WebView m_webView;
	private Button m_button_login;
	private View m_login_panel;
	
	private FixedSwipeRefreshLayout mSwipeRefreshLayout;
	
	/**
	 * Null until the first pause while logged in; from then on onResume restores from it instead
	 * of loading the URL.
	 */
	private Bundle m_webViewBundle;
	
    public interface OnRatingFragmentListener {
        void onRatingFragment_LogIn();
    }

    public static RatingFragment newInstance() {
    	RatingFragment fragment = new RatingFragment();
        return fragment;
    }
    
    public RatingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rating, container, false);
   
        m_button_login = ((Button)v.findViewById(R.id.button_login));
        m_button_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLoginPressed();
			}
		});
        m_login_panel = v.findViewById(R.id.loginPanel);       
        m_webView = (WebView)v.findViewById(R.id.rating_webView);   
        // The client gets this fragment as listener, so page start and finish reach onPageStarted
        // and onPageFinished.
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
        
        return v;
    }
    
    public void onLoginPressed() {
		if (mListener != null) {
			mListener.onRatingFragment_LogIn();
		}
	}  

    /**
     * The host must implement OnRatingFragmentListener, or attaching fails with a
     * ClassCastException naming the activity. It is also cast to DrawerActivity, which fails the
     * same way for any other host, and told that the rating section is shown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRatingFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRatingFragmentListener");
        }
        ((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_RATING);
    }

    @Override
    public void onDetach() {    
        super.onDetach();
    }
    
    /**
     * Reads the stored login on every call and builds the URL from its hash, so a refresh also
     * picks up a changed login.
     */
    private void loadWebView() {
    	LoginModel ml = LoginModel.deserialized( BMPreferences.getLogin(getActivity()) );
		m_webView.loadUrl("https://api.example/1.0/raiting?h=" + ml.m_bmHash);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	updateUILoginPanel();
    	// The login is checked on every resume, so the panel and the page follow a login made
    	// while the fragment was paused.
    	if (BMLoginHelper.isLoggined(getActivity())) {    		
    		if ( m_webViewBundle == null ) {
    			loadWebView();
        	} else {
        		m_webView.restoreState(m_webViewBundle);
        	}
    	}
    }
    
    private void updateUILoginPanel() {
		if (BMLoginHelper.isLoggined(getActivity()))
			m_login_panel.setVisibility(View.INVISIBLE);
		else
			m_login_panel.setVisibility(View.VISIBLE);   		
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if (BMLoginHelper.isLoggined(getActivity())) {
    		// Each pause replaces the earlier bundle; while logged out nothing is saved, and any
    		// state saved before stays.
    		m_webViewBundle = new Bundle();
	    	m_webView.saveState(m_webViewBundle);
    	}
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
