/*
 * Drives one answered card through each direct share and checks that the running total grows by
 * five for each one. It also checks that a failed Mail.ru post leads back to a new login.
 * answered() builds the common starting state through EpisodeTest's helpers: an episode's first
 * card, answered right for 21 points. Each share starts from its button and is finished by playing
 * the outside party's part: the feed dialog's redirect, an OK result for the tweet intent, and
 * ShareTest's Mail.ru login.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.evdaro.mymailru_sdk.MyMailAuthActivity;

/**
 * Direct shares from an answer card: Facebook's feed dialog, the tweet intent's result and
 * Mail.ru's stream.post each end in ShareAnswer and its points (VK's is in EpisodeTest).
 */
public class DirectShareTest extends AppTest {

	@Test
	public void facebookTwitterAndMailRuSharesEarnTheirPoints() throws Exception {
		// The total starts at 21 from the answered card, so each share below is checked as a
		// five-point step: 26, then 31, then 36.
		PlayVideoActivity2 video = answered();
		TextView total = (TextView) video.findViewById(R.id.your_score);

		ShareTest.openFacebookSession(Arrays.asList("public_profile"));
		video.findViewById(R.id.button_share_fb).performClick();
		// Idling lets the click's posted work open the feed dialog before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertEquals(WebDialog.class, feed.getClass());
		// The dialog's WebView is a private field, so it is read by reflection to reach the client
		// that handles its redirects.
		Field field = WebDialog.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView page = (WebView) field.get(feed);
		// A success redirect carrying a post id completes the feed dialog as if the post went
		// through.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?post_id=1_2");
		waitFor("facebook points", () -> total.getText().toString().equals("26"));

		video.findViewById(R.id.button_share_tw).performClick();
		// The tweet goes out as an activity started for result, and only its data host is checked;
		// sending RESULT_OK back is what counts as the share.
		ShadowActivity.IntentForResult tweet = shadowOf(video).getNextStartedActivityForResult();
		assertEquals("twitter.com", tweet.intent.getData().getHost());
		shadowOf(video).receiveResult(tweet.intent, Activity.RESULT_OK, null);
		waitFor("twitter points", () -> total.getText().toString().equals("31"));

		video.findViewById(R.id.button_share_mm).performClick();
		ShareTest.logInToMailRu(video);
		waitFor("mail.ru points", () -> total.getText().toString().equals("36"));
	}

	@Test
	public void aFailedMailRuPostAsksForANewLoginAfterWhichItPosts() throws Exception {
		PlayVideoActivity2 video = answered();
		TextView total = (TextView) video.findViewById(R.id.your_score);
		video.findViewById(R.id.button_share_mm).performClick();
		// The configured API URL is kept so that the finally block can restore it even if the wait
		// fails, which leaves the later login on the usual endpoint.
		String api = System.getProperty("boom.mymail.url");
		System.setProperty("boom.mymail.url", "http://127.0.0.1:1/platform/api"); // nothing listens there
		try {
			ShareTest.logInToMailRu(video);
			// The failed post shows up as MyMailAuthActivity started again for result; peeking,
			// unlike getting, leaves that start in the queue.
			waitFor("a new login", () -> shadowOf(video).peekNextStartedActivityForResult() != null && MyMailAuthActivity.class.getName()
					.equals(shadowOf(video).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		} finally {
			System.setProperty("boom.mymail.url", api);
		}
		// This second login runs with the URL restored, so the post goes through and the total
		// moves from 21 to 26.
		ShareTest.logInToMailRu(video);
		waitFor("mail.ru points", () -> total.getText().toString().equals("26"));
		ShareTest.anotherTaskRuns();
	}

	/** An episode's first card, answered right. */
	private static PlayVideoActivity2 answered() throws Exception {
		PlayVideoActivity2 video = EpisodeTest.episode("1").get();
		EpisodeTest.play(video);
		// The first card pops at second 5 with four answers.
		EpisodeTest.card(video, 5, 4);
		// Eliminating answers 0, 2 and 3 leaves only index 1, which the card scores as right.
		for (int i : new int[] {0, 2, 3})
			video.findViewById(EpisodeTest.answer(i)).performClick();
		EpisodeTest.answerCard(video, "Верно!", "Вы получили 21 балл", "21", "балл");
		return video;
	}
}
