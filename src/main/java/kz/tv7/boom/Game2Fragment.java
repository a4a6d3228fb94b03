/*
 * Shows the game section as exactly one of four panels: a login prompt when signed out, a progress
 * panel while the first server answer is pending, a live-now panel when a broadcast is running, or
 * a list of recorded episodes. On each resume it may first refresh the stored profile score
 * through UserProfile, then asks a live endpoint whether a broadcast is on, and falls back to the
 * YoutubeList1 episode list when it is not. The inner response handlers write the shared m_isLive,
 * m_isRequestingFirstTime and m_livedata fields and then call updateUI, which picks the visible
 * panel from them. Live data is handed to GameActivity as intent extras.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;
import java.util.TimeZone;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.models.LastTimeUpdateScore;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.VideoDataModel;
import kz.tv7.boom.net.BMHTTP;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game2Fragment extends Fragment implements ConfirmSecondScreenDialogFragment.ConfirmSecondScreenListener, NotAirAdapter.NotAirGameStartListener {
	
	private OnGameFragmentListener mListener;
	private Button m_button_login;
	private View m_live_now_panel;
	private View m_login_panel;
	private Button button_game_live;
	private ListView m_yt_list;
	private NotAirAdapter m_adapter;
	/**
	 * Decrypted data from the last answer that reported a live broadcast; it is null when there is
	 * none, and goToTheGameLive() does nothing then.
	 */
	private SSLiveData m_livedata = null;
	private boolean m_isLive = false;
	/**
	 * True from view creation until the first answer or failure ends the wait; while it is true
	 * and the user is signed in, only the progress panel is visible.
	 */
	private boolean m_isRequestingFirstTime = false;
	private static final String TAG = "Game2Fragment";
	/**
	 * Set by doRequestLastTimeUpdateScore so that the next doLiveRequest skips the score-freshness
	 * check once and goes straight to the live request; this breaks the cycle between the profile
	 * refresh and the live check.
	 */
	private boolean m_forceRequest = false;
	private View m_search_progress_panel;	
	
    public static Game2Fragment newInstance() {
    	Game2Fragment fragment = new Game2Fragment();
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game2, container, false);
		
		m_button_login = (Button)v.findViewById(R.id.button_login);
		m_button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { onLoginPressed(); }
		});
		
		m_login_panel = v.findViewById(R.id.loginPanel);
		m_live_now_panel = v.findViewById(R.id.live_now_panel);
		m_yt_list = (ListView)v.findViewById(R.id.yt_list);
		m_search_progress_panel = v.findViewById(R.id.search_progress_panel);
		
		button_game_live = (Button)v.findViewById(R.id.button_game_live);
		button_game_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { goToTheGameLive(); }
		});
		
		// Resetting the state means a recreated view starts on the progress panel rather than
		// showing a stale live result; the requests themselves start in onResume.
		m_isLive = false;
		m_isRequestingFirstTime = true;
		
		// The fragment passes itself as the adapter's game-start listener, so the adapter's start
		// actions reach onStartClick and related methods.
		m_adapter = new NotAirAdapter(getActivity(), getActivity().getLayoutInflater(), this);
		m_yt_list.setAdapter(m_adapter);
		m_yt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				onVideoClicked(position);
			}
		});
		
		updateUI();
		
		return v;
	}
	
	public void onLoginPressed() {
		if (mListener!=null) {
			mListener.onGameFragment_LogIn();
		}
	}
	
	 @Override
	 public void onAttach(Activity activity) {
	     super.onAttach(activity);
	     // The host must implement OnGameFragmentListener for the login button; a host that does
	     // not fails here with a message naming it. The host is also cast to DrawerActivity to
	     // report the game section's code, 1.
	     try {
	         mListener = (OnGameFragmentListener)activity;
	     }
	     catch (ClassCastException e) {
	         throw new ClassCastException(activity.toString() + " must implement OnGameFragmentListener");
	     }
	     ((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_GAME);
	 }
	
	 @Override
	 public void onDetach() {
	     super.onDetach();
	 }
	 
	 @Override
	 public void onResume(){
		 super.onResume();
		 // Every resume runs the check again, so returning from the game or the login screen
		 // refreshes the panels.
		 doLiveRequest();
		 updateUI();
	 }
	 
	 /**
	  * Precedence: signed out shows login, then a pending first request shows progress, then a
	  * live broadcast shows the live panel, and otherwise the episode list shows.
	  */
	 private void updateUI() {
		 if(BMLoginHelper.isLoggined(getActivity()))
		 {
			if(m_isRequestingFirstTime)
			{
				m_login_panel.setVisibility(View.GONE);
				m_live_now_panel.setVisibility(View.GONE);
				m_yt_list.setVisibility(View.GONE);
				m_search_progress_panel.setVisibility(View.VISIBLE);
			}
			else
			{
				if(m_isLive) {
					m_login_panel.setVisibility(View.GONE);
					m_live_now_panel.setVisibility(View.VISIBLE);
					m_yt_list.setVisibility(View.GONE);
					m_search_progress_panel.setVisibility(View.GONE);					
				} else {
					m_login_panel.setVisibility(View.GONE);
					m_live_now_panel.setVisibility(View.GONE);
					m_yt_list.setVisibility(View.VISIBLE);
					m_search_progress_panel.setVisibility(View.GONE);					
				}
			}			
		 } else {
				m_login_panel.setVisibility(View.VISIBLE);
				m_live_now_panel.setVisibility(View.GONE);
				m_yt_list.setVisibility(View.GONE);
				m_search_progress_panel.setVisibility(View.GONE);					
		 }
	 }
	 
	 private void goToTheGameLive() {
		 if (m_livedata!=null) {
			 goToTheGameLive(m_livedata);
		 }
	 }
	 
	 private void goToTheGameLive(SSLiveData livedata) {
		    Intent i = new Intent(getActivity(), GameActivity.class);
		    i.putExtra("isLive", true);
		    i.putExtra("dt_start", livedata.m_dt_start);
		    i.putExtra("current_timestamp", livedata.m_current_timestamp);
		    i.putExtra("current_timestamp_mobile", livedata.m_current_timestamp_mobile);			    
		    i.putExtra("jsonData", livedata.m_jsonData);
		    i.putExtra("isTimeZone5", livedata.m_isTimeZone5);			    
		    i.putExtra("score_for_q4", livedata.m_score_for_q4);
		    i.putExtra("score_for_q5", livedata.m_score_for_q5);
		    i.putExtra("score_for_q8", livedata.m_score_for_q8);
		    i.putExtra("score_for_answer_share", livedata.m_score_for_answer_share);
		    startActivity(i);			    
	 }

    private void doLiveRequest() {
    	// This runs in two passes. With the flag false and a stale score, it sends the profile
    	// request and returns; that request's handler calls back here with the flag true, which is
    	// cleared before the live request goes out. When signed out, nothing is sent.
    	if(m_forceRequest==false)
		{
			if(LastTimeUpdateScore.needToUpdate(getActivity()))
			{
				doRequestLastTimeUpdateScore();
				return;
			}
		}
		else
			m_forceRequest = false;
		
    	if(BMLoginHelper.isLoggined(getActivity())) {
    		if(BMHTTP.isOnline(getActivity()))  {
    			RequestParams params = new RequestParams();
    			LoginModel l = LoginModel.deserialized(BMPreferences.getLogin(getActivity()));
    			params.put("h", l.m_bmHash);
    			// getRawOffset is in milliseconds, and 18000000 ms is 5 hours, so only a device
    			// whose standard offset is UTC+5 uses the SecondScreenLiveTimeZone endpoint.
    			// Daylight saving is not counted because the offset is raw.
    			TimeZone tz = TimeZone.getDefault();
    			boolean isTimeZone5 = false;
    			if(tz!=null)
    				if(tz.getRawOffset()==18000000)
    					isTimeZone5 = true;
    			LiveRequestResponser r = new LiveRequestResponser(getActivity());
    			r.m_isTimeZone5 = isTimeZone5;
    			if(isTimeZone5) {
    				BMHTTP.getJSON(getActivity(), "SecondScreenLiveTimeZone", params, r);
    			}
    			else {
    				BMHTTP.getJSON(getActivity(), "SecondScreenLiveCache", params, r);
    			}
    		}
    		else
    		{
    			BMToast.show(getActivity(), R.string.error_no_network);
    			// no request goes out, so no answer ends the first-request phase
    			m_isRequestingFirstTime = false;
    			updateUI();
    		}
    	}
	}
    
    private void doRequestLastTimeUpdateScore() {
    	// The flag is set before the login and network checks, so the next doLiveRequest, from
    	// whichever path, skips the freshness check once.
    	m_forceRequest = true;
		if(BMLoginHelper.isLoggined(getActivity()))
		{
			if(BMHTTP.isOnline(getActivity()))
			{
				RequestParams params = new RequestParams();
				LoginModel l = LoginModel.deserialized(BMPreferences.getLogin(getActivity()));
				params.put("h", l.m_bmHash);
				
				BMHTTP.getJSON(getActivity(), "UserProfile", params, new ProfileUpdateResponser(getActivity()));
			}
			else
			{
				BMToast.show(getActivity(), R.string.error_no_network);
				// no request goes out, so no answer ends the first-request phase
				m_isRequestingFirstTime = false;
				updateUI();
			}
		}
    }
    
    private void saveDataToProfile(JSONObject data) {
    	ProfileModel.save(getActivity(), getNewScoreInProfile(data));
    }
    
    /**
     * Loads the stored profile, merges the score fields from the answer into it and marks the
     * score as updated before returning it for saving.
     */
    private ProfileModel getNewScoreInProfile(JSONObject data) {
    	ProfileModel m = ProfileModel.load(getActivity());
    	m.parseScore(data); 
    	LastTimeUpdateScore.scoreIsUpdated(getActivity());
    	return m;
    }
    
    /**
     * The crypter output bytes are read as UTF-8 and then URL-decoded as UTF-8; any failure
     * propagates to the caller, whose catch treats it as not live.
     */
    private static String decrypt(ApiCrypter apiCrypter, String d) throws Exception {
    	return URLDecoder.decode(new String(apiCrypter.decrypt(d), "UTF-8"), "UTF-8");
    }
    
    /**
     * m_isTimeZone5 is assigned by doLiveRequest after construction and copied into the live data,
     * so the endpoint choice travels on to the game.
     */
    private class LiveRequestResponser extends JsonHttpResponseHandler {
    	private Context m_context;
    	public boolean m_isTimeZone5;
    	
    	LiveRequestResponser(Context context)
    	{
    		m_context = context;
    	}
    
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    		try {
    			JSONObject j_result = response.getJSONObject("result");
    			JSONObject j_data = j_result.getJSONObject("data");
    			int i_response_status = j_data.getInt("response_status");
    			// The answer is read from result.data, and a response_status of 1 marks a running
    			// broadcast.
    			if(i_response_status==1) {
    				String s_iv = j_data.getString("iv");
    				String s_current_timestamp = j_data.getString("current_timestamp");
    				String s_dt_start = j_data.getString("dt_start");    			
    				
    				ApiCrypter apiCrypter = new ApiCrypter();
    				// The iv is set once before both timestamps are decrypted with it.
    				apiCrypter.set_iv(s_iv);
    				s_current_timestamp = decrypt(apiCrypter, s_current_timestamp);
    				s_dt_start = decrypt(apiCrypter, s_dt_start);
    				
    				long l_current_timestamp = Long.parseLong(s_current_timestamp);
    				long l_dt_start = Long.parseLong(s_dt_start);
    				// The device clock in whole seconds is stored next to the server's timestamp,
    				// so both clocks describe the same moment of handling the answer.
    				long l_cur_mills = System.currentTimeMillis()/1000;
    			
        			m_livedata = new SSLiveData();
    			
        			m_livedata.m_current_timestamp = l_current_timestamp;
        			m_livedata.m_current_timestamp_mobile = l_cur_mills;
        			m_livedata.m_dt_start = l_dt_start;
        			m_livedata.m_jsonData = j_data.toString();
        			m_livedata.m_isTimeZone5 = m_isTimeZone5;
        			
        			// parse score chartlet
        			
        			if(j_data.has("points")) {
        				// The points object is optional; when it is absent, the SSLiveData
        				// defaults of 100, 150, 500 and 5 stay. When it is present, all four keys
        				// are required, and one missing key throws JSONException, so the whole
        				// answer counts as not live.
        				JSONObject j_data_points = j_data.getJSONObject("points");
        				m_livedata.m_score_for_q4 = j_data_points.getInt("point_right_answer_online_4");
        				m_livedata.m_score_for_q5 = j_data_points.getInt("point_right_answer_online_5");
        				m_livedata.m_score_for_q8 = j_data_points.getInt("point_right_answer_online_8");
        				m_livedata.m_score_for_answer_share = j_data_points.getInt("point_sharing_answer");
        			}
        			m_isLive = true;
        			m_isRequestingFirstTime = false;
        			
        			updateUI();
        			
    			} else {
    				// On a non-live answer, logout equal to 1 signs out through the activity and
    				// reruns onResume, which, now signed out, sends nothing and shows the login
    				// panel. Without a logout key, the episode list is requested, and the progress
    				// panel stays until that answer arrives.
    				if(j_data.has("logout")) {
    					int i_logout = j_data.getInt("logout");
    					if(i_logout==1) {
        					((DrawerActivity)getActivity()).logout();
        					onResume();
    					}
    				} else {
    					m_isLive = false;
    					doYTRequest();
    				}    				
    			}
    		} catch (JSONException e) {
    			// Parse and decrypt failures are both treated as "not live", and end the
    			// first-request phase as a failed request does.
    			m_isRequestingFirstTime = false;
    			m_isLive = false;
    			m_livedata = null;
    			updateUI();
    	    } catch (Exception e) {
    			m_isRequestingFirstTime = false;
    			m_isLive = false;
    			m_livedata = null;
				updateUI();
			}
    	}

    	@Override
    	public void onStart() {
    	}

    	@Override
    	public void onFinish() {
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		doOnFailure();
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    		doOnFailure();
    	}
    	 
    	@Override
    	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    		doOnFailure();
    	}
    	
    	/**
    	 * Any transport failure counts as not live and ends the wait; a signed-in user then sees
    	 * the list panel, though no episode request is made on this path.
    	 */
    	private void doOnFailure() {
			m_isRequestingFirstTime = false;
			m_isLive = false;
			m_livedata = null;
			updateUI();
    	}
    }
    
    private class SSLiveData {
    	public long m_current_timestamp;
    	public long m_current_timestamp_mobile;
    	public long m_dt_start;
    	public String m_jsonData;
    	
    	/**
    	 * Default points, used when the live answer carries no points object.
    	 */
    	public int m_score_for_q4 = 100;
    	public int m_score_for_q5 = 150;
    	public int m_score_for_q8 = 500;
    	public int m_score_for_answer_share = 5;
    	public boolean m_isTimeZone5 = false;    	
    }
    
    private class ProfileUpdateResponser extends JsonHttpResponseHandler {
    	private Context m_context;
    	
    	ProfileUpdateResponser(Context context) {
    		m_context = context;
    	}

    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    		try {
    			JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
    			// A parse error or a status other than 1 leaves the stored profile unchanged.
    			if(j_data.getInt("response_status")==1) {
    				saveDataToProfile(j_data);    				
    			}
    		} catch (JSONException e) {
    	    }
    		// Whatever the outcome, the flow continues to the live check; because m_forceRequest
    		// is true, it goes straight to the live request instead of refreshing the profile
    		// again.
    		doLiveRequest();
    	 }
    	
    	 @Override
    	 public void onStart() {
    	 }
    	
    	 @Override
    	 public void onFinish() {
    		 
    	 }
    	
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		 doOnFailure();
    	 }
    	 
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    		 doOnFailure();
    	 }
    	 
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    		 doOnFailure();
    	 }
    	 
    	 private void doOnFailure() {
    		// A failed profile refresh still lets the live check go ahead.
    		doLiveRequest();
    	 }    
    }
    
    private class YTRequestResponser extends JsonHttpResponseHandler {
    	private Context m_context;
    	
    	YTRequestResponser(Context context) {
    		m_context = context;
    	}

    	@Override
    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    		// The answer ends the first-request phase before the redraws below; onFinish may come
    		// before or after this parsed answer.
    		m_isRequestingFirstTime = false;
    		try {
    			JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
    			int i_response_status = j_data.getInt("response_status");
    			if(i_response_status==1) {
    				VideoDataModel videodata = new VideoDataModel();
    	    		videodata.parseJSON(j_data.getJSONArray("episodes"));
    	    		m_adapter.setData(videodata);
    				updateUI();
    			}
    			else
    			{
    				if(j_data.has("logout")) {
    					int i_logout = j_data.getInt("logout");
    					if(i_logout==1) {
	    					((DrawerActivity)getActivity()).logout();
	    					onResume();
    					}
    				} else {
    					updateUI();
    				}
    			}
    		} catch (JSONException e) {
    	    }
    		catch (Exception e) {
			}
    		// This runs after every branch, including swallowed parse errors, so the panels always
    		// reflect the cleared flag.
    		updateUI();
    	 }
    	
    	 @Override
    	 public void onStart() {
    	 }
    	
    	 @Override
    	 public void onFinish() {
    		 // Also clears the flag, but it does not redraw; the redraw comes from onSuccess or
    		 // doOnFailure.
    		 m_isRequestingFirstTime = false;
    	 }
    	
    	
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		 doOnFailure();
    	 }
    	 
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    		 doOnFailure();
    	 }
    	 
    	 @Override
    	 public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    		 doOnFailure();
    	 }
    	 
    	 /**
    	  * Ends the wait and redraws; the list panel shows whatever the adapter already holds.
    	  */
    	 private void doOnFailure() {
    		 m_isRequestingFirstTime = false;
    		 updateUI();
    	 }    
    }

	/**
	 * Starts the game with no extras, unlike goToTheGameLive, so isLive and the timing data are
	 * absent.
	 */
	@Override
	public void onStartClick() {
		startActivity(new Intent(getActivity(), GameActivity.class));
	}

	@Override
	public void onCancelClick() { }
	
	@Override
	public void secondScreenAudioPressed() {
		openCSSDialog();
	}
	
    private ConfirmSecondScreenDialogFragment m_cssDialog;
    
    /**
     * A new dialog is made on each call, and the old reference is dropped without being dismissed.
     * It is shown on the activity's framework FragmentManager, not the support manager.
     */
    private void openCSSDialog() {
    	if(m_cssDialog!=null)
 		   m_cssDialog = null;
 	   
 	    m_cssDialog = new ConfirmSecondScreenDialogFragment();
 	    m_cssDialog.setCallback(this);	    
 	    m_cssDialog.show(getActivity().getFragmentManager(), "Game2Fragment::openCSSDialog");
	} 
	
    
	private void doYTRequest() {		    	
    	if(BMLoginHelper.isLoggined(getActivity()))
		{
			if(BMHTTP.isOnline(getActivity()))
			{
				RequestParams params = new RequestParams();
				LoginModel l = LoginModel.deserialized(BMPreferences.getLogin(getActivity()));				
				params.put("h", l.m_bmHash);				
				// This sends the same login hash as the live and profile requests. When offline,
				// only a toast is shown and the wait flag is left as it is.
				BMHTTP.getJSON(getActivity(), "YoutubeList1", params, new YTRequestResponser(getActivity()));				
			}
			else
			{
				BMToast.show(getActivity(), R.string.error_no_network);
			}
		}    	
	}
	
	/**
	 * When the countdown ends, the live check runs again, in the same refresh-the-score-first
	 * order; ticks are ignored.
	 */
	private class BoomCountDownTimer extends CountDownTimer {

		public BoomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			doLiveRequest();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	public void onVideoClicked(int position) {
		// position 0 is the list header, videos start at 1
		if(position!=0)
		{
			Intent i = new Intent(getActivity(),PlayVideoActivity2.class);		
			// The list position is shifted by one to index the video list; for example, position 3
			// opens m_videoList entry 2.
			i.putExtra("yt_id", m_adapter.m_data.m_videoList.get(position-1).m_yt_id);
			i.putExtra("episode_id", m_adapter.m_data.m_videoList.get(position-1).m_id);
			startActivity(i);
			// The slide transition is set right after startActivity, so it applies to this launch.
			getActivity().overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
		}
	}
}
