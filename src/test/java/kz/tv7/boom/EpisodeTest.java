/*
 * Plays a quiz episode in PlayVideoActivity2 by driving Robolectric's main looper: the player's
 * clock moves with the looper, the activity finds the card due at each second, and a card ends
 * through a right answer, the bomb, a timeout or an error. The static helpers are also used by
 * DirectShareTest and LiveGameTest. They split a run into opening the episode, playing, reaching a
 * card, checking its result and returning to the player. They must run in that order, since a card
 * pops only after play() and once the playing clock passes the card's second.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * An episode with quiz cards: the data from SecondScreen, cards at their YouTube times with 4, 5
 * and 8 answers, the three ways an answer ends, close, sharing, and the error panel.
 */
public class EpisodeTest extends AppTest {

	@Test
	public void cardsPopAtTheirTimesAndTheAnswersAreScored() throws Exception {
		ActivityController<PlayVideoActivity2> controller = episode("1");
		PlayVideoActivity2 video = controller.get();
		// Pausing and resuming before play checks that the player view stays visible when no card
		// is pending.
		controller.pause().resume();
		assertEquals("resumed before any card, the player stays", View.VISIBLE, video.findViewById(R.id.youtube_video).getVisibility());

		play(video);
		controller.pause().resume();
		// the video played on through the pause, and its cards still pop
		card(video, 5, 4);
		// eliminating every wrong answer wins
		for (int i : new int[] {0, 2, 3})
			video.findViewById(answer(i)).performClick();
		// A right answer on the first card is worth 21, and 21 takes the ending "балл".
		answerCard(video, "Верно!", "Вы получили 21 балл", "21", "балл");

		close(video);
		card(video, 40, 5);
		video.findViewById(answer(2)).performClick(); // the bomb
		// Idling 600 ms lets the result after the bomb appear; the total stays at 21 because this
		// answer scores nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		answerCard(video, "Неверно", "Бомба взорвалась! Это был ответ «Ветер-вода»", "21", "балл");

		close(video);
		card(video, 80, 8);
		// With no click, 61 seconds of looper time lets the card run out, and the total again
		// stays at 21.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		answerCard(video, "Неверно", "Время вышло — бомба взорвалась!", "21", "балл");
	}

	@Test
	public void sharingAnAnswerEndsInShareAnswerAndTheTotalUpdates() throws Exception {
		PlayVideoActivity2 video = episode("1").get();
		play(video);
		card(video, 5, 4);
		for (int i : new int[] {0, 2, 3})
			video.findViewById(answer(i)).performClick();
		answerCard(video, "Верно!", "Вы получили 21 балл", "21", "балл");

		video.findViewById(R.id.button_share_vk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share dialog fragment is found by its tag, the network's name, and its positive
		// button confirms the share, which moves the total from 21 to 26.
		DialogFragment share = (DialogFragment) video.getSupportFragmentManager().findFragmentByTag("ВКонтакте");
		((AlertDialog) share.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView total = (TextView) video.findViewById(R.id.your_score);
		waitFor("share points", () -> total.getText().toString().equals("26"));
	}

	@Test
	public void anAnswerThatCantGoOutOrThatTheServerFailsGoesBackToThePlayingVideo() throws Exception {
		PlayVideoActivity2 video = episode("1").get();
		play(video);
		card(video, 5, 4);
		// Going offline before the last elimination means the winning answer cannot go out: a
		// no-network toast shows and the player comes back.
		online(false);
		for (int i : new int[] {0, 2, 3})
			video.findViewById(answer(i)).performClick();
		assertEquals(video.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
		backToThePlayer(video);

		online(true);
		card(video, 40, 5);
		// With the server stubbed to fail, eliminating four of the five answers sends the answer,
		// and the failure also returns to the player.
		stub("down?on=1");
		for (int i : new int[] {0, 1, 3, 4})
			video.findViewById(answer(i)).performClick();
		waitFor("the player", () -> video.findViewById(R.id.youtube_video).getVisibility() == View.VISIBLE);
		backToThePlayer(video);
	}

	@Test
	public void aSecondScreenFailureShowsTheErrorPanel() throws Exception {
		loggedInDrawer();
		// An episode id that SecondScreen cannot serve must end with the error panel shown and the
		// player hidden.
		Intent intent = new Intent().putExtra("yt_id", "none").putExtra("episode_id", "404");
		PlayVideoActivity2 video = Robolectric.buildActivity(PlayVideoActivity2.class, intent).setup().get();
		waitFor("error panel", () -> video.findViewById(R.id.error_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, video.findViewById(R.id.youtube_video).getVisibility());
	}

	/** Logs in, opens the episode from the game section's list and waits for its player. */
	static ActivityController<PlayVideoActivity2> episode(String id) throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		android.widget.ListView list = (android.widget.ListView) drawer.findViewById(R.id.yt_list);
		// The stubbed list holds three episodes; the id doubles as the row index, so "1" clicks
		// the second row.
		waitFor("episodes", () -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, Integer.parseInt(id), Integer.parseInt(id));
		Intent started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(id, started.getStringExtra("episode_id"));
		// Robolectric only records the started intent, so the test builds the player activity from
		// that intent itself.
		ActivityController<PlayVideoActivity2> controller = Robolectric.buildActivity(PlayVideoActivity2.class, started).setup();
		waitFor("player", () -> controller.get().findViewById(R.id.youtube_video).getVisibility() == View.VISIBLE);
		return controller;
	}

	/** Taps the player's play control. */
	static void play(PlayVideoActivity2 video) {
		YouTubePlayerFragment player = (YouTubePlayerFragment) video.getFragmentManager().findFragmentById(R.id.youtube_fragment);
		((ViewGroup) player.getView()).getChildAt(0).performClick();
	}

	/** Lets the player reach the second, then waits for the card with that many answers. */
	static void card(PlayVideoActivity2 video, int second, int answers) throws Exception {
		YouTubePlayerFragment player = (YouTubePlayerFragment) video.getFragmentManager().findFragmentById(R.id.youtube_fragment);
		TextView button = (TextView) ((ViewGroup) player.getView()).getChildAt(0);
		// The activity's private player field is read by reflection to get the clock the card is
		// timed against.
		java.lang.reflect.Field field = PlayVideoActivity2.class.getDeclaredField("player");
		field.setAccessible(true);
		com.google.android.youtube.player.YouTubePlayer clock = (com.google.android.youtube.player.YouTubePlayer) field.get(video);
		// the player's clock follows the looper's; bring it into the card's second, then let the
		// activity's once-a-second check find it
		while (clock.isPlaying() && clock.getCurrentTimeMillis() < second * 1000 + 300)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor("card at " + second, () -> video.findViewById(R.id.cards_container).getVisibility() == View.VISIBLE
				&& video.findViewById(R.id.q_question) != null);
		// The view for index answers-1 must exist, and the one for index answers must not, unless
		// the count is the maximum of 8, where answer(8) would throw; together these make the
		// count exact.
		assertTrue(((TextView) video.findViewById(R.id.q_question)).getText() + " at " + second, video.findViewById(answer(answers - 1)) != null);
		assertTrue(answers == 8 || video.findViewById(answer(answers)) == null);
		// The control reads play while a card is up, so playback is paused.
		assertEquals("▶ Смотреть", button.getText().toString());
		// One more 100 ms tick lets the card's countdown fill in its clock text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(((TextView) video.findViewById(R.id.q_clock)).getText().toString().isEmpty());
	}

	static void answerCard(PlayVideoActivity2 video, String result, String congrats, String total, String ending) throws Exception {
		// Waits for the result view, then checks the verdict, the message, the total, the word
		// ending for that total and the fixed offer of 5 points for sharing.
		waitFor("answer card", () -> video.findViewById(R.id.answer_result) != null);
		assertEquals(result, ((TextView) video.findViewById(R.id.answer_result)).getText().toString());
		assertEquals(congrats, ((TextView) video.findViewById(R.id.answer_congrats)).getText().toString());
		assertEquals(total, ((TextView) video.findViewById(R.id.your_score)).getText().toString());
		assertEquals(ending, ((TextView) video.findViewById(R.id.answer_your_balance_ending)).getText().toString());
		assertEquals("Поделитесь ответом и получите 5 баллов", ((TextView) video.findViewById(R.id.answer_share)).getText().toString());
	}

	/** Close, at once, brings the player back, playing, and the card does not pop again. */
	static void close(PlayVideoActivity2 video) throws Exception {
		video.findViewById(R.id.button_close).performClick();
		backToThePlayer(video);
	}

	static void backToThePlayer(PlayVideoActivity2 video) throws Exception {
		assertEquals(View.VISIBLE, video.findViewById(R.id.youtube_video).getVisibility());
		// No card view may remain in the container once the player is back.
		assertEquals(0, ((FrameLayout) video.findViewById(R.id.cards_container)).getChildCount());
		YouTubePlayerFragment player = (YouTubePlayerFragment) video.getFragmentManager().findFragmentById(R.id.youtube_fragment);
		assertEquals("❚❚ Пауза", ((TextView) ((ViewGroup) player.getView()).getChildAt(0)).getText().toString());
		// the tick thread sleeps in real time: keep the looper's clock, and so the video's, in step
		for (int i = 0; i < 30; i++) {
			// Each of the 30 rounds sleeps and idles 100 ms, about three seconds in all, and
			// checks each time that the closed card has not popped again.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("no card pops again", 0, ((FrameLayout) video.findViewById(R.id.cards_container)).getChildCount());
		}
	}

	static int answer(int index) {
		// Maps an answer index from 0 to 7 to its view id; any other index throws
		// ArrayIndexOutOfBoundsException.
		return new int[] {R.id.q_answ1, R.id.q_answ2, R.id.q_answ3, R.id.q_answ4, R.id.q_answ5, R.id.q_answ6, R.id.q_answ7, R.id.q_answ8}[index];
	}
}
