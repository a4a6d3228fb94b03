/*
 * Posts a ShareInfoModel to Facebook, VK, Twitter or the My.Mail service, logging in first where
 * needed. The FB, VK and MM entry points check the network, store the share in that network's
 * callback object and set a pending flag. With no usable login they start the provider's login;
 * the login callback then sees the flag and calls the matching DoShare method. Each DoShare method
 * shows the shared progress dialog, posts, and then clears the flag, dismisses the dialog and
 * toasts the result. The lifecycle overrides forward to the SDK helpers, which need these calls
 * for their logins to finish.
 */
package kz.tv7.boom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;

import kz.tv7.boom.back.BMSettings;
import kz.tv7.boom.back.BMToast;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.net.BMHTTP;
import kz.tv7.boom.socialhelpers.BMVKSDKListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.evdaro.mymailru_sdk.MyMailClient;

//======================================================================================================================
public class AbstractShareActivity extends ActionBarActivity {

	private String TAG = "AbstractShareActivity";

	private UiLifecycleHelper 	m_facebook_uiHelper;
	/**
	 * The FB, VK and MM flags are set by their socialShare method and cleared when the post ends
	 * or the login is given up. Login callbacks post only while their flag is set, so a login that
	 * finishes without a pending share posts nothing.
	 */
	private boolean				m_bFBPendingShareRequest = false;
	private boolean				m_bVKPendingShareRequest = false;
	private boolean				m_bTWPendingShareRequest = false;
	private boolean				m_bMMPendingShareRequest = false;
	/**
	 * One dialog is shared by all networks. Its start time serves as its identity:
	 * CancelProgressDialogTask compares this time with the one it was given, to tell whether its
	 * dialog is still the current one.
	 */
	private ProgressDialog	 	m_progressDialog = null;
	private long				m_progressDialogStarted = 0;
	/**
	 * Created at field init, before onCreate. This one instance goes to UiLifecycleHelper and to
	 * every OpenRequest, so the shareInfo stored on it is seen whichever path reports the session
	 * change.
	 */
	private FacebookSessionStatusCallback	m_fbCallback = new FacebookSessionStatusCallback();
	private VKListener						m_vk_sdkListener = new VKListener();
	private TwitterAuthClient               m_twitter_client;
	private MyMailClient					m_myMailClient;
	private MMLoginCallBack             	m_MMCallback = new MMLoginCallBack();

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper must exist before its onCreate, which gets the saved state so the Facebook
		// session can be restored.
		m_facebook_uiHelper = new UiLifecycleHelper(this, m_fbCallback);
		m_facebook_uiHelper.onCreate(savedInstanceState);

		VKUIHelper.onCreate(this);

		BMVKSDKListener	vk_listener = BMVKSDKListener.getInstance();
		// Registered under a fixed key; onDestroy removes it under the same key, so the two
		// strings must stay equal.
		vk_listener.addListener("AbstractShareActivity", m_vk_sdkListener);

		// The TweetComposer kit must be set up here before socialShareTW builds a composer.
		Fabric.with(this, new TweetComposer());

		m_twitter_client = new TwitterAuthClient();

		m_myMailClient = MyMailClient.getInstance(this);
		// Routes the result of every later auth call to m_MMCallback, which posts if an MM share
		// is pending.
		m_myMailClient.setCallBack(m_MMCallback);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onResume() {
		super.onResume();
		m_facebook_uiHelper.onResume();

		VKUIHelper.onResume(this);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onPause() {
		super.onPause();
		m_facebook_uiHelper.onPause();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onStop() {
		super.onStop();
		m_facebook_uiHelper.onStop();
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		m_facebook_uiHelper.onSaveInstanceState(bundle);
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onDestroy() {
		super.onDestroy();
		m_facebook_uiHelper.onDestroy();

		VKUIHelper.onDestroy(this);

		BMVKSDKListener	vk_listener = BMVKSDKListener.getInstance();
		vk_listener.removeListener("AbstractShareActivity");
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all four SDK clients, because any of them may have started the
		// login activity whose result arrives here.
		m_facebook_uiHelper.onActivityResult(requestCode, resultCode, data);

		VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

		m_twitter_client.onActivityResult(requestCode, resultCode, data);

		m_myMailClient.onActivityResult(requestCode, resultCode, data);
	}


	//==================================================================================================================
	private class FacebookSessionStatusCallback implements Session.StatusCallback {
		/**
		 * The share waiting for login; set by socialShareFB and fb_goToLogin before a session
		 * change can arrive.
		 */
		public ShareInfoModel		shareInfo;
		//--------------------------------------------------------------------------------------------------------------
		@Override
		public void call(Session session, SessionState sessionState, Exception e) {
			// Both OPENED (first login) and OPENED_TOKEN_UPDATED (after
			// requestNewPublishPermissions) lead to the post, but only while a share is pending.
			if (sessionState == SessionState.OPENED) {
				if (m_bFBPendingShareRequest) {
					dismissProgressDialog();
					fb_DoShare(shareInfo);
				}
			}
			else if (sessionState == SessionState.CLOSED_LOGIN_FAILED) {
				// After a failed login the active session is replaced by a new, unopened one. The
				// next fb_goToLogin then takes its first branch and opens it.
				Session my_session = new Session(AbstractShareActivity.this);
				Session.setActiveSession(my_session);

				dismissProgressDialog();
				m_bFBPendingShareRequest = false;
			}
			else if (sessionState == SessionState.OPENED_TOKEN_UPDATED) {
				if (m_bFBPendingShareRequest) {
					dismissProgressDialog();
					fb_DoShare(shareInfo);
				}
			}
		}
	}

	//==================================================================================================================
	private class VKListener implements BMVKSDKListener.BMVKSDKNotifier {
		public ShareInfoModel		shareInfo;

		@Override public void onCaptchaError(VKError captchaError) {
			// The pending flag stays set here, so a login that later succeeds still posts the
			// share.
			new VKCaptchaDialog(captchaError).show();

			dismissProgressDialog();
		}

		@Override public void onTokenExpired(VKAccessToken expiredToken) {
			// Re-authorizing sends the new token to onReceiveNewToken, which posts if a share is
			// pending.
			VKSdk.authorize(BMSettings.VK_PERMISSIONS);
		}

		@Override public void onAccessDenied(VKError authorizationError) {
			BMToast.show(AbstractShareActivity.this, R.string.error_auth_cancel);
			// the share is given up, so a later login posts nothing
			m_bVKPendingShareRequest = false;

			dismissProgressDialog();
		}

		/**
		 * A fresh token and an accepted token both complete a pending share the same way.
		 */
		@Override public void onReceiveNewToken(VKAccessToken newToken) {
			if (m_bVKPendingShareRequest) {
				dismissProgressDialog();
				vk_DoShare(shareInfo);
			}
		}

        @Override public void onAcceptUserToken(VKAccessToken token) {
            if (m_bVKPendingShareRequest) {
                dismissProgressDialog();
                vk_DoShare(shareInfo);
            }
        }
	}

	//==================================================================================================================
	private class MMPostRequestResponser extends JsonHttpResponseHandler {
		private Context         m_context;

		MMPostRequestResponser(Context context) {
			m_context = context;
		}

		//--------------------------------------------------------------------------------------------------
		@Override public void onStart() { // called before request is started
			// mm_DoShare shows no dialog of its own, so this dialog covers the whole MM request.
			startProgressDialog(R.string.text_connecting, R.string.text_mm_connecting);
		}
		//------------------------------------------------------------------------------------------------
		@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Any parsed JSON body, object or array, counts as a successful post.
			mm_showPublishResult(true);
		}
		//--------------------------------------------------------------------------------------------------
		@Override public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			mm_showPublishResult(true);
		}
		//--------------------------------------------------------------------------------------------------
		@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Every failure overload, whatever form the error body takes, ends in the same failure
			// toast.
			doOnFailure();
		}
		//--------------------------------------------------------------------------------------------------
		@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			doOnFailure();
		}
		//--------------------------------------------------------------------------------------------------
		@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			doOnFailure();
		}
		//--------------------------------------------------------------------------------------------------
		@Override public void onFinish() { // called after finished.
			// The HTTP library calls onFinish after success or failure, so the dialog is closed
			// and the flag cleared once per request.
			dismissProgressDialog();

			m_bMMPendingShareRequest = false;
		}
		//--------------------------------------------------------------------------------------------------
		private void doOnFailure() {
			mm_showPublishResult(false);
		}
		//--------------------------------------------------------------------------------------------------
	}

	//==================================================================================================================
	private class MMLoginCallBack implements MyMailClient.Callback {
		public ShareInfoModel        shareInfo;
		//---------------------------------------------------------------------------------------------------
		@Override
		public void onSuccess() {
			// Posts only if the login was started by socialShareMM; mm_DoShare reads shareInfo
			// stored there.
			if (m_bMMPendingShareRequest) {
				dismissProgressDialog();
				mm_DoShare(shareInfo);
			}
		}
		//---------------------------------------------------------------------------------------------------
		@Override
		public void onFailure() {
			BMToast.show(AbstractShareActivity.this, R.string.error_auth_cancel);
			dismissProgressDialog();
		}
		//---------------------------------------------------------------------------------------------------
	}

	//------------------------------------------------------------------------------------------------------------------
	public void socialShareFB(ShareInfoModel shareInfo) {
		// Offline, nothing is stored and no flag is set; only a toast is shown.
		if (BMHTTP.isOnline(this)) {
			m_fbCallback.shareInfo = shareInfo;
			m_bFBPendingShareRequest = true;

			Session session = Session.getActiveSession();
			// With no session or a closed one, login comes first, and m_fbCallback posts once the
			// session opens.
			if (session == null || !session.isOpened()) {
				fb_goToLogin(shareInfo);
			}
			else {
				if (fb_hasPublishPermission()) {
					fb_DoShare(shareInfo);
				}
				else { // go for request
					// The session is open but lacks publish rights. The grant reaches m_fbCallback
					// as OPENED_TOKEN_UPDATED, and because the flag is set it then posts.
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, BMSettings.FB_PUBLISH_PERMISSIONS));
				}
			}
		}
		else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public void socialShareVK(ShareInfoModel shareInfo) {
		if (BMHTTP.isOnline(this)) {
			m_vk_sdkListener.shareInfo = shareInfo;
			m_bVKPendingShareRequest = true;

			// vk_DoShare uses userId as the wall owner, so a token without a userId is treated
			// like no token and sends the user to login.
			if (VKSdk.getAccessToken() == null || VKSdk.getAccessToken().userId == null || VKSdk.getAccessToken().userId.isEmpty()) {
				vk_goToVKLogin();
			}
			else {
				vk_DoShare(shareInfo);
			}
		}
		else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//------------------------------------------------------------------------------------------------------------------

	public void socialShareTW(ShareInfoModel shareInfo) {
		if (BMHTTP.isOnline(this)) {
			try {
				// No login step or pending flag is used here: the composer is shown straight away
				// with the share's text and URL.
				TweetComposer.Builder builder = new TweetComposer.Builder(this)
						.text(shareInfo.mText)
						.url(new URL(shareInfo.mUrl));
				builder.show();
			} catch (MalformedURLException e) {
			}
		}
		else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	public void socialShareMM(ShareInfoModel shareInfo) {
		if (BMHTTP.isOnline(this)) {
			m_MMCallback.shareInfo = shareInfo;
			m_bMMPendingShareRequest = true;

			// Already logged in means an immediate post; otherwise the login result reaches
			// MMLoginCallBack.onSuccess, which posts.
			if (m_myMailClient.isLoginned()) {
				mm_DoShare(shareInfo);
			} else {
				mm_goToLogin();
			}
		} else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void startProgressDialog(int res_title, int res_text) {
		m_progressDialog = ProgressDialog.show(this,
				getString(res_title),
				getString(res_text));
		// The user cannot close the dialog; only dismissProgressDialog or the timeout task ends
		// it.
		m_progressDialog.setCancelable(false);
		// Example: dialog A starts at 1000 ms and its task keeps 1000. Dialog B starts at 5000 ms
		// and overwrites this field. When A's task wakes, 1000 != 5000, so B stays up.
		m_progressDialogStarted = System.currentTimeMillis();

		CancelProgressDialogTask cancel_dialog = new CancelProgressDialogTask();
		cancel_dialog.m_startTime = m_progressDialogStarted;
		// on the pool: a serial run would wait for the tasks of earlier dialogs, and hold up every other task
		cancel_dialog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//------------------------------------------------------------------------------------------------------------------
	private void dismissProgressDialog() {
		// Can run more than once for the same dialog; after the first call the field is null and
		// later calls do nothing.
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void fb_DoShare(ShareInfoModel shareInfo) {
		try {
			// Checked again because login callbacks also reach this method, possibly before
			// publish rights were granted.
			if (fb_hasPublishPermission()) {
				startProgressDialog(R.string.text_posting, R.string.text_fb_text_posting);

				final Session session = Session.getActiveSession();

				// Graph API feed post: the app name as name, the share text as message and the
				// share URL as link.
				Bundle postParams = new Bundle();
				postParams.putString("name", getString(R.string.app_name));
				postParams.putString("message", shareInfo.mText);
				postParams.putString("link", shareInfo.mUrl);

				final String message = getString(R.string.app_name) + ". " + shareInfo.mText;

				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						// Runs when the Graph request completes, with success or error; the flag
						// is cleared either way so later logins do not post again.
						dismissProgressDialog();
						m_bFBPendingShareRequest = false;
						fb_showPublishResult(message, response.getGraphObject(), response.getError());
					}
				};

				// POSTs to the feed of the user that owns the active session.
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
				request.executeAsync();
			}
			else {
				Session session = Session.getActiveSession();
				// The flag stays set, so when the permission grant updates the token, m_fbCallback
				// calls this method again.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, BMSettings.FB_PUBLISH_PERMISSIONS));
			}
		}
		catch (Exception e) {
			// Any exception while posting gives up the share: the flag is cleared and a failure
			// toast is shown.
			m_bFBPendingShareRequest = false;
			Toast.makeText(this, getString(R.string.text_share_failed), Toast.LENGTH_SHORT).show();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void vk_DoShare(ShareInfoModel shareInfo) {
		startProgressDialog(R.string.text_posting, R.string.text_vk_text_posting);

		// owner_id is the logged-in user's id, so the post goes to their own wall with the share
		// URL as its attachment.
		VKRequest post = VKApi.wall().post(VKParameters.from("owner_id",
				VKSdk.getAccessToken().userId,
				"message",
				shareInfo.mText,
				"attachments",
				shareInfo.mUrl));
		// Lets the VK SDK retry the request up to 5 times before onError is called.
		post.attempts = 5;
		post.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				dismissProgressDialog();
				m_bVKPendingShareRequest = false;
				vk_showPublishResult(true);
			}

			@Override
			public void onError(VKError error) {
				dismissProgressDialog();
				m_bVKPendingShareRequest = false;
				vk_showPublishResult(false);
			}

			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
			}
		});
	}

	//------------------------------------------------------------------------------------------------------------------
	private boolean fb_hasPublishPermission() {
		Session session = Session.getActiveSession();
		// False when there is no active session, so callers fall through to a login or a
		// permission request.
		return session != null && session.getPermissions().contains("publish_actions");
	}

	//------------------------------------------------------------------------------------------------------------------
	private void fb_showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		// Success is decided only by whether the response carries an error.
		if (error == null) {
			BMToast.show(this, getString(R.string.text_share_success));
		} else {
			BMToast.show(this, getString(R.string.text_share_failed));
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void vk_showPublishResult(boolean success) {
		BMToast.show(this, success ? getString(R.string.text_share_success) : getString(R.string.text_share_failed));
	}

	//------------------------------------------------------------------------------------------------------------------
	private void fb_goToLogin(ShareInfoModel shareInfo) {
		Session session = Session.getActiveSession();

		// The dialog stays up until m_fbCallback reports the session as opened or as a failed
		// login.
		startProgressDialog(R.string.text_connecting, R.string.text_fb_connecting);

		m_fbCallback.shareInfo = shareInfo;
		try {

			// A session that is neither opened nor closed has never been opened and can be reused;
			// any other state needs a new session.
			if (!session.isOpened() && !session.isClosed()) {
				Session.OpenRequest request = new Session.OpenRequest(this).setCallback(m_fbCallback);
				request.setPermissions(BMSettings.FB_READ_PERMISSIONS);
				session.openForPublish(request);
			} else {
				// clear existing session
				Session my_session = new Session(this);
				Session.setActiveSession(my_session);
				Session.OpenRequest request = new Session.OpenRequest(this).setCallback(m_fbCallback);
				request.setPermissions(BMSettings.FB_READ_PERMISSIONS);
				my_session.openForPublish(request);
			}
		}
		catch(Exception e) {
			// If opening throws, the share is given up so that no later session change posts it.
			m_bFBPendingShareRequest = false;
			Toast.makeText(this, getString(R.string.error_fb_login_error), Toast.LENGTH_SHORT).show();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void vk_goToVKLogin() {
		// The resulting token reaches VKListener through BMVKSDKListener; onReceiveNewToken or
		// onAcceptUserToken then posts.
		VKSdk.authorize(BMSettings.VK_PERMISSIONS, true, false);
	}


	//----------------------------------------------------------------------------------------------------------------------
	private void mm_goToLogin() {
		if (BMHTTP.isOnline(this)) {
			// The outcome comes back through onActivityResult to m_MMCallback.
			m_myMailClient.auth(this,
					BMSettings.MM_APP_ID,
					"YOUR_MM_PRIVATE_KEY");
		} else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//--------------------------------------------------------------------------------------------------
	private void mm_DoShare(ShareInfoModel shareInfo) {
		// The first argument joins subtitle and URL with a space, e.g. mSubTitle "News" and mUrl
		// "u" give "News u".
		String        request = m_myMailClient.make_request_stream_post_url1(
								shareInfo.mSubTitle + " " + shareInfo.mUrl,
								shareInfo.mText,
								shareInfo.mTitle,
								shareInfo.mUrlName,
								shareInfo.mUrl,
								shareInfo.mImage);
		if (BMHTTP.isOnline(this)) {
			// m_mmPostRequestListener shows the dialog on start and clears the flag on finish.
			BMHTTP.getGeneral(this, request, m_mmPostRequestListener);
		} else {
			BMToast.show(this, R.string.error_no_network);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void mm_showPublishResult(boolean success) {
		BMToast.show(this, success ? getString(R.string.text_share_success) : getString(R.string.text_share_failed));
	}

	//==================================================================================================================
	private class CancelProgressDialogTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A copy of m_progressDialogStarted taken when its dialog was shown.
		 */
		public long 	m_startTime = 0;
		@Override protected Void doInBackground(Void... param) {
			try {
				// Waits 60 s off the UI thread; if interrupted it just returns early, and
				// onPostExecute still runs.
				Thread.sleep(60000);
			}
			catch(Exception e) {
			}

			return null;
		}
		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread and closes the dialog only if no newer one has been started
			// since.
			if (m_progressDialogStarted == m_startTime) {
				dismissProgressDialog();
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//mm
	// instance of mm post request listener
	MMPostRequestResponser m_mmPostRequestListener = new MMPostRequestResponser(this);

	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	private Handler				m_shutDownProgressHandler = new Handler() {
		//-------------------------------------------------------------------------------------------------
		@Override public void handleMessage(Message msg) {
			dismissProgressDialog();

			// A what of 0 means success; any other value means failure.
			String text = (msg.what == 0) ? getString(R.string.text_share_success) : getString(R.string.text_share_failed);
			Toast.makeText(AbstractShareActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	};
}
