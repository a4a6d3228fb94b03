/*
 * Runs the app's main screen: a drawer whose items either swap the section fragment in
 * R.id.container or open a link, plus the login shared by the game, profile and rating sections. A
 * login goes in two steps. logIn signs in with the chosen network's SDK, and that SDK's callback
 * passes the token to requestUserLogin, whose UserLoginResponser stores the login and profile and
 * redraws. Facebook and VK report through listeners that also fire for sign-ins not started here,
 * so the pending flags decide which reports lead to a backend login. After a login and on each
 * resume, a logged-in user without a phone is asked for one at most once a day.
 */
package kz.tv7.boom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.back.BMSettings;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.back.Experience;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.models.TeamModel;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.socialhelpers.BMVKSDKListener;

import io.fabric.sdk.android.Fabric;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evdaro.mymailru_sdk.MyMailClient;

/**
 * The main screen: the drawer of sections, the login through one of the four networks and then
 * the backend, the logout, and the share and invite actions of the sections.
 */
public class DrawerActivity extends ActionBarActivity implements OnGameFragmentListener,
		ProfileFragment.OnProfileFragmentListener, RatingFragment.OnRatingFragmentListener,
		SocialShareNotifier, PlayersAdapter.PlayersAdapterShareNotifier, PopupNoticeDialogFragment.PopupNoticeListener {
	private static final String TAG = "DrawerActivity";
	/**
	 * Backend codes of the networks, indexed by LoginModel.LOGIN_TYPE_*; ShareAnswer uses the same.
	 */
	private static final String[] SOCIAL_CODES = {"", "fb", "vk", "twi", "mm"};
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day between two phone notices.
	 */
	private static final long NOTICE_INTERVAL = 24L * 60 * 60 * 1000;

	private DrawerLayout m_drawerLayout;
	private ListView m_drawerList;
	private DrawerAdapter m_drawerAdapter;
	private ActionBarDrawerToggle m_drawerToggle;
	/**
	 * The drawer position of the section shown. It stays -1 until a section is chosen or attaches,
	 * and selectItem(-1) after a login then only closes the drawer.
	 */
	private int m_section = -1;

	/**
	 * Set just before a sign-in that logIn starts and cleared on its outcome; with the flag clear,
	 * a Facebook or VK report does not lead to a backend login.
	 */
	private boolean m_fbLoginPending = false;
	private boolean m_vkLoginPending = false;
	private TwitterAuthClient m_twitterClient;
	private FacebookLoginCallback m_fbCallback = new FacebookLoginCallback();
	/**
	 * Registered with the BMVKSDKListener singleton under TAG in onCreate and removed in
	 * onDestroy, so a destroyed screen gets no VK events.
	 */
	private VKLoginListener m_vkListener = new VKLoginListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VKUIHelper.onCreate(this);
		// Fabric is set up with the Twitter kit before the TwitterAuthClient is built on the next
		// line, which relies on it.
		Fabric.with(this, new Twitter(new TwitterAuthConfig(BMSettings.TWITTER_KEY, BMSettings.TWITTER_SECRET)));
		m_twitterClient = new TwitterAuthClient();
		setContentView(R.layout.activity_drawer);

		m_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		m_drawerList = (ListView) findViewById(R.id.drawer_list);
		m_drawerAdapter = new DrawerAdapter(this, getLayoutInflater());
		m_drawerList.setAdapter(m_drawerAdapter);
		m_drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		m_drawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout, R.string.drawer_open, R.string.drawer_close);
		m_drawerLayout.setDrawerListener(m_drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		BMVKSDKListener.getInstance().addListener(TAG, m_vkListener);

		// On a first start the game section is shown; on re-creation the fragment manager restores
		// the previous section, which a new selectItem would replace.
		if (savedInstanceState == null)
			selectItem(DrawerAdapter.DRAWER_ITEM_GAME);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the drawer indicator to whether the drawer is open, once a restored state has
		// been applied.
		m_drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
		showPopupNoticeIfDue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
		BMVKSDKListener.getInstance().removeListener(TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button to open or close the drawer; other items get the
		// default handling.
		return m_drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each network's sign-in screen returns its result here, so every SDK is handed it and the
		// one that started can finish; Facebook's session gets it only when one is active.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
		m_twitterClient.onActivityResult(requestCode, resultCode, data);
		MyMailClient.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	// SECTIONS ///////////////////////////////////////////////////////
	private void selectItem(int position) {
		Fragment fragment = null;
		// Section items build a fragment; link items open a browser and leave m_section and the
		// shown fragment unchanged, since fragment stays null.
		switch (position) {
			case DrawerAdapter.DRAWER_ITEM_PROFILE: fragment = ProfileFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_GAME: fragment = Game2Fragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_RATING: fragment = RatingFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_PLAYERS: fragment = PlayersFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_NEWS: fragment = NewsFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_RULES: fragment = RulesFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_ABOUT: fragment = AboutFragment.newInstance(); break;
			case DrawerAdapter.DRAWER_ITEM_WATCH: openLink(R.string.link_watch); break;
			case DrawerAdapter.DRAWER_ITEM_HASHTAG: openLink(R.string.link_hashtag); break;
			case DrawerAdapter.DRAWER_ITEM_SPONSOR: openLink(R.string.link_sponsor); break;
		}
		if (fragment != null) {
			m_section = position;
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
		// The drawer closes whatever was picked, even for a position that matches no case.
		m_drawerLayout.closeDrawer(m_drawerList);
	}

	private void openLink(int urlId) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
	}

	/**
	 * Called by each section fragment when it attaches.
	 */
	public void onSectionAttached(int number) {
		// Keeps m_section right when the system restores a fragment that selectItem did not build.
		m_section = number;
		getSupportActionBar().setTitle(DrawerAdapter.getStringIdByType(number));
	}

	// LOGIN //////////////////////////////////////////////////////////
	@Override
	public void onGameFragment_LogIn() {
		chooseLoginNetwork();
	}

	@Override
	public void onProfileFragment_LogIn() {
		chooseLoginNetwork();
	}

	@Override
	public void onRatingFragment_LogIn() {
		chooseLoginNetwork();
	}

	private void chooseLoginNetwork() {
		String[] networks = {getString(R.string.network_fb), getString(R.string.network_vk),
				getString(R.string.network_tw), getString(R.string.network_mm)};
		new AlertDialog.Builder(this)
				.setTitle(R.string.login_choose_network)
				.setItems(networks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chooser lists FB, VK, TW, MM, and which + 1 turns its 0-based index
						// into the login type that also indexes SOCIAL_CODES; the second item, VK,
						// gives 2 and the code "vk". Changing either order needs the other changed
						// too.
						logIn(which + 1);
					}
				})
				.show();
	}

	/**
	 * Signs in with the network's SDK; its callback then logs in to the backend.
	 */
	private void logIn(int loginType) {
		// Without a network no SDK sign-in starts; the user only sees a toast.
		if (!BMHTTP.isOnline(this)) {
			BMToast.show(this, R.string.error_no_network);
			return;
		}
		switch (loginType) {
			case LoginModel.LOGIN_TYPE_FB:
				Session session = Session.getActiveSession();
				// An already open Facebook session is reused with no sign-in screen, and its token
				// goes straight to the backend.
				if (session != null && session.isOpened()) {
					requestUserLogin(loginType, session.getAccessToken(), null);
				} else {
					m_fbLoginPending = true;
					Session.openActiveSession(this, true, BMSettings.FB_READ_PERMISSIONS, m_fbCallback);
				}
				break;
			case LoginModel.LOGIN_TYPE_VK:
				// VK's result comes through VKLoginListener, not through a callback passed here.
				m_vkLoginPending = true;
				VKSdk.authorize(BMSettings.VK_PERMISSIONS);
				break;
			case LoginModel.LOGIN_TYPE_TW:
				m_twitterClient.authorize(this, new Callback<TwitterSession>() {
					@Override
					public void success(Result<TwitterSession> result) {
						// Twitter's numeric user id is turned into text and sent as social_id.
						requestUserLogin(LoginModel.LOGIN_TYPE_TW, result.data.getAuthToken().token, String.valueOf(result.data.getUserId()));
					}

					@Override
					public void failure(TwitterException exception) {
						BMToast.show(DrawerActivity.this, R.string.error_auth_cancel);
					}
				});
				break;
			case LoginModel.LOGIN_TYPE_MM:
				final MyMailClient client = MyMailClient.getInstance(this);
				// The callback is set on the shared client before auth starts, and on success it
				// reads the token and the id back from that client.
				client.setCallBack(new MyMailClient.Callback() {
					@Override
					public void onSuccess() {
						requestUserLogin(LoginModel.LOGIN_TYPE_MM, client.m_access_token, client.getId());
					}

					@Override
					public void onFailure() {
						BMToast.show(DrawerActivity.this, R.string.error_auth_cancel);
					}
				});
				client.auth(this, BMSettings.MM_APP_ID, BMSettings.MYMAIL_KEY);
				break;
		}
	}

	private void requestUserLogin(int loginType, String token, String socialId) {
		RequestParams params = new RequestParams();
		// loginType indexes SOCIAL_CODES directly, so only the four login types are valid here.
		params.put("social", SOCIAL_CODES[loginType]);
		params.put("token", token);
		// Facebook passes null and sends no id; the other three send the network's user id.
		if (socialId != null)
			params.put("social_id", socialId);
		BMHTTP.getJSON(this, "UserLogin", params, new UserLoginResponser(this, loginType, token, socialId));
	}

	private class FacebookLoginCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// A state change with the flag clear is ignored; a failed opening clears the flag and
			// shows a toast without any backend request.
			if (m_fbLoginPending && state.isOpened()) {
				m_fbLoginPending = false;
				requestUserLogin(LoginModel.LOGIN_TYPE_FB, session.getAccessToken(), null);
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				m_fbLoginPending = false;
				BMToast.show(DrawerActivity.this, R.string.error_fb_login_error);
			}
		}
	}

	private class VKLoginListener implements BMVKSDKListener.BMVKSDKNotifier {
		/**
		 * Captcha and expired-token events leave a pending login waiting.
		 */
		@Override public void onCaptchaError(VKError captchaError) {}

		@Override public void onTokenExpired(VKAccessToken expiredToken) {}

		@Override public void onAccessDenied(VKError authorizationError) {
			m_vkLoginPending = false;
			BMToast.show(DrawerActivity.this, R.string.error_auth_cancel);
		}

		@Override public void onReceiveNewToken(VKAccessToken newToken) {
			// A fresh token is handled like an accepted one, so both end in the same backend
			// login.
			onAcceptUserToken(newToken);
		}

		@Override public void onAcceptUserToken(VKAccessToken token) {
			if (m_vkLoginPending) {
				m_vkLoginPending = false;
				requestUserLogin(LoginModel.LOGIN_TYPE_VK, token.accessToken, token.userId);
			}
		}
	}

	/**
	 * Expects {"result":{"data":{"response_status":1,"h":...,profile fields}}}. Stores the login
	 * and the profile, then refreshes the drawer header and the section shown.
	 */
	private class UserLoginResponser extends JsonHttpResponseHandler {
		private Context m_context;
		private int m_loginType;
		private String m_token;
		private String m_socialId;

		UserLoginResponser(Context context, int loginType, String token, String socialId) {
			m_context = context;
			m_loginType = loginType;
			m_token = token;
			m_socialId = socialId;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				JSONObject j_data = response.getJSONObject("result").getJSONObject("data");
				// Any other response_status counts as a failed login, as does a missing field,
				// which lands in the JSONException branch.
				if (j_data.getInt("response_status") == 1) {
					LoginModel l = new LoginModel();
					l.m_isLoginned = true;
					l.m_loginType = m_loginType;
					// Only the Facebook, VK and Twitter tokens are stored; for VK the user id
					// arrives as text and is kept as a number.
					if (m_loginType == LoginModel.LOGIN_TYPE_FB)
						l.m_fbToken = m_token;
					else if (m_loginType == LoginModel.LOGIN_TYPE_VK) {
						l.m_vkToken = m_token;
						l.m_vkId = Long.parseLong(m_socialId);
					} else if (m_loginType == LoginModel.LOGIN_TYPE_TW)
						l.m_twToken = m_token;
					// The backend's hash h is kept with the login; the answer and share requests
					// carry it as "h".
					l.m_bmHash = j_data.getString("h");
					BMPreferences.setLogin(m_context, l.serialize());

					ProfileModel m = new ProfileModel();
					m.parseProfile(j_data);
					ProfileModel.save(m_context, m);
					Experience.getInstance(m_context).setUserHasBeenLoginned();

					// Redraws the drawer and menu, rebuilds the shown section so it renders for
					// the logged-in user, and checks the phone notice, which onResume checked
					// while still logged out.
					refreshLoginViews();
					selectItem(m_section);
					showPopupNoticeIfDue();
				} else {
					BMToast.show(m_context, R.string.error_login);
				}
			} catch (JSONException e) {
				BMToast.show(m_context, R.string.error_login);
			}
		}

		/**
		 * The three overloads cover a JSON object body, a JSON array body and a non-JSON body;
		 * each gives the same toast.
		 */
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
			BMToast.show(m_context, R.string.error_login);
		}
	}

	// LOGOUT /////////////////////////////////////////////////////////
	/**
	 * Forgets the stored login and profile. The fragments redraw their own panels after it.
	 */
	public void logout() {
		// Only the stored login and profile are overwritten; the SDK sessions stay, so a later
		// Facebook login with a still open session skips the sign-in screen.
		BMPreferences.setLogin(this, "");
		BMPreferences.setProfile(this, "");
		refreshLoginViews();
	}

	@Override
	public void onProfileFragment_LogOut() {
		logout();
	}

	private void refreshLoginViews() {
		// Redraws the drawer's items and rebuilds the options menu to match the new login state.
		m_drawerAdapter.notifyDataSetChanged();
		supportInvalidateOptionsMenu();
	}

	// SHARING ////////////////////////////////////////////////////////
	@Override
	public void doSocialShare(int shareType, ShareInfoModel info) {
		// The share itself runs in ShareActivity, which gets the type under "type" and the
		// serialized ShareInfoModel under "info".
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("type", shareType);
		i.putExtra("info", info.serialize());
		startActivity(i);
	}

	@Override
	public void onSocialShare(int network, TeamModel team) {
		ShareInfoModel i = new ShareInfoModel();
		i.mTitle = getString(R.string.app_name);
		i.mSubTitle = getString(R.string.share_profile_subtitle);
		// The team name and the app link fill the share text; the same link is also the shared
		// URL.
		i.mText = getString(R.string.share_team_text, team.m_team_name, getString(R.string.app_link));
		i.mUrl = getString(R.string.app_link);
		i.mImage = team.m_team_image;
		doSocialShare(network, i);
	}

	@Override
	public void onProfileFragment_InviteFriends() {
		// Sends a plain-text invite through the system chooser, so any app that takes text can
		// carry it.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, getString(R.string.app_link)));
		startActivity(Intent.createChooser(i, getString(R.string.invite_chooser)));
	}

	// POPUP NOTICE ///////////////////////////////////////////////////
	/**
	 * Asks a logged-in user without a phone for one, at most once a day.
	 */
	private void showPopupNoticeIfDue() {
		if (!BMLoginHelper.isLoggined(this))
			return;
		ProfileModel m = ProfileModel.load(this);
		long now = System.currentTimeMillis();
		// The notice time is saved before the dialog shows, so a resume within the day skips it:
		// shown at t, a resume at t plus one hour gives 3,600,000 ms, not above 86,400,000, and
		// nothing shows.
		if ((m.m_userPhone == null || m.m_userPhone.isEmpty()) && now - m.m_td_notice > NOTICE_INTERVAL) {
			m.m_td_notice = now;
			ProfileModel.save(this, m);
			PopupNoticeDialogFragment dialog = new PopupNoticeDialogFragment();
			dialog.setNoticeText(R.string.popup_notice_phone);
			dialog.setCallback(this);
			// Uses the framework fragment manager, not the support one that holds the sections.
			dialog.show(getFragmentManager(), "PopupNoticeDialogFragment");
		}
	}

	/** The notice's buttons, also after the notice was made anew with this screen. */
	@Override
	public void onGoClick() {
		// Goes through selectItem, so the drawer is closed and m_section updated as for a drawer
		// pick.
		selectItem(DrawerAdapter.DRAWER_ITEM_PROFILE);
	}

	/**
	 * Cancel only dismisses; the notice time saved before showing already holds the next notice
	 * back a day.
	 */
	@Override
	public void onCancelClick() {
	}
}
