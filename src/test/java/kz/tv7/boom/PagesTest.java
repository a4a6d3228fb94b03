/*
 * Opens the drawer's web-page sections and checks the URL each WebView loads, that pull-to-refresh
 * reloads the rating page, and that the page client's start and finish callbacks turn the shared
 * swipe spinner on and off. The About section is checked through the intents its buttons start.
 * The static open helper is also used by the other test classes. It selects a section by clicking
 * its list position and then idles the main looper, so the section's views exist before the caller
 * looks them up.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The web pages (rating, news, rules) with their pull-to-refresh and spinner, and About.
 */
public class PagesTest extends AppTest {

	@Test
	public void ratingShowsLoginPanelLoggedOutAndLoadsTheUsersPageLoggedInAfterARotation() throws Exception {
		ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
		// The rating section is opened before the activity is recreated, so the login panel and
		// the later page load are checked on the rebuilt screen.
		open(controller.get(), DrawerAdapter.DRAWER_ITEM_RATING);
		DrawerActivity drawer = controller.recreate().get();
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginPanel).getVisibility());

		drawer.onRatingFragment_LogIn();
		chooseNetwork(1);
		// Both must hold: the section has a view and the login panel has been hidden after the
		// login.
		waitFor("login", () -> DrawerTest.section(drawer).getView() != null
				&& drawer.findViewById(R.id.loginPanel).getVisibility() == View.INVISIBLE);
		String hash = LoginModel.deserialized(BMPreferences.getLogin(drawer)).m_bmHash;
		WebView page = (WebView) drawer.findViewById(R.id.rating_webView);
		// The rating URL carries the stored backend hash as the h parameter.
		assertEquals("https://api.example/1.0/raiting?h=" + hash, shadowOf(page).getLastLoadedUrl());

		// Loading a blank page first means the next assertion can only pass if the refresh loaded
		// the rating URL again.
		page.loadUrl("about:blank");
		pullToRefresh((FixedSwipeRefreshLayout) drawer.findViewById(R.id.activity_swipe_refresh_layout));
		assertEquals("https://api.example/1.0/raiting?h=" + hash, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void newsAndRulesLoadTheirPagesAndThePageCallbacksDriveTheSpinner() {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		open(drawer, DrawerAdapter.DRAWER_ITEM_NEWS);
		WebView news = (WebView) drawer.findViewById(R.id.news_webView);
		assertEquals("http://api.example/1.0/timeTable", shadowOf(news).getLastLoadedUrl());
		FixedSwipeRefreshLayout spinner = (FixedSwipeRefreshLayout) drawer.findViewById(R.id.activity_swipe_refresh_layout);
		// The page callbacks are called by hand; onPageStarted must turn the shared spinner on and
		// onPageFinished must turn it off.
		shadowOf(news).getWebViewClient().onPageStarted(news, "http://api.example/1.0/timeTable", null);
		assertTrue(spinner.isRefreshing());
		shadowOf(news).getWebViewClient().onPageFinished(news, "http://api.example/1.0/timeTable");
		assertFalse(spinner.isRefreshing());

		open(drawer, DrawerAdapter.DRAWER_ITEM_RULES);
		assertEquals("http://api.example/1.0/Rules", shadowOf((WebView) drawer.findViewById(R.id.rules_webView)).getLastLoadedUrl());
	}

	@Test
	public void aboutOpensHelpSlidesFeedbackMailDeveloperAndSponsor() {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		open(drawer, DrawerAdapter.DRAWER_ITEM_ABOUT);

		drawer.findViewById(R.id.button_help_slides).performClick();
		Intent slides = shadowOf(drawer).getNextStartedActivity();
		assertEquals(HelpSlidesActivity.class.getName(), slides.getComponent().getClassName());
		// Help slides opened from About carry no first_time extra.
		assertFalse(slides.hasExtra("first_time"));

		drawer.findViewById(R.id.button_feed_back).performClick();
		Intent chooser = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT; the scheme-specific part of its
		// mailto data is the address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());

		drawer.findViewById(R.id.id_developer_string).performClick();
		// Developer link and sponsor image each start a view of their URL, read back as the
		// intent's data string.
		assertEquals("http://developer.example", shadowOf(drawer).getNextStartedActivity().getDataString());
		drawer.findViewById(R.id.sponsor_image).performClick();
		assertEquals("http://sponsor.example/", shadowOf(drawer).getNextStartedActivity().getDataString());
	}

	/**
	 * Position and id are both the section number, and performItemClick accepts a null view;
	 * idling runs what the click posted to the main looper.
	 */
	static void open(DrawerActivity drawer, int section) {
		((ListView) drawer.findViewById(R.id.drawer_list)).performItemClick(null, section, section);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
