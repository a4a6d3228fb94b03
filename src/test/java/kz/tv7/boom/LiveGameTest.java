/*
 * Opens GameActivity from the live panel's intent and checks that answers and shares are scored on
 * screen at once. Each one is also added to UARequestQueue, and the answer starts
 * UserAnswerIntentService. liveGame() stubs the live check with how long ago the show started,
 * which sets where on the live clock the game opens: 31 seconds in brings a question card, 1
 * second in brings the host first.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import kz.tv7.boom.models.UARequest;
import kz.tv7.boom.models.UARequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The live game: cards on the live clock, answers and shares queued for the answer service with
 * the score kept locally, and the live timing refresh.
 */
public class LiveGameTest extends AppTest {

	@Test
	public void answersAndSharesAreQueuedAndScoredLocally() throws Exception {
		// Opening 31 seconds into the show makes the first question card due.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, liveGame(31)).setup().get();
		waitFor("question card", () -> game.findViewById(R.id.q_answ4) != null);
		assertEquals("Вопрос", game.getSupportActionBar().getTitle());
		// Only index 1 is left after these clicks, and the queued request carries "1" as its
		// answer.
		for (int i : new int[] {0, 2, 3})
			game.findViewById(EpisodeTest.answer(i)).performClick();
		TextView score = (TextView) game.findViewById(R.id.your_score);
		assertEquals("21", score.getText().toString());
		assertEquals("Вы получили 21 балл", ((TextView) game.findViewById(R.id.answer_congrats)).getText().toString());
		UARequestQueue queue = UARequestQueue.getInstance(game);
		// So far the queue holds just the answer request.
		assertEquals(1, queue.m_requests.size());
		UARequest answer = queue.m_requests.get(0);
		assertEquals(UARequest.REQUEST_TYPE_ANSWER, answer.m_request_type);
		assertEquals("101", answer.m_params.get("content_id"));
		assertEquals("1", answer.m_params.get("answer"));
		assertEquals(UserAnswerIntentService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());

		// Sharing twice checks that the second share adds neither points nor a request: the score
		// rises once from 21 to 26, and the queue holds 2.
		for (int time = 0; time < 2; time++) {
			game.findViewById(R.id.button_share_vk).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment share = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("ВКонтакте");
			((AlertDialog) share.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("26", score.getText().toString());
		assertEquals(2, queue.m_requests.size());
		assertEquals("vk", queue.m_requests.get(1).m_params.get("social"));
	}

	@Test
	public void theHostShowsFirstAndTheTimingRefreshMovesTheClockToThePlayers() throws Exception {
		Intent opened = liveGame(1);
		// opened a minute after the live check, so the live timing is refreshed at once
		opened.putExtra("current_timestamp", opened.getLongExtra("current_timestamp", 0) - 61);
		// The mobile timestamp is moved back by the same 61 seconds, so both clocks put the live
		// check a minute in the past.
		opened.putExtra("current_timestamp_mobile", opened.getLongExtra("current_timestamp_mobile", 0) - 61);
		// The restubbed check reports 12 seconds since the start, and the refresh moves the game
		// on from the host to the players with that value.
		stub("live?is_live=1&started_seconds_ago=12");
		GameActivity game = Robolectric.buildActivity(GameActivity.class, opened).setup().get();
		waitFor("host", () -> game.findViewById(R.id.host_image) != null);
		assertEquals("Ведущий", game.getSupportActionBar().getTitle());
		waitFor("players", () -> game.findViewById(R.id.player1_name) != null);
		assertEquals("Анна Смирнова", ((TextView) game.findViewById(R.id.player1_name)).getText().toString());
	}

	/** Opens the live game from the game section's live panel, the show live for so many seconds. */
	static Intent liveGame(int startedSecondsAgo) throws Exception {
		stub("live?is_live=1&started_seconds_ago=" + startedSecondsAgo);
		DrawerActivity drawer = loggedInDrawer().get();
		// The panel shows only after the stubbed live check has answered.
		waitFor("live panel", () -> drawer.findViewById(R.id.live_now_panel).getVisibility() == android.view.View.VISIBLE);
		drawer.findViewById(R.id.button_game_live).performClick();
		// The intent carries the live data, and callers build GameActivity from it themselves.
		return shadowOf(drawer).getNextStartedActivity();
	}
}
