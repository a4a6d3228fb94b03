/*
 * Checks Game2Fragment inside the drawer in three states: logged out, logged in with nothing live,
 * and logged in with a live show stubbed. The stale-score test saves a wrong score and a zero
 * last-update time, so opening the section must refresh the score before the episode list appears.
 * Both the list's header and the live panel end in a started GameActivity, told apart by the
 * isLive extra.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import kz.tv7.boom.back.BMPreferences;
import kz.tv7.boom.models.LastTimeUpdateScore;
import kz.tv7.boom.models.ProfileModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game section: the login panel, the stale score refresh before the live check, the episode
 * list when nothing is live, the live panel when a show is, and the audio-sync confirm dialog.
 */
public class GameSectionTest extends AppTest {

	@Test
	public void loggedOutShowsTheLoginPanel() {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginPanel).getVisibility());
		assertEquals(View.GONE, drawer.findViewById(R.id.yt_list).getVisibility());
	}

	@Test
	public void staleScoreIsRefreshedThenTheEpisodeListShowsAndItsHeaderStartsAudioSync() throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		ProfileModel stale = ProfileModel.load(drawer);
		// A score of 999 with a last update at time 0 makes the saved profile both wrong and due
		// for a refresh.
		stale.m_userScore = "999";
		ProfileModel.save(drawer, stale);
		BMPreferences.setLastTimeUpdateScore(drawer, 0);
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_GAME);

		ListView list = (ListView) drawer.findViewById(R.id.yt_list);
		waitFor("episodes", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		// The refresh replaces 999 with the server's 0 and records the update time, so no refresh
		// is due any more.
		assertEquals("0", ProfileModel.load(drawer).m_userScore);
		assertFalse(LastTimeUpdateScore.needToUpdate(drawer));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Восходящие звезды / Миллионеры", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
		// The expected date is formatted here with the same pattern in the JVM's default locale
		// and time zone, and it must match the row's text.
		assertEquals(new java.text.SimpleDateFormat("dd MMMM").format(new java.util.Date(1426377600000L)),
				((TextView) row.findViewById(R.id.video_date)).getText().toString());

		// Row 0 is the header; its second-screen button opens the confirm dialog, which is found
		// after idling by its tag on the framework fragment manager rather than the support one.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_secons_screen_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ConfirmSecondScreenDialogFragment confirm = (ConfirmSecondScreenDialogFragment)
				drawer.getFragmentManager().findFragmentByTag("Game2Fragment::openCSSDialog");
		confirm.getDialog().findViewById(R.id.button_start).performClick();
		Intent game = shadowOf(drawer).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// A game that is not live is started with no isLive extra at all.
		assertFalse(game.hasExtra("isLive"));
	}

	@Test
	public void aLiveShowGetsTheLivePanelWhoseButtonOpensTheLiveGame() throws Exception {
		// The stub must come before login so that the live check on opening the section sees a
		// show started 31 seconds ago.
		stub("live?is_live=1&started_seconds_ago=31");
		DrawerActivity drawer = loggedInDrawer().get();
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_GAME);
		waitFor("live panel", () -> drawer.findViewById(R.id.live_now_panel).getVisibility() == View.VISIBLE);
		((Button) drawer.findViewById(R.id.button_game_live)).performClick();
		Intent game = shadowOf(drawer).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("isLive", false));
		// current_timestamp minus dt_start must come to 31 seconds, within 1.
		assertEquals(31, game.getLongExtra("current_timestamp", 0) - game.getLongExtra("dt_start", 0), 1);
		assertEquals(21, game.getIntExtra("score_for_q4", 0));
		assertNotNull(game.getStringExtra("jsonData"));
	}
}
