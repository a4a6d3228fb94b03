/*
 * Shows the signed-in user's profile: avatar over a blurred copy of itself, name, score, and phone
 * and email fields that can be submitted once. onResume redraws everything from the locally stored
 * ProfileModel. Pull-to-refresh either flushes queued answers through UserAnswerIntentService or
 * sends a "UserProfile" request, whose reply is merged into the stored model and redrawn. Phone
 * and email submissions use the same endpoint with one extra parameter and redraw only their own
 * section. Login, logout and invite go to the host activity through OnProfileFragmentListener, and
 * sharing goes through SocialShareNotifier; onAttach requires the host to implement both and to be
 * a DrawerActivity.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.models.LastTimeUpdateScore;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.models.UARequestQueue;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.utils.BlurDisplayer;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment
{
    static private final String TAG = "ProfileFragment";

	/**
	 * Host activity as set in onAttach and cleared in onDetach; every use checks for null, so the
	 * forwarded actions do nothing while detached.
	 */
	private OnProfileFragmentListener mListener;
	/**
	 * Also the host activity, set in onAttach but never cleared; the share handlers call it
	 * without a null check, so they need onAttach to have run.
	 */
	private SocialShareNotifier m_socialNotifier;
	private Button m_button_login;
    private Button m_button_save_phone;
    private Button m_button_save_email;
	private Button m_button_invite_friends;
	/**
	 * Shown only while logged out. It is made INVISIBLE rather than GONE, so it keeps its space in
	 * the layout.
	 */
	private View m_login_panel;
	private ImageView m_profile_user_image;
    private ImageView profile_user_image_bg;
	private TextView m_profile_user_name;
	private TextView m_profile_user_score_text;
	private TextView m_profile_user_emailscore_text;
	private TextView m_profile_user_score;
	private TextView m_profile_user_phone;
	private EditText m_edit_user_phone;
	private EditText m_edit_user_email;
	private DisplayImageOptions m_displayOptions;
	private DisplayImageOptions m_displayBlurOptions;
	private View m_button_share_fb;
	private View m_button_share_vk;
	private View m_button_share_tw;
	private View m_button_share_mm;

    private FixedSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Handle of the latest refresh request. The 30 s timer in notifyFragmentForRefresh compares it
     * by identity, so an older timer cannot stop or cancel a newer refresh.
     */
    private RequestHandle m_updateProfileRequest;
    /**
     * Set by both requestSendPhone and requestSendEmail, so only the most recent of the two
     * submissions is cancelled by onDetach.
     */
    private RequestHandle m_setPhoneRequest;
    /**
     * Created anew on each attach. The phone and email responders show it in onStart and hide it
     * in onFinish, and onDetach hides it if it is still up.
     */
    private ProgressDialog m_progressDialog = null;


    /**
     * Takes no arguments; all state comes from preferences and the host activity.
     */
    public static ProfileFragment newInstance()
    {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    public ProfileFragment()
    {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sharp avatar options. The ava_pl placeholder covers an empty URI, a failure and the
		// loading time, so the view never keeps a previous user's picture. ARGB_4444 uses 2 bytes
		// per pixel instead of 4 but keeps alpha.
		m_displayOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.ARGB_4444)
			.delayBeforeLoading(200)
                .showImageForEmptyUri(R.drawable.ava_pl) // resource or drawable
                .showImageOnFail(R.drawable.ava_pl) // resource or drawable
                .showImageOnLoading(R.drawable.ava_pl)
	        .build();
		
		// Backdrop options have no placeholder, so the backdrop keeps its old content until the
		// blurred image arrives. RGB_565 drops alpha at 2 bytes per pixel. The 500 ms delay starts
		// this load 300 ms after the sharp avatar's.
		m_displayBlurOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new BlurDisplayer())
        .bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(500)
        .build();

        // Without this the menu callbacks below are never called, and the logout item would not
        // appear.
        setHasOptionsMenu(true);
        // These levels are set process-wide, each time a fragment is created.
        Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment manager adds the view to the container
    	// itself.
    	View v = inflater.inflate(R.layout.fragment_profile, container, false);
    	m_button_login = (Button)v.findViewById(R.id.button_login);
        m_button_save_phone = (Button)v.findViewById(R.id.button_save_phone);
        m_button_save_email = (Button)v.findViewById(R.id.button_save_mail);
		m_button_invite_friends = (Button)v.findViewById(R.id.button_invite_friends);
    	
    	// Each button only delegates. Login and invite go to the listener; the save buttons
    	// validate the field and send it.
    	m_button_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoginPressed();
            }
        });
        m_button_save_phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestSendPhone();
            }
        });
        m_button_save_email.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestSendEmail();
            }
        });
		m_button_invite_friends.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doInviteFriends();
			}
		});
    	
		m_login_panel = v.findViewById(R.id.loginPanel);
		m_profile_user_image = (ImageView)v.findViewById(R.id.profile_user_image);
        profile_user_image_bg = (ImageView)v.findViewById(R.id.profile_user_image_bg);
		m_profile_user_name = (TextView)v.findViewById(R.id.profile_user_name);
		m_profile_user_score_text = (TextView)v.findViewById(R.id.profile_user_score_text);
		m_profile_user_emailscore_text = (TextView)v.findViewById(R.id.profile_user_emailscore_text);
		m_profile_user_score = (TextView)v.findViewById(R.id.profile_user_score);
		m_edit_user_phone = (EditText)v.findViewById(R.id.edit_user_phone);
		m_edit_user_email = (EditText)v.findViewById(R.id.edit_user_mail);
    	
		m_button_share_fb = v.findViewById(R.id.button_share_fb);
		m_button_share_vk = v.findViewById(R.id.button_share_vk);
		m_button_share_tw = v.findViewById(R.id.button_share_tw);
		m_button_share_mm = v.findViewById(R.id.button_share_mm);
		
		m_button_share_fb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShareFBPressed();
            }
        });
        m_button_share_vk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShareVKPressed();
            }
        });
        m_button_share_tw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShareTWPressed();
            }
        });
        m_button_share_mm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShareMMPressed();
            }
        });

        // The layout must hold a FixedSwipeRefreshLayout under this id, or the cast throws.
        mSwipeRefreshLayout = (FixedSwipeRefreshLayout)v.findViewById(R.id.activity_swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                notifyFragmentForRefresh();
            }
        });

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The item exists only after onCreateOptionsMenu has inflated menu_profile. Its visibility
        // is recomputed each time supportInvalidateOptionsMenu runs, which happens in onResume and
        // after logout.
        MenuItem action_logout = menu.findItem(R.id.action_logout);
        if (BMLoginHelper.isLoggined(getActivity()))
            action_logout.setVisible(true);
        else
            action_logout.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
        // Logout consumes the event by returning true; every other item goes to the superclass.
        switch (item.getItemId())
        {
	        case R.id.action_logout:
	            onLogoutPressed();
				ret = true;
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
        }
		return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The panel and menu are rechecked after the listener call, so that isLoggined sees whatever
     * login state the listener left behind. The profile views are not redrawn here.
     */
    public void onLogoutPressed()
    {
        if (null != mListener)
        {
            mListener.onProfileFragment_LogOut();
        }
        // Recheck widgets visibility
        updateUILoginPanel();
        // Recheck logout menu item visibility
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Nothing is redrawn here; the panel and profile are recomputed in onResume.
     */
    public void onLoginPressed()
    {
        if (null != mListener)
        {
            mListener.onProfileFragment_LogIn();
        }
    }
    
	/**
	 * Each share handler builds a ShareInfoModel from string resources, and the LoginModel type
	 * constant picks the network. Facebook and VK send identical content, Twitter uses the
	 * share_profile_message_twi text, and MM differs as noted below.
	 */
	public void onShareFBPressed()
    {
    	ShareInfoModel i = new ShareInfoModel();
    	i.mSubTitle = getActivity().getString(R.string.share_profile_subtitle);
    	i.mText = getActivity().getString(R.string.share_profile_message);
    	i.mTitle = getActivity().getString(R.string.app_name);
    	i.mUrl =  getActivity().getString(R.string.app_link);
		m_socialNotifier.doSocialShare(LoginModel.LOGIN_TYPE_FB, i);
    }

	public void onShareVKPressed()
    {
    	ShareInfoModel i = new ShareInfoModel();
    	i.mSubTitle = getActivity().getString(R.string.share_profile_subtitle);
    	i.mText = getActivity().getString(R.string.share_profile_message);
    	i.mTitle = getActivity().getString(R.string.app_name);
    	i.mUrl =  getActivity().getString(R.string.app_link);
		m_socialNotifier.doSocialShare(LoginModel.LOGIN_TYPE_VK, i);
    }
    
	public void onShareTWPressed()
    {
    	ShareInfoModel i = new ShareInfoModel();
    	i.mSubTitle = getActivity().getString(R.string.share_profile_subtitle);
    	i.mText = getActivity().getString(R.string.share_profile_message_twi);
    	i.mTitle = getActivity().getString(R.string.app_name);
    	i.mUrl =  getActivity().getString(R.string.app_link);
		m_socialNotifier.doSocialShare(LoginModel.LOGIN_TYPE_TW, i);
    }
    
	public void onShareMMPressed()
    {
    	ShareInfoModel i = new ShareInfoModel();
    	i.mSubTitle = getActivity().getString(R.string.share_profile_subtitle);
    	// The link is joined to the message with a single space, and mUrl is left unset.
    	i.mText = getActivity().getString(R.string.share_profile_message) + " " + getActivity().getString(R.string.app_link);
    	i.mTitle = getActivity().getString(R.string.app_name);
		m_socialNotifier.doSocialShare(LoginModel.LOGIN_TYPE_MM, i);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only this cast is rethrown with an explanatory message. The two casts below fail with a
        // plain ClassCastException if the host lacks those types.
        try
        {
            mListener = (OnProfileFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnProfileFragmentListener");
        }
		m_socialNotifier = (SocialShareNotifier)activity;
		((DrawerActivity)activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_PROFILE);

        m_progressDialog = new ProgressDialog(activity);
        // Title and message are left empty because the responders replace the dialog's content
        // with a bare ProgressBar.
        m_progressDialog.setTitle(null);
        m_progressDialog.setMessage(null);
    }

    /**
     * The listener is cleared, so login, logout and invite become no-ops until the fragment is
     * attached again. Requests still running are cancelled, as their answers would find no
     * activity, and the progress dialog goes with the activity it belongs to.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        if ( m_updateProfileRequest !=null )
        {
            m_updateProfileRequest.cancel(true);
        }
        if ( m_setPhoneRequest !=null )
        {
            m_setPhoneRequest.cancel(true);
        }
        if ( m_progressDialog !=null && m_progressDialog.isShowing() )
        {
            m_progressDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        // Redraws from stored data only, with no network request. The responders also call it
        // directly after a server-forced logout, to redraw the logged-out state.
        super.onResume();
        getActivity().supportInvalidateOptionsMenu();
        updateUILoginPanel();
        fillProfileViews();
    }

    private void updateUILoginPanel()
    {
    	// Called from onResume and onLogoutPressed, so the panel follows the current login state
    	// each time.
    	if (BMLoginHelper.isLoggined(getActivity()))
        {
        	m_login_panel.setVisibility(View.INVISIBLE);
        } else
        {
        	m_login_panel.setVisibility(View.VISIBLE);
        }
    }
    
    private void fillProfileViews()
    {
    	// Does nothing while logged out, so the views keep whatever they last showed. While logged
    	// in, it reads the whole model from storage on every call.
    	if (BMLoginHelper.isLoggined(getActivity()))
    	{
	      ProfileModel m = ProfileModel.load(getActivity());
    		// With an avatar URL, both views load the same URL with different options. Without
    		// one, only the sharp view falls back to ava_pl and the backdrop is left as it was.
    		if ( m.m_userBigAvatar !=null )
        {
          final ImageLoader imageLoader = ImageLoader.getInstance();
          imageLoader.displayImage(m.m_userBigAvatar, profile_user_image_bg, m_displayBlurOptions);
          imageLoader.displayImage(m.m_userBigAvatar, m_profile_user_image, m_displayOptions);
        } else
        {
        	m_profile_user_image.setImageResource(R.drawable.ava_pl);
        }
    		// Example: first "Ann" and last null gives "Ann"; first null and last "Lee" gives "
    		// Lee", with a leading space; both null gives an empty name.
    		String name = "";
    		if ( m.m_userFirstName !=null )
        {
          name = name + m.m_userFirstName;
        }
    		if ( m.m_userLastName !=null )
        {
          name = name + " " + m.m_userLastName;
        }
    		m_profile_user_name.setText(name);
    	setUIScores(m);
	    setUINumber(m);
	    setUIEmail(m);
      }
    }

    /**
     * Public, and also called by the phone and email responders after a save. The score is shown
     * as the stored string, and null becomes empty text.
     */
    public void setUIScores(ProfileModel m)
    {
      if ( m.m_userScore !=null )
      {
        m_profile_user_score.setText(m.m_userScore);
      } else
      {
        m_profile_user_score.setText("");
      }
    }

    /**
     * A non-empty stored phone locks the field and hides the prompt and the save button, so a
     * phone can be submitted only while none is stored. Otherwise the field is cleared and enabled
     * for entry.
     */
    private void setUINumber(ProfileModel m)
    {
      if ( m.m_userPhone !=null && !m.m_userPhone.isEmpty() )
      {
        m_edit_user_phone.setText(m.m_userPhone);
        m_edit_user_phone.setEnabled(false);
        m_profile_user_score_text.setText(R.string.ui_text_get_scores_for_phone_done);
        m_profile_user_score_text.setVisibility(View.GONE);
        m_button_save_phone.setVisibility(View.GONE);
      } else
      {
        m_edit_user_phone.setText("");
        m_edit_user_phone.setEnabled(true);
        m_profile_user_score_text.setVisibility(View.VISIBLE);
        m_profile_user_score_text.setText(R.string.ui_text_get_scores_for_phone);
        m_button_save_phone.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Mirrors setUINumber for the email field, its prompt and its save button.
     */
    private void setUIEmail(ProfileModel m)
    {
      if ( m.m_userEmail !=null && !m.m_userEmail.isEmpty() )
      {
        m_edit_user_email.setText(m.m_userEmail);
        m_edit_user_email.setEnabled(false);
        m_profile_user_emailscore_text.setText(R.string.ui_text_get_scores_for_email_done);
        m_profile_user_emailscore_text.setVisibility(View.GONE);
        m_button_save_email.setVisibility(View.GONE);
      } else
      {
        m_edit_user_email.setText("");
        m_edit_user_email.setEnabled(true);
        m_profile_user_emailscore_text.setVisibility(View.VISIBLE);
        m_profile_user_emailscore_text.setText(R.string.ui_text_get_scores_for_email);
        m_button_save_email.setVisibility(View.VISIBLE);
      }
    }

    /**
     * When answers are still queued, the profile is not fetched. The service is started to send
     * the queue, the user is told, and the spinner is stopped after 1 s. Otherwise the profile is
     * requested, with a 30 s limit.
     */
    private void notifyFragmentForRefresh()
    {
        UARequestQueue q = UARequestQueue.getInstance(getActivity());
        if ( !q.isEmpty() )
        {
            Intent serviceIntent = new Intent(getActivity(), UserAnswerIntentService.class);
            getActivity().startService(serviceIntent);
            BMToast.show(getActivity(), R.string.error_pending_requests);
            // new Handler() binds to the current thread's looper, which is the UI thread when
            // called from the refresh listener, so the Runnable may touch views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if ( mSwipeRefreshLayout.isRefreshing() )
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                     }
                }
            }, 1000);
        } else
        {
            requestUpdateProfile();
            // If requestUpdateProfile started nothing (logged out or offline), the field is
            // unchanged, so this captured value still matches. In that case this timer is what
            // ends the spinner, after 30 s.
            final RequestHandle request = m_updateProfileRequest;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // only while this refresh's request is still the latest one
                    if ( m_updateProfileRequest == request && mSwipeRefreshLayout.isRefreshing() )
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Cancels a request still running after 30000 ms, so its reply no longer
                        // updates the views.
                        if ( m_updateProfileRequest !=null )
                        {
                            m_updateProfileRequest.cancel(true);
                        }
                    }
                }
            }, 30000);
        }
    }

    /**
     * Does nothing when logged out; shows a toast when offline. The new handle replaces
     * m_updateProfileRequest.
     */
    private void requestUpdateProfile()
    {
        if (BMLoginHelper.isLoggined(getActivity()))
        {
            if ( BMHTTP.isOnline(getActivity()) )
            {
                RequestParams params = new RequestParams();
                // The login is read back from preferences and deserialized on each call to get
                // m_bmHash.
                params.put("h", LoginModel.deserialized(BMPreferences.getLogin(getActivity())).m_bmHash);

                TimeZone tz = TimeZone.getDefault();
                boolean isTimeZone5 = false;
                // 5*60*60*1000 = 18,000,000 ms, which is UTC+5. getRawOffset leaves out daylight
                // saving, so a UTC+4 zone on summer time does not match. For any other offset,
                // isTimezone is omitted rather than sent as 0.
                if ( tz !=null && (tz.getRawOffset() == (5*60*60*1000)) )
                {
                    isTimeZone5 = true;
                }
                if ( isTimeZone5 )
                {
                    params.put("isTimezone", "1");
                }
                // Gets the activity as its Context for toasts. The handle is kept so the timeout
                // and onDetach can cancel it.
                m_updateProfileRequest = BMHTTP.getJSON(getActivity(), "UserProfile", params, new ProfileUpdateResponser(getActivity()));
            } else
            {
                BMToast.show(getActivity(), R.string.error_no_network);
            }
        }
    }

	/**
	 * Reads result.data. response_status 1 merges the data into storage and redraws. Otherwise,
	 * logout == 1 logs out through the host and redraws. Any other status shows a toast. A missing
	 * "data" key or any JSON error shows the generic update toast.
	 */
	private class ProfileUpdateResponser extends JsonHttpResponseHandler
	{
        private Context m_context;

        ProfileUpdateResponser(Context context)
		{
			m_context = context;
		}
		
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            try
			{
				// getJSONObject throws JSONException when "result" is missing, which lands in the
				// catch below.
				JSONObject j_result = response.getJSONObject("result");
				if ( j_result.has("data") )
				{
					JSONObject j_data = j_result.getJSONObject("data");
                    // getInt also throws when response_status is absent, so that case gets the
                    // JSON error toast too.
                    int i_response_status = j_data.getInt("response_status");
                    if ( i_response_status ==1 )
                    {
                        saveDataToProfile(j_data);
                        fillProfileViews();
                    } else if ( j_data.has("logout") )
                    {
                        // A "logout" value other than 1 is ignored, with no toast.
                        int i_logout = j_data.getInt("logout");
                        if ( i_logout == 1 )
                        {
                            ((DrawerActivity)getActivity()).logout();
                            onResume();
                        }
                    } else
                    {
                        BMToast.show(m_context, R.string.error_update_profile_response_status_error);
                    }
				} else
				{
                    BMToast.show(m_context, R.string.error_update_profile_json_error);
                }
			} catch (JSONException e)
			{
                BMToast.show(m_context, R.string.error_update_profile_json_error);
            }
        }

        /**
         * No dialog is shown for a refresh, because the swipe spinner already shows progress.
         */
        @Override
        public void onStart()
        {
        }

        @Override
        public void onFinish()
        {
            // The library calls onFinish after success and after failure alike, so the spinner
            // stops either way.
            if ( mSwipeRefreshLayout.isRefreshing() )
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

		/**
		 * The three overloads cover JSONObject, JSONArray and plain-string error bodies, and all
		 * show the same toast.
		 */
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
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

	    private void doOnFailure()
        {
            BMToast.show(m_context, R.string.error_update_profile_json_error);
        }
	};

    private void requestSendPhone()
    {
        // An empty field shows a toast and sends nothing. While logged out, nothing happens and no
        // toast is shown.
        String phone = m_edit_user_phone.getText().toString();
        boolean bCheck = true;
        if ( phone.isEmpty() )
        {
            BMToast.show(getActivity(), R.string.error_phone_empty_error);
            bCheck = false;
        } else if ( !checkIfItIsPhoneNumber(phone) )
        {
            BMToast.show(getActivity(), R.string.error_phone_format_error);
            bCheck = false;
        }

        if ( bCheck )
        {
            if ( BMLoginHelper.isLoggined(getActivity()) )
            {
                if ( BMHTTP.isOnline(getActivity()) )
                {
                    RequestParams params = new RequestParams();
                    params.put("h", LoginModel.deserialized(BMPreferences.getLogin(getActivity())).m_bmHash);
                    // Same endpoint and parameters as the refresh, plus the phone number.
                    params.put("phone", phone);

                    TimeZone tz = TimeZone.getDefault();
                    boolean isTimeZone5 = false;
                    if ( tz !=null && (tz.getRawOffset() == (5*60*60*1000)) )
                    {
                        isTimeZone5 = true;
                    }
                    if ( isTimeZone5 )
                    {
                        params.put("isTimezone", "1");
                    }
                    m_setPhoneRequest = BMHTTP.getJSON(getActivity(), "UserProfile", params, new PhoneSendResponser(getActivity()));
                } else
                {
                    BMToast.show(getActivity(), R.string.error_no_network);
                }
            }
        }
    }

    /**
     * Same decision tree as ProfileUpdateResponser. On success it redraws only the score and phone
     * section and confirms with a toast. Status and JSON errors get phone-specific texts, while
     * transport failures reuse the generic update text.
     */
    private class PhoneSendResponser extends JsonHttpResponseHandler
    {
        private Context m_context;

        PhoneSendResponser(Context context)
        {
            m_context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            try
            {
                JSONObject j_result = response.getJSONObject("result");
                if ( j_result.has("data") )
                {
                    JSONObject j_data = j_result.getJSONObject("data");
                    int i_response_status = j_data.getInt("response_status");
                    if ( i_response_status ==1 )
                    {
                        saveDataToProfile(j_data);
                        ProfileModel m = ProfileModel.load(getActivity());
                        setUIScores(m);
                        setUINumber(m);
                        BMToast.show(m_context, R.string.phone_saved);
                    } else if ( j_data.has("logout") )
                    {
                        int i_logout = j_data.getInt("logout");
                        if ( i_logout == 1 )
                        {
                            ((DrawerActivity)getActivity()).logout();
                            onResume();
                        }
                    } else
                    {
                        BMToast.show(m_context, R.string.phone_saved_error);
                    }
                } else
                {
                    BMToast.show(m_context, R.string.phone_saved_json_error);
                }
            } catch (JSONException e)
            {
                BMToast.show(m_context, R.string.phone_saved_json_error);
            }
        }

        @Override
        public void onStart()
        {
            m_progressDialog.show();
            // Set after show(), because the dialog builds its own layout when first shown;
            // replacing the content afterwards leaves only the spinner.
            m_progressDialog.setContentView(new ProgressBar(m_context));
            // progress
        }

        @Override
        public void onFinish()
        {
            // Runs after success or failure, so the shared dialog is always dismissed.
            if ( m_progressDialog !=null && m_progressDialog.isShowing() )
            {
                m_progressDialog.dismiss();
            }
        }

        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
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

        private void doOnFailure()
        {
            BMToast.show(m_context, R.string.error_update_profile_json_error);
        }
    }

    private boolean checkIfItIsPhoneNumber(String phone)
    {
        return true;
    }

    private void requestSendEmail()
    {
        // Mirrors requestSendPhone but sends an "email" parameter.
        String email = m_edit_user_email.getText().toString();
        boolean bCheck = true;
        if ( email.isEmpty() )
        {
            BMToast.show(getActivity(), R.string.error_email_empty_error);
            bCheck = false;
        } else if ( !checkIfItIsEmail(email) )
        {
            BMToast.show(getActivity(), R.string.error_email_format_error);
            bCheck = false;
        }

        if ( bCheck )
        {
            if ( BMLoginHelper.isLoggined(getActivity()) )
            {
                if ( BMHTTP.isOnline(getActivity()) )
                {
                    RequestParams params = new RequestParams();
                    params.put("h", LoginModel.deserialized(BMPreferences.getLogin(getActivity())).m_bmHash);
                    params.put("email", email);

                    TimeZone tz = TimeZone.getDefault();
                    boolean isTimeZone5 = false;
                    if ( tz !=null && (tz.getRawOffset() == (5*60*60*1000)) )
                    {
                        isTimeZone5 = true;
                    }
                    if ( isTimeZone5 )
                    {
                        params.put("isTimezone", "1");
                    }
                    // Stored in the same handle as phone submissions, so onDetach cancels
                    // whichever of the two was sent last.
                    m_setPhoneRequest = BMHTTP.getJSON(getActivity(), "UserProfile", params, new EmailSendResponser(getActivity()));
                } else
                {
                    BMToast.show(getActivity(), R.string.error_no_network);
                }
            }
        }
    }

    /**
     * Same flow as PhoneSendResponser, but on success it redraws the score and email section, and
     * its toasts use email texts.
     */
    private class EmailSendResponser extends JsonHttpResponseHandler
    {
        private Context m_context;

        EmailSendResponser(Context context)
        {
            m_context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            try
            {
                JSONObject j_result = response.getJSONObject("result");
                if ( j_result.has("data") )
                {
                    JSONObject j_data = j_result.getJSONObject("data");
                    int i_response_status = j_data.getInt("response_status");
                    if ( i_response_status ==1 )
                    {
                        saveDataToProfile(j_data);
                        ProfileModel m = ProfileModel.load(getActivity());
                        setUIScores(m);
                        setUIEmail(m);
                        BMToast.show(m_context, R.string.email_saved);
                    } else if ( j_data.has("logout") )
                    {
                        int i_logout = j_data.getInt("logout");
                        if ( i_logout == 1 )
                        {
                            ((DrawerActivity)getActivity()).logout();
                            onResume();
                        }
                    } else
                    {
                        BMToast.show(m_context, R.string.email_saved_error);
                    }
                } else
                {
                    BMToast.show(m_context, R.string.email_saved_json_error);
                }
            } catch (JSONException e)
            {
                BMToast.show(m_context, R.string.email_saved_json_error);
            }
        }

        @Override
        public void onStart()
        {
            // As in the phone responder, the content view is replaced after show() to leave a bare
            // spinner.
            m_progressDialog.show();
            m_progressDialog.setContentView(new ProgressBar(m_context));
            // progress
        }

        @Override
        public void onFinish()
        {
            if ( m_progressDialog !=null && m_progressDialog.isShowing() )
            {
                m_progressDialog.dismiss();
            }
        }

        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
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

        private void doOnFailure()
        {
            BMToast.show(m_context, R.string.error_update_profile_json_error);
        }
    }

    private boolean checkIfItIsEmail(String email)
    {
        return true;
    }

	/**
	 * Loads the stored model, lets parseProfile merge the response into it, and writes it back.
	 * Callers then reload from storage to redraw.
	 */
	private void saveDataToProfile(JSONObject data) 
	{
		ProfileModel.save(getActivity(), getProfileInformation(data));
	}
	
	private ProfileModel getProfileInformation(JSONObject data)
	{
		ProfileModel m = ProfileModel.load(getActivity());
		// When parseProfile returns false, LastTimeUpdateScore.scoreIsUpdated is called with the
		// activity; the model is returned and saved either way.
		if ( !m.parseProfile(data) )
		{
			LastTimeUpdateScore.scoreIsUpdated(getActivity());
		}
		return m;
	}

	private void doInviteFriends()
	{
		// Does nothing while detached, because onDetach clears the listener.
		if ( mListener !=null )
		{
			mListener.onProfileFragment_InviteFriends();
		}
	}

    /**
     * Must be implemented by the host activity; onAttach throws a ClassCastException otherwise.
     */
    public interface OnProfileFragmentListener
    {
        public void onProfileFragment_LogIn();
        public void onProfileFragment_LogOut();
		public void onProfileFragment_InviteFriends();
    }

}
