/*
 * Runs the profile section of a logged-in drawer. It covers pull-to-refresh, which either replaces
 * the stored profile or, with answers in UARequestQueue, starts UserAnswerIntentService; saving
 * phone and email; the invite chooser and four share buttons; and the popup notice asking for the
 * phone. A last test leaves the profile while its requests are still pending. The private profile
 * helper gives each test a logged-in drawer already on the profile section. Stored state is
 * changed directly through ProfileModel.save and the UARequestQueue singleton.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kz.tv7.boom.models.ProfileModel;
import kz.tv7.boom.models.UARequest;
import kz.tv7.boom.models.UARequestQueue;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile section: refresh, queued answers, phone and email, invite and share, and the popup
 * notice that asks for the phone.
 */
public class ProfileTest extends AppTest {

	@Test
	public void pullToRefreshUpdatesTheProfileOrSendsQueuedAnswersFirst() throws Exception {
		DrawerActivity drawer = profile();
		// Storing a score of 999 first means the wait for "0" can only pass if the refresh
		// replaced the stored profile.
		ProfileModel stale = ProfileModel.load(drawer);
		stale.m_userScore = "999";
		ProfileModel.save(drawer, stale);
		FixedSwipeRefreshLayout swipe = (FixedSwipeRefreshLayout) drawer.findViewById(R.id.activity_swipe_refresh_layout);
		pullToRefresh(swipe);
		TextView score = (TextView) drawer.findViewById(R.id.profile_user_score);
		waitFor("profile", () -> score.getText().toString().equals("0"));
		// Once the fresh score shows, the spinner must already be off.
		assertFalse(swipe.isRefreshing());

		UARequest queued = new UARequest();
		// With one request queued, the refresh must start the answer service and show the
		// pending-requests toast.
		UARequestQueue.getInstance(drawer).m_requests.add(queued);
		pullToRefresh(swipe);
		Intent service = shadowOf(drawer).getNextStartedService();
		assertEquals(UserAnswerIntentService.class.getName(), service.getComponent().getClassName());
		assertEquals(drawer.getString(R.string.error_pending_requests), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingPhoneAndEmailLocksTheFieldsAndEmptyFieldsSaySo() throws Exception {
		DrawerActivity drawer = profile();
		// Each row holds field id, save button id, prompt id and the value to save; the ids are
		// kept as strings so one array holds all four, and they are parsed back below.
		String[][] cases = {
				{"" + R.id.edit_user_phone, "" + R.id.button_save_phone, "" + R.id.profile_user_score_text, "+77011234567"},
				{"" + R.id.edit_user_mail, "" + R.id.button_save_mail, "" + R.id.profile_user_emailscore_text, "player@mail.example"}};
		int[] emptyToasts = {R.string.error_phone_empty_error, R.string.error_email_empty_error};
		int[] savedToasts = {R.string.phone_saved, R.string.email_saved};
		for (int i = 0; i < cases.length; i++) {
			EditText field = (EditText) drawer.findViewById(Integer.parseInt(cases[i][0]));
			View save = drawer.findViewById(Integer.parseInt(cases[i][1]));
			View prompt = drawer.findViewById(Integer.parseInt(cases[i][2]));
			// An empty field is saved first, and the save must answer with the matching empty
			// toast.
			field.setText("");
			save.performClick();
			assertEquals(drawer.getString(emptyToasts[i]), ShadowToast.getTextOfLatestToast());

			field.setText(cases[i][3]);
			save.performClick();
			String saved = drawer.getString(savedToasts[i]);
			// The saved toast comes after the request, so it is waited for.
			waitFor("saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
			// A saved field is disabled, keeps its value, and its prompt is gone.
			assertFalse(field.isEnabled());
			assertEquals(cases[i][3], field.getText().toString());
			assertEquals(View.GONE, prompt.getVisibility());
		}
		// The phone also reaches the stored profile.
		assertEquals("+77011234567", ProfileModel.load(drawer).m_userPhone);
	}

	@Test
	public void inviteOpensTheShareChooserAndShareButtonsOpenShareActivity() throws Exception {
		DrawerActivity drawer = profile();
		drawer.findViewById(R.id.button_invite_friends).performClick();
		Intent chooser = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The invite intent wrapped in the chooser carries the app link in its text.
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(drawer.getString(R.string.app_link)));

		int[] buttons = {R.id.button_share_fb, R.id.button_share_vk, R.id.button_share_tw, R.id.button_share_mm};
		for (int i = 0; i < buttons.length; i++) {
			drawer.findViewById(buttons[i]).performClick();
			Intent share = shadowOf(drawer).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
			// Share types run 1 to 4 in button order: Facebook, VK, Twitter, Mail.ru.
			assertEquals(i + 1, share.getIntExtra("type", 0));
			assertNotNull(share.getStringExtra("info"));
		}
	}

	@Test
	public void popupNoticeAsksForThePhoneOnceAndGoOpensTheProfileAlsoAfterARotation() throws Exception {
		ActivityController<DrawerActivity> controller = loggedInDrawer();
		// Idles so the first screen has done its posted work before it is recreated.
		shadowOf(Looper.getMainLooper()).idle();
		// the screen and its notice are made anew
		DrawerActivity drawer = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The recreated screen shows the notice again, found by its fragment tag, with the phone
		// text.
		PopupNoticeDialogFragment notice = (PopupNoticeDialogFragment) drawer.getFragmentManager().findFragmentByTag("PopupNoticeDialogFragment");
		assertNotNull(notice);
		assertEquals(drawer.getString(R.string.popup_notice_phone),
				((TextView) notice.getDialog().findViewById(R.id.popup_text)).getText().toString());
		// The go button must switch the drawer to the profile section.
		notice.getDialog().findViewById(R.id.button_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DrawerTest.section(drawer) instanceof ProfileFragment);

		// After pause and resume the notice is not shown again.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(drawer.getFragmentManager().findFragmentByTag("PopupNoticeDialogFragment"));
	}

	@Test
	public void leavingTheProfileWhileItsRequestsRunCancelsThemAndClosesTheirDialog() throws Exception {
		DrawerActivity drawer = profile();
		((EditText) drawer.findViewById(R.id.edit_user_phone)).setText("+77011234567");
		synchronized (stubServer) { // the stand-in answers only once the screen is left
			// Both requests start while the lock is held, so they are still pending when the
			// section changes.
			pullToRefresh((FixedSwipeRefreshLayout) drawer.findViewById(R.id.activity_swipe_refresh_layout));
			drawer.findViewById(R.id.button_save_phone).performClick();
			waitFor("progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Leaving for Rules while the requests are pending must dismiss their progress dialog.
			PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_RULES);
			assertFalse(progress.isShowing());
		}
		// no answer comes to the profile, which has no screen now
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in and opens the profile section for each test that uses it.
	 */
	private static DrawerActivity profile() throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_PROFILE);
		return drawer;
	}
}
