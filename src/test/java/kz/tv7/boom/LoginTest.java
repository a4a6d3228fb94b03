/*
 * Logs in from the profile screen through each of four networks, chosen by their index in the
 * network chooser, and checks what the profile and drawer show and which tokens the stored
 * LoginModel holds. logInFromProfile is the shared path. It builds a fresh DrawerActivity, opens
 * the profile section, clicks login and picks the network. For index 3 it plays the Mail.ru OAuth
 * page, then waits for BMLoginHelper.isLoggined before reading views and preferences. The last
 * test logs out from the menu, logs back in through index 1, then has a pull-to-refresh end the
 * session again.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.models.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ru.evdaro.mymailru_sdk.MyMailAuthActivity;

/**
 * Login from the profile through each network, then the backend; logout from the menu and the
 * server-forced logout.
 */
public class LoginTest extends AppTest {

	@Test
	public void facebookWithAnOpenedSession() throws Exception {
		// The Facebook session has to be open and active before the login runs, since the test
		// expects "fb-token" to end up as the model's token; the expiry one hour ahead (3600000
		// ms) keeps the token valid throughout.
		Session session = new Session.Builder(org.robolectric.RuntimeEnvironment.getApplication()).setApplicationId("000000000000000").build();
		session.open(AccessToken.createFromExistingAccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000L),
				new Date(), AccessTokenSource.TEST_USER, Arrays.asList("public_profile")), null);
		Session.setActiveSession(session);
		// Chooser indexes as the tests use them: 0 Facebook, 1 VK, 2 Twitter, 3 Mail.ru.
		LoginModel login = logInFromProfile(0);
		assertEquals(LoginModel.LOGIN_TYPE_FB, login.m_loginType);
		assertEquals("fb-token", login.m_fbToken);
	}

	@Test
	public void vkontakte() throws Exception {
		LoginModel login = logInFromProfile(1);
		assertEquals(LoginModel.LOGIN_TYPE_VK, login.m_loginType);
		// The VK token and user id are read back from VKSdk rather than fixed here; the model
		// keeps the id as a long, hence the parse of the SDK's string id.
		assertEquals(com.vk.sdk.VKSdk.getAccessToken().accessToken, login.m_vkToken);
		assertEquals(Long.parseLong(com.vk.sdk.VKSdk.getAccessToken().userId), login.m_vkId);
	}

	@Test
	public void twitter() throws Exception {
		LoginModel login = logInFromProfile(2);
		assertEquals(LoginModel.LOGIN_TYPE_TW, login.m_loginType);
		// Only the presence of the Twitter token is checked, not its value.
		assertNotNull(login.m_twToken);
	}

	@Test
	public void mailRuThroughItsOAuthPage() throws Exception {
		LoginModel login = logInFromProfile(3);
		assertEquals(LoginModel.LOGIN_TYPE_MM, login.m_loginType);
		// "mm-token" is the token that playMailRuOAuth writes into the redirect fragment; it is
		// read from the MyMailClient singleton, not from the model.
		assertEquals("mm-token", ru.evdaro.mymailru_sdk.MyMailClient.getInstance(null).m_access_token);
	}

	@Test
	public void logoutFromTheMenuAndForcedByTheServerBringTheLoginPanelBack() throws Exception {
		// The drawer starts logged in, so the logout menu item has a session to end.
		DrawerActivity drawer = loggedInDrawer().get();
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_PROFILE);
		shadowOf(drawer).clickMenuItem(R.id.action_logout);
		assertTrue(!BMLoginHelper.isLoggined(drawer));
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginPanel).getVisibility());

		// Logs back in through the activity's callback with index 1, which is not followed by an
		// OAuth page as index 3 is.
		drawer.onProfileFragment_LogIn();
		chooseNetwork(1);
		waitFor("login", () -> BMLoginHelper.isLoggined(drawer));
		// Running the main looper's pending work lets the posted login work finish before the
		// server answers change.
		shadowOf(Looper.getMainLooper()).idle();
		// After stub("reset") the refresh below is expected to log the user out, as the following
		// wait shows.
		stub("reset");
		pullToRefresh((kz.tv7.boom.widgets.FixedSwipeRefreshLayout) drawer.findViewById(R.id.activity_swipe_refresh_layout));
		waitFor("forced logout", () -> !BMLoginHelper.isLoggined(drawer));
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginPanel).getVisibility());
	}

	/** Logs in through the profile's login button and the chooser; checks what shows after. */
	private LoginModel logInFromProfile(int network) throws Exception {
		// Each call builds its own drawer, so each network test starts from a new screen.
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_PROFILE);
		drawer.findViewById(R.id.button_login).performClick();
		chooseNetwork(network);
		// Only index 3 opens a separate auth activity, whose result must reach the drawer before
		// the login can finish.
		if (network == 3)
			playMailRuOAuth(drawer);
		waitFor("login", () -> BMLoginHelper.isLoggined(drawer));
		// Idles the looper so the profile and drawer views have been updated before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		// A logged-in profile hides the login panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, drawer.findViewById(R.id.loginPanel).getVisibility());
		String name = ((TextView) drawer.findViewById(R.id.profile_user_name)).getText().toString();
		// The name is passed as the failure message so a wrong name shows up in the report.
		assertTrue(name, name.startsWith("Игрок №"));
		assertEquals(name, DrawerTest.header((ListView) drawer.findViewById(R.id.drawer_list)));
		LoginModel login = LoginModel.deserialized(BMPreferences.getLogin(drawer));
		// The backend hash is stored as a 32-character string.
		assertEquals(32, login.m_bmHash.length());
		return login;
	}

	/** The Mail.ru page redirects to its success page with the tokens, as the real page would. */
	private void playMailRuOAuth(DrawerActivity drawer) {
		// The recorded request for MyMailAuthActivity is kept, so that its result can be handed
		// back against the same intent.
		ShadowActivity.IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(MyMailAuthActivity.class.getName(), started.intent.getComponent().getClassName());
		MyMailAuthActivity auth = Robolectric.buildActivity(MyMailAuthActivity.class, started.intent).setup().get();
		// The WebView is the first child of the first child of the content view.
		WebView page = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://connect.mail.ru/oauth/authorize"));
		// the page sends the tokens to the redirect URI that the login asked for
		String redirect = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
		// Calling shouldOverrideUrlLoading with the redirect URI plus a fragment holding
		// access_token, refresh_token and x_mailru_vid plays the page's redirect; the auth
		// activity must then be finishing with RESULT_OK.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				redirect + "#access_token=mm-token&refresh_token=mm-refresh&x_mailru_vid=4242");
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		Intent result = shadowOf(auth).getResultIntent();
		// Hands the auth result to the drawer as if the started activity had returned, which lets
		// the Mail.ru login complete.
		shadowOf(drawer).receiveResult(started.intent, Activity.RESULT_OK, result);
	}
}
