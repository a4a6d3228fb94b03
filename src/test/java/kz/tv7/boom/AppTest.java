package kz.tv7.boom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.back.Experience;
import kz.tv7.boom.models.UARequestQueue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.evdaro.mymailru_sdk.MyMailClient;

/**
 * Base of the app's tests: the stand-in servers run on this machine (the app reaches them through
 * the boom.*.url settings that surefire sets) and are reset before each test, and so are the
 * process-wide singletons that a fresh app process would not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SandboxDrawableInflater.class)
public abstract class AppTest {
	static final String STUB = "http://127.0.0.1:" + System.getProperty("boom.stub.port", "18080");
	/** The stand-in; while a test holds its lock, it answers nothing. */
	static server.StubServer stubServer;

	@Before
	public void startStubsAndForgetSingletons() throws Exception {
		try {
			stubServer = new server.StubServer(Integer.parseInt(System.getProperty("boom.stub.port", "18080")));
		} catch (BindException alreadyRunning) {
			// started by an earlier test
		}
		stub("reset");
		Constructor<Experience> c = Experience.class.getDeclaredConstructor();
		c.setAccessible(true);
		setStatic(Experience.class, "instance", c.newInstance());
		setStatic(UARequestQueue.class, "instance", null);
		Field context = MyMailClient.class.getDeclaredField("m_context");
		context.setAccessible(true);
		context.set(MyMailClient.getInstance(null), null);
		setStatic(com.vk.sdk.VKSdk.class, "sToken", null);
		setStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		forgetFacebookSession();
	}

	/** Drops the SDK's active session without closing it, as a new process starts with none. */
	static void forgetFacebookSession() throws Exception {
		setStatic(com.facebook.Session.class, "activeSession", null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls one of the stand-in's controls, e.g. stub("live?is_live=1&started_seconds_ago=31"). */
	static String stub(String control) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(STUB + "/stub/" + control).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Takes the device off the network, or back on (Wi-Fi). */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds, while the app's HTTP threads answer. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Starts the drawer and logs in through VK, whose stand-in grants the sign-in. */
	static ActivityController<DrawerActivity> loggedInDrawer() throws Exception {
		final ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
		controller.get().onGameFragment_LogIn();
		chooseNetwork(1);
		waitFor("login", () -> BMLoginHelper.isLoggined(controller.get()));
		// the game section, shown again after the login, finishes its first requests
		waitFor("game section", () -> controller.get().findViewById(R.id.search_progress_panel) != null
				&& controller.get().findViewById(R.id.search_progress_panel).getVisibility() == android.view.View.GONE);
		return controller;
	}

	/** Pulls to refresh, as the user's swipe would end. */
	static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
		Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		layout.setRefreshing(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** Picks a network in the login chooser: 0 FB, 1 VK, 2 TW, 3 MM. */
	static void chooseNetwork(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(index);
	}
}
