/*
 * Shares a ShareInfoModel to Facebook, VK, Twitter or MyMail and reports each finished post to the
 * subclass through an abstract on..PostDone hook, passing the caller's request code. Each share
 * method checks the network first. Facebook, VK and MyMail share at once when already logged in;
 * otherwise they start a login and park the content and code in a callback object with a pending
 * flag, so the login callback can resume the share. Twitter opens the tweet composer directly.
 * Lifecycle methods forward to the Facebook and VK helpers, and onActivityResult hands every
 * result to all four clients. A non-cancelable progress dialog covers the Facebook login and the
 * MyMail request, and is closed by callbacks or after a minute by a background task.
 */
package kz.tv7.boom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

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

/**
 * Subclasses call the public socialShare methods and receive completions through the four abstract
 * hooks, each with the code given to the share call.
 */
public abstract class AbstractDirectShareActivity extends ActionBarActivity {
	
	/**
	 * Key under which m_vk_sdkListener is registered with the shared BMVKSDKListener.
	 */
	private String TAG = "AbstractDirectShareActivity";
	
	private UiLifecycleHelper m_facebook_uiHelper;
	/**
	 * Set when a Facebook share waits for a session to open; the session callback shares only
	 * while it is true, and fb_DoShare clears it.
	 */
	private boolean           m_bFBPendingShareRequest = false;
	private FacebookSessionStatusCallback m_fbCallback = 
			new FacebookSessionStatusCallback();
	
	/**
	 * Set by socialShareVK; token callbacks share only while it is true, and it is cleared after a
	 * completed post or a denied login.
	 */
	private boolean m_bVKPendingShareRequest = false;
    private VKListener m_vk_sdkListener      = new VKListener();
	
    private TwitterAuthClient m_twitter_client;
	
    private MyMailClient      m_myMailClient;
    private MMLoginCallBack   m_MMCallback = new MMLoginCallBack();
    /**
     * Set by socialShareMM so that a successful MyMail login goes on to post; cleared in the post
     * handler's onFinish only while still logged in.
     */
    private boolean           m_bMMPendingShareRequest = false;
    /**
     * Request code of the tweet in flight, or -1 when none; matched in onActivityResult to report
     * the tweet.
     */
    private int				  m_TWPendingRequestCode = -1;
    
	private ProgressDialog    m_progressDialog = null;
	/**
	 * Start time of the current dialog, used as a generation stamp so an older timeout task cannot
	 * close a newer dialog.
	 */
	private long              m_progressDialogStarted = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FACEBOOK
        m_facebook_uiHelper = new UiLifecycleHelper(this, null);
        m_facebook_uiHelper.onCreate(savedInstanceState);

        // VKONTAKTE
        VKUIHelper.onCreate(this);
        BMVKSDKListener vk_listener = BMVKSDKListener.getInstance();
        // Registers the VK listener under TAG; its token and error callbacks resume or abandon a
        // pending VK share.
        vk_listener.addListener(TAG, m_vk_sdkListener);

        // TWITTER
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        // Fabric is set up with the Twitter kit and then the tweet composer; m_twitter_client
        // receives results in onActivityResult.
        Fabric.with(this, new Twitter(authConfig));
        Fabric.with(this, new TweetComposer());
        m_twitter_client = new TwitterAuthClient();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// FACEBOOK
        m_facebook_uiHelper.onResume();
        
        // VONTAKTE
        VKUIHelper.onResume(this);

        // MYMAIL
        m_myMailClient = MyMailClient.getInstance(this);
        // Fetched on every resume and given the login callback, so MyMail login results reach
        // m_MMCallback.
        m_myMailClient.setCallBack(m_MMCallback);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// FACEBOOK
        m_facebook_uiHelper.onPause();
    }
	
	@Override
    protected void onStop() {
		super.onStop();
		
		// FACEBOOK
        m_facebook_uiHelper.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

        // FACEBOOK
    	m_facebook_uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // FACEBOOK
        m_facebook_uiHelper.onDestroy();

        // VKONTAKTE
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all clients in turn, and each client is handed the same request
        // code.
        super.onActivityResult(requestCode, resultCode, data);

    	// FACEBOOK
        BoomFacebookDialogCallback fb_callback = new BoomFacebookDialogCallback();
        // A fresh callback carries the request code so a completed native share dialog reports the
        // code given to fb_DoShare.
        fb_callback.request_code = requestCode;
        m_facebook_uiHelper.onActivityResult(requestCode, resultCode, data, fb_callback);

        // VONTAKTE
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);

        // TWITTER
        m_twitter_client.onActivityResult(requestCode, resultCode, data);

        // MYMAIL
        if (m_myMailClient == null) {
        	// Android can deliver a result before onResume, for example after the activity was
        	// recreated, so the client may still be unset here.
        	m_myMailClient = MyMailClient.getInstance(this);
    		m_myMailClient.setCallBack(m_MMCallback);
        }
        m_myMailClient.onActivityResult(requestCode, resultCode, data);

        // TWITTER
        if (m_TWPendingRequestCode == requestCode) {
            m_TWPendingRequestCode = -1;
            onTWPostDone(requestCode);
        }
    }

    // SHARE //////////////////////////////////////////////////
    public void socialShareFB(ShareInfoModel i, int code) {
    	// Content and code are stored before the branch, so the login path can share them once the
    	// session opens.
    	if (BMHTTP.isOnline(this)) {
    		m_fbCallback.i = i;
    		m_fbCallback.code = code;
    		m_bFBPendingShareRequest = true;

    		Session session = Session.getActiveSession();
            if (session == null || !session.isOpened()) {
            	fb_goToLogin(i, code);
            } else {
                fb_DoShare(i, code);
            }
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}
    }
    
    private void publishFeedDialog(ShareInfoModel i, int code) {
        // The feed dialog maps fields differently from the share dialog: title goes to name and
        // subtitle to caption, while the share dialog uses mUrlName as name and mTitle as caption.
        Bundle params = new Bundle();
        params.putString("name",    i.mTitle);
        params.putString("caption", i.mSubTitle);
        params.putString("description", i.mText);
        params.putString("link",    i.mUrl);

        OnWebDialogFBCompleteListener listener = new OnWebDialogFBCompleteListener();
        // The code given here is reported to onFBPostDone only when the dialog returns a post_id.
        listener.request_code_fb = code;

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
            .setOnCompleteListener(listener)
            .build();
        
        feedDialog.show();
    }
    
    public void socialShareVK(ShareInfoModel i, int code) {

    	if (BMHTTP.isOnline(this)) {
    		m_vk_sdkListener.i = i;
    		m_vk_sdkListener.code = code;

    		m_bVKPendingShareRequest = true;

    		// A missing token, or one with a null or empty userId, counts as logged out and starts
    		// authorization instead.
    		if (VKSdk.getAccessToken() == null ||
    			VKSdk.getAccessToken().userId == null ||
    			VKSdk.getAccessToken().userId.isEmpty()) {

    			vk_goToVKLogin();
    		} else {
    			vk_DoShare(i, code);
    		}
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}
    }

    private void vk_goToVKLogin() {
		// The result arrives through VKListener's token callbacks, which share when
		// m_bVKPendingShareRequest is still set.
		VKSdk.authorize(BMSettings.VK_PERMISSIONS, true, false);
    }
    
    private void vk_DoShare(ShareInfoModel i, int code) {
        // A fresh listener per dialog carries the code to onVKPostDone.
        BoomVKDialogCallback vkc = new BoomVKDialogCallback();
        vkc.code = code;

        new VKShareDialog()
				.setText(i.mText)
				.setAttachmentLink(i.mUrlName, i.mUrl)
				.setShareDialogListener(vkc)
				.show(getSupportFragmentManager(),
					  getString(R.string.social_network_name_vk));
    }

    public void socialShareTW(ShareInfoModel i, int code) {
    	if (BMHTTP.isOnline(this)) {
            try {
                // Set before the composer starts so onActivityResult can recognize this code.
                m_TWPendingRequestCode = code;
                Intent intent;
                String len_test = i.mText + i.mUrl;

                // When text plus URL exceed 140 characters, the URL is dropped and the text is cut
                // to 140 characters. Example: a 100-char text with a 50-char URL totals 150, so
                // only the 100-char text is sent; a 200-char text sends its first 140 characters.
                if (len_test.length() > 140) {
                    String result;
                    if (i.mText.length() > 140) {
                        result = i.mText.substring(0, 140);
                    } else {
                        result = i.mText;
                    }
                    intent = new TweetComposer.Builder(this)
                            .text(result)
                            .createIntent();
                    startActivityForResult(intent, code);
                } else {
                    // Only here is the URL parsed, so a malformed URL reaches the catch below only
                    // on this branch.
                    intent = new TweetComposer.Builder(this)
                            .text(i.mText)
                            .url(new URL(i.mUrl))
                            .createIntent();

                    startActivityForResult(intent, code);
                }
            } catch (MalformedURLException e) {
                // nothing is shared, and no result comes back for this code
                m_TWPendingRequestCode = -1;
                BMToast.show(this, R.string.text_share_failed);
            }
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}
    }

    public void socialShareMM(ShareInfoModel i, int code) {
    	if (BMHTTP.isOnline(this)) {
    		m_MMCallback.i = i;
    		m_MMCallback.code = code;

    		m_bMMPendingShareRequest = true;
    		// m_myMailClient is the one fetched in onResume.
    		if (m_myMailClient.isLoginned()) {
                mm_DoShare(i, code);
    		} else {
    			mm_goToLogin();
    		}
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}
    }
    
    // PROGRESS DIALOG ////////////////////////////////////////////////
    private void startProgressDialog(int res_title, int res_text) {
    	// Replaces the field without closing a previously shown dialog.
    	m_progressDialog = ProgressDialog.show(
    			this, 
    			getString(res_title), 
    			getString(res_text));
    	
    	// Not cancelable, so only dismissProgressDialog closes it, called by a callback or by the
    	// timeout task.
    	m_progressDialog.setCancelable(false);
    	m_progressDialogStarted = System.currentTimeMillis();
    	
    	CancelProgressDialogTask t = new CancelProgressDialogTask();
    	t.m_startTime = m_progressDialogStarted;
    	// on the pool: a serial run would wait for the tasks of earlier dialogs, and hold up every other task
    	t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void dismissProgressDialog() {
    	// The field is cleared only when a showing dialog is dismissed; calling this with no
    	// dialog does nothing.
    	if ((m_progressDialog != null) &&
			(m_progressDialog.isShowing())) {

	    		m_progressDialog.dismiss();
	    		m_progressDialog = null;
		}
    }
    
    // MYMAIL /////////////////////////////////////////////////////////
    private void mm_goToLogin() {
    	 
    	if (BMHTTP.isOnline(this)) {
            // The outcome arrives in MMLoginCallBack, which posts when m_bMMPendingShareRequest is
            // set.
            m_myMailClient.auth(this,
            		"YOUR_MYMAIL_APP_ID",
            		"YOUR_MYMAIL_PRIVATE_KEY");
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}

    }

    private void mm_DoShare(ShareInfoModel i, int code) {
		if (BMHTTP.isOnline(this)) {
		    // Do the post
			m_mmPostRequestListener.code = code;
			m_mmPostRequestListener.i = i;
	        // The signature is computed from the same text, title, link and image values sent
	        // below.
	        String sig = m_myMailClient.make_request_stream_post_url1_no_params(
	        		i.mText,
	        		i.mTitle,
	        		i.mUrlName,
	        		i.mUrl,
	        		i.mImage);
	 
	        RequestParams params = new RequestParams();
	        params.put("method", "stream.post");
	        params.put("app_id", m_myMailClient.m_client_id);
	        params.put("session_key", m_myMailClient.m_access_token);
	        params.put("text", i.mText);
	        params.put("title", i.mTitle);
	        // Link text, link and image are sent only when non-null.
	        if (i.mUrlName != null) {
		        params.put("link1_text", i.mUrlName );
	        }
	        if (i.mUrl != null) {
		        params.put("link1_href", i.mUrl );
	        }
	        if (i.mImage != null) {
		        params.put("img_url", i.mImage );
	        }
	        params.put("sig", sig);
	 
	        // The endpoint comes from the boom.mymail.url system property, with a built-in
	        // default.
	        BMHTTP.getAbsoluteJSONNoParams(
	        		this, 
	        		System.getProperty("boom.mymail.url", "http://www.appsmail.ru/platform/api"), 
	        		params, 
	        		m_mmPostRequestListener);
		} else {
			BMToast.show(this, R.string.error_no_network);
		}
    }

    private void mm_showPublishResult(boolean success, int code) {
        // Shows a success or failure toast; only success reports to onMMPostDone.
        BMToast.show(this, (success) ? 
        		getString(R.string.text_share_success) :
        		getString(R.string.text_share_failed));

        if (success == true) {
    		onMMPostDone(code);
        }
    }
    
    // FACEBOOK ///////////////////////////////////////////////////////
    private void fb_DoShare(ShareInfoModel i, int code) {
    	// the pending share is done now: a later change of the session shares nothing again
    	m_bFBPendingShareRequest = false;
    	if (BMHTTP.isOnline(this)) {
	    	// The native share dialog is used when it can be presented; otherwise the web feed
	    	// dialog is used.
	    	if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
	                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	            // Publish the post using the Share Dialog
	            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	                    .setLink(i.mUrl)
	                    .setName(i.mUrlName)
	                    .setCaption(i.mTitle)
	                    .setDescription(i.mText)
	                    .setRequestCode(code)
	                    .build();
	            
	            // Tracking the pending call lets the helper match the returned result in
	            // onActivityResult to BoomFacebookDialogCallback.
	            m_facebook_uiHelper.trackPendingDialogCall(shareDialog.present());
	        } else {
	            // Fallback. For example, publish the post using the Feed Dialog
	            publishFeedDialog(i, code);
	        }
    	} else {
    		BMToast.show(this, R.string.error_no_network);
    	}
    }

    private void fb_goToLogin(ShareInfoModel i, int code) {
        Session session = Session.getActiveSession();
        // The dialog stays up until the session callback dismisses it, or until the one-minute
        // timeout.
        startProgressDialog(R.string.text_connecting, R.string.text_fb_connecting);
        
        m_fbCallback.i = i;
        m_fbCallback.code = code; 
        try {
        	// A session neither opened nor closed is opened as is; otherwise a new session is
        	// created and made active before opening.
        	if (!session.isOpened() && !session.isClosed()) {
        		Session.OpenRequest sor = new Session.OpenRequest(this).setCallback(m_fbCallback);
        		sor.setPermissions(BMSettings.FB_READ_PERMISSIONS);
        		session.openForPublish(sor);
        		
        	} else {    
        	      // Create a new session and save as current session
        	      Session session1 = new Session(this);
        	      Session.setActiveSession(session1);
            		Session.OpenRequest sor = new Session.OpenRequest(this).setCallback(m_fbCallback);
            		sor.setPermissions(BMSettings.FB_READ_PERMISSIONS);
            	    session1.openForPublish(sor);
        	}
        } catch (Exception e) {
    		// Any exception abandons the pending share and shows a login error.
    		m_bFBPendingShareRequest = false;
    		BMToast.show(this, R.string.error_fb_login_error);
        }
    }

    
    // VIRTUAL METHODS ////////////////////////////////////////////////
    public abstract void onFBPostDone(int code);
    /**
     * Called when onActivityResult sees the pending tweet code, whatever resultCode says.
     */
    public abstract void onTWPostDone(int code);
    public abstract void onMMPostDone(int code);
    public abstract void onVKPostDone(int code);

	// FACEBOOK SDK CALLBACKS /////////////////////////////////////////
    private class FacebookSessionStatusCallback implements Session.StatusCallback {
    	/**
    	 * Content and code saved by socialShareFB and fb_goToLogin, shared when the session
    	 * reaches an opened state.
    	 */
    	public int code;
    	public ShareInfoModel i;
    	
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Both OPENED and OPENED_TOKEN_UPDATED resume the share, and only while the pending
            // flag is set; fb_DoShare clears it, so the second state change does not post again.
            if (state == SessionState.OPENED) {
                if (m_bFBPendingShareRequest) {  
                	dismissProgressDialog();
                	fb_DoShare(i, code);
                }
            } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
        	      // Create a new session and save as current session
        	      Session session1 = new Session(AbstractDirectShareActivity.this);
        	      Session.setActiveSession(session1);
            	
            	dismissProgressDialog();
        		m_bFBPendingShareRequest = false;
            } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                if (m_bFBPendingShareRequest) {  
                	dismissProgressDialog();
                	fb_DoShare(i, code);
                }
            }
        }
    }
    
    private class OnWebDialogFBCompleteListener implements WebDialog.OnCompleteListener {
    	public int request_code_fb = 0;
        @Override
        public void onComplete(Bundle values, FacebookException error) {
            if (error == null) {
                // The story was posted
                final String postId = values.getString("post_id");
                // A completed dialog with no post_id reports nothing.
                if (postId != null) {
                	onFBPostDone(request_code_fb);
                }
            } else if (error instanceof FacebookOperationCanceledException) {
                // User clicked the "x" button
            } else {
                // Generic, ex: network error
            	BMToast.show(AbstractDirectShareActivity.this, R.string.error_network);
            }
        }
    }

    public class BoomFacebookDialogCallback implements FacebookDialog.Callback {
    	public int request_code = 0;
    	
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            // onFBPostDone is called only when this flag is true and the completion gesture is
            // "post"; any other outcome is ignored.
            boolean didCancel = FacebookDialog.getNativeDialogDidComplete(data);
            if (didCancel) {
                String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                if (completionGesture != null && completionGesture.equals("post")) {
                	onFBPostDone(request_code);
                }
            }
        }

        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        }
    }
    
    // VKONTAKTE SDK CALLBACKS ////////////////////////////////////////
    private class VKListener implements BMVKSDKListener.BMVKSDKNotifier {
    	/**
    	 * Content and code set by socialShareVK, shared once a token arrives.
    	 */
    	public int code;
    	public ShareInfoModel i;

		@Override
		public void onCaptchaError(VKError captchaError) {
			// The captcha dialog takes over, so the progress dialog is closed.
			new VKCaptchaDialog(captchaError).show();
			dismissProgressDialog();
		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			// Re-authorizes; the new token arrives in onReceiveNewToken, which resumes any pending
			// share.
			VKSdk.authorize(BMSettings.VK_PERMISSIONS);
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
    		BMToast.show(AbstractDirectShareActivity.this, R.string.error_auth_cancel);
    		dismissProgressDialog();
    		// the share is given up, so a later login posts nothing
    		m_bVKPendingShareRequest = false;
		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
            // Both the new-token and accepted-token paths share while the pending flag is set; the
            // flag stays set until the post completes or access is denied.
            if (m_bVKPendingShareRequest) {  
            	dismissProgressDialog();
            	vk_DoShare(i, code);
            }
		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {
            if (m_bVKPendingShareRequest) {  
            	dismissProgressDialog();
            	vk_DoShare(i, code);
            }
		}
    }
    
    public class BoomVKDialogCallback implements VKShareDialog.VKShareDialogListener {
    	public int code = -1;
        @Override
        public void onVkShareComplete(int postId) {
        	// Clearing the flag stops later token events from opening the share dialog again.
        	m_bVKPendingShareRequest = false;
        	onVKPostDone(code);
        }

        @Override
        public void onVkShareCancel() {
            // user canceled sharing
        }
      }
    
    // CANCEL PROGRESS DIALOG TASK ////////////////////////////////////
    // Dismisses the progress dialog after a minute unless a newer one was started meanwhile
    private class CancelProgressDialogTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Stamp of the dialog this task may close.
    	 */
    	public long m_startTime = 0;
    	
    	@Override
    	protected Void doInBackground(Void... param) {
			try {
				// Sleeps one minute on a pool thread; an interruption just ends the wait early.
				Thread.sleep(60000);
			} catch (Exception e) {}
    		return null;
    	}
    
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// Example: a dialog started at 1000 and another at 5000 leave the field at 5000, so
    		// the first task finds 5000 ≠ 1000 and leaves the newer dialog open.
    		if (m_progressDialogStarted == m_startTime) {
    			dismissProgressDialog();
    		}
    	}
    }
    
    // MY MAIL SDK CALLBACKS //////////////////////////////////////////
    private class MMLoginCallBack implements MyMailClient.Callback {

        /**
         * Content and code set by socialShareMM, posted after a successful login.
         */
        public int code;
        public ShareInfoModel i;

		@Override
		public void onSuccess() {
            // Posts only when a share is pending.
            if (m_bMMPendingShareRequest) {  
            	dismissProgressDialog();
            	mm_DoShare(i, code);
            }
		}

		@Override
		public void onFailure() {
    		// The pending flag is not cleared here.
    		BMToast.show(AbstractDirectShareActivity.this, R.string.error_auth_cancel);
    		dismissProgressDialog();
		}
    }
    
    // REST ------------------------------------------------------------
    // MY MAIL SDK CALLBACKs -------------------------------------------
    
    MMPostRequestResponser m_mmPostRequestListener = 
    		new MMPostRequestResponser(this);
    
    /**
     * Handles the MyMail post: a dialog around the request, a success toast and hook on success,
     * and a logout followed by a new share attempt on failure.
     */
    private class MMPostRequestResponser extends JsonHttpResponseHandler {
    	
    	public int code;
    	public ShareInfoModel i;
    	
    	private Context m_context;
    	
    	MMPostRequestResponser(Context context) {
    		super();
    		// The context is kept to fetch the MyMail client in doOnFailure.
    		m_context = context;
    	}
    	
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        	// Any successful response, whether object or array, counts as posted; the body is not
        	// checked.
        	mm_showPublishResult(true, code);
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            mm_showPublishResult(true, code);
        }
 
        @Override
        public void onStart() {
            // Shows the progress dialog when the request starts; onFinish closes it.
            startProgressDialog(R.string.text_connecting, R.string.text_mm_connecting);
        }
 
        @Override
        public void onFinish() {
            dismissProgressDialog();
            // a failed post logs out and asks for a new login, whose success posts again: its flag stays
            if (m_myMailClient.isLoginned())
                m_bMMPendingShareRequest = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	// All three failure forms go through the same recovery.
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
        	// Reports failure, logs out, then calls socialShareMM again. With the client logged
        	// out, that call starts a login instead of posting, and a successful login posts the
        	// same content again.
        	mm_showPublishResult(false, code);
        	MyMailClient myMailClient = MyMailClient.getInstance(m_context);
           	myMailClient.logout();
    		socialShareMM(i, code);
        }
    }
}
