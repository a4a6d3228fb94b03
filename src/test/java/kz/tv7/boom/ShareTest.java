/*
 * Opens ShareActivity for each share type, built from a fixed ShareInfoModel serialized into the
 * "info" extra with the type number. Each test checks the network name shown and what the share
 * button does. Facebook runs three times: without a session, with a read-only session, and with
 * publish_actions. VK posts and toasts success, and Twitter starts its tweet intent on opening.
 * Mail.ru logs in through its OAuth page and posts, first succeeding and then, after
 * stub("down?on=1"), failing.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kz.tv7.boom.models.ShareInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.evdaro.mymailru_sdk.MyMailAuthActivity;

/**
 * The share screen for each network: its name, then Facebook's feed post or login, VK's wall
 * post, the tweet intent, and Mail.ru's login and signed stream.post.
 */
public class ShareTest extends AppTest {

	@Test
	public void facebookPostsWithThePublishPermissionAndOtherwiseAsksForIt() throws Exception {
		// With no open Facebook session, the share button starts the Facebook LoginActivity for
		// result.
		ActivityController<ShareActivity> screen = screen(1);
		ShareActivity share = screen.get();
		assertEquals("Facebook", ((TextView) share.findViewById(R.id.socialNetworkName)).getText().toString());
		share.findViewById(R.id.buttonShare).performClick();
		assertEquals("com.facebook.LoginActivity", shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Each case tears its screen down and forgets the session, so the next case starts only
		// with the session it opens.
		screen.pause().stop().destroy();
		forgetFacebookSession();

		// A session with only public_profile still leads to the login activity when sharing.
		openFacebookSession(Arrays.asList("public_profile"));
		screen = screen(1);
		share = screen.get();
		share.findViewById(R.id.buttonShare).performClick();
		assertEquals("com.facebook.LoginActivity", shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());
		screen.pause().stop().destroy();
		forgetFacebookSession();

		openFacebookSession(Arrays.asList("public_profile", "publish_actions"));
		screen = screen(1);
		share = screen.get();
		share.findViewById(R.id.buttonShare).performClick();
		String failed = share.getString(R.string.text_share_failed);
		// With publish_actions the share goes to the SDK, and the test expects it to end in the
		// failure toast.
		waitFor("the SDK's answer", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		screen.pause().stop().destroy();
	}

	@Test
	public void vkontakteAuthorizesThenPostsToTheWall() throws Exception {
		ShareActivity share = share(2);
		assertEquals("ВКонтакте", ((TextView) share.findViewById(R.id.socialNetworkName)).getText().toString());
		share.findViewById(R.id.buttonShare).performClick();
		// Idles so the wall post's result toast has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(share.getString(R.string.text_share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterStartsTheTweetIntentAtOnce() {
		// Twitter's screen starts the tweet intent on creation, with no button click.
		ShareActivity share = share(3);
		Uri tweet = shadowOf(share).getNextStartedActivity().getData();
		assertEquals("twitter.com", tweet.getHost());
		assertEquals("/intent/tweet", tweet.getPath());
		assertEquals("Я играю в BOOM!", tweet.getQueryParameter("text"));
		// The tweet's text and url come from the info's mText and mUrl.
		assertEquals("http://boom.example/app", tweet.getQueryParameter("url"));
	}

	@Test
	public void mailRuLogsInThenSendsTheSignedPostAndSaysHowItWent() throws Exception {
		ShareActivity share = share(4);
		assertEquals("Мой Мир", ((TextView) share.findViewById(R.id.socialNetworkName)).getText().toString());
		share.findViewById(R.id.buttonShare).performClick();
		// The share button starts the Mail.ru login, and logInToMailRu completes it so the post
		// can go out.
		logInToMailRu(share);
		String success = share.getString(R.string.text_share_success);
		waitFor("posted", () -> success.equals(ShadowToast.getTextOfLatestToast()));

		// After stub("down?on=1") the same button must end in the failure toast.
		stub("down?on=1");
		share.findViewById(R.id.buttonShare).performClick();
		String failed = share.getString(R.string.text_share_failed);
		waitFor("failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Checks that a further AsyncTask still runs after the failed share.
		anotherTaskRuns();
	}

	/** The progress dialogs' one-minute timeouts hold up no other task of the app. */
	static void anotherTaskRuns() throws Exception {
		// The flag is set on the task's background thread and read by the wait, hence the
		// AtomicBoolean.
		AtomicBoolean ran = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nothing) {
				ran.set(true);
				return null;
			}
		}.execute();
		waitFor("another task", ran::get);
	}

	static ShareActivity share(int type) {
		return screen(type).get();
	}

	static ActivityController<ShareActivity> screen(int type) {
		// Fixed share values; the Twitter test reads mText and mUrl back from the tweet URL.
		ShareInfoModel info = new ShareInfoModel();
		info.mTitle = "BOOM!";
		info.mSubTitle = "Игра";
		info.mText = "Я играю в BOOM!";
		info.mUrl = "http://boom.example/app";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("type", type).putExtra("info", info.serialize());
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	static void openFacebookSession(List<String> permissions) {
		// The expiry is one hour ahead; the permissions passed in decide which Facebook branch the
		// share takes.
		Session session = new Session.Builder(RuntimeEnvironment.getApplication()).setApplicationId("000000000000000").build();
		session.open(AccessToken.createFromExistingAccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000L),
				new Date(), AccessTokenSource.TEST_USER, permissions), null);
		Session.setActiveSession(session);
	}

	/** Plays Mail.ru's OAuth page for the login the activity started, and hands back its result. */
	static void logInToMailRu(Activity activity) {
		// Takes the login request the activity started and checks that it targets
		// MyMailAuthActivity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MyMailAuthActivity.class.getName(), started.intent.getComponent().getClassName());
		MyMailAuthActivity auth = Robolectric.buildActivity(MyMailAuthActivity.class, started.intent).setup().get();
		// The WebView is the first child of the first child of the content view.
		WebView page = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(true, shadowOf(page).getLastLoadedUrl().startsWith("https://connect.mail.ru/oauth/authorize"));
		// the page sends the tokens to the redirect URI that the login asked for
		String redirect = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
		// The redirect URI plus a fragment with access_token, refresh_token and x_mailru_vid plays
		// the page's redirect, after which the auth activity must hold RESULT_OK.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				redirect + "#access_token=mm-token&refresh_token=mm-refresh&x_mailru_vid=4242");
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// Hands the auth result back to the starting activity against its recorded intent.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
	}
}
