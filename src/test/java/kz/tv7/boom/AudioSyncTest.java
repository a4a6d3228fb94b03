package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import ru.evdaro.android.rmafp.RMAFP;

/**
 * The audio-sync game: the microphone hears the episode's sound from a known offset, RMAFP
 * hashes it, the fingerprint stand-in matches it against the episode's reference hashes made by
 * RMAFP from the whole track, and the card due at that offset shows and is answered.
 */
public class AudioSyncTest extends AppTest {
	static final int FS = RMAFP.DEFAULT_FS;
	static final short[] TRACK = track(40, 7);
	final AtomicInteger m_recordings = new AtomicInteger();

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theSoundSyncsTheGameAndItsCardIsAnswered() throws Exception {
		GameActivity game = syncedToTheCardAt15();
		assertEquals("Какое место занимает Казахстан среди крупнейших по площади стран мира?",
				((TextView) game.findViewById(R.id.q_question)).getText().toString());
		assertTrue(m_recordings.get() >= 2);
		for (int i : new int[] {1, 2, 3})
			game.findViewById(EpisodeTest.answer(i)).performClick();
		waitFor("answer card", () -> game.findViewById(R.id.answer_congrats) != null);
		assertEquals("Вы получили 21 балл", ((TextView) game.findViewById(R.id.answer_congrats)).getText().toString());
		assertEquals("21", ((TextView) game.findViewById(R.id.your_score)).getText().toString());
	}

	@Test
	public void withNoMatchTheServerDownOrNoSoundNoCardShowsAndRecognitionTriesAgain() throws Exception {
		loggedInDrawer();
		GameActivity game = gameHearingTheTvFrom(14);
		waitFor("two recordings without a match", () -> m_recordings.get() >= 2);
		stub("down?on=1");
		int before = m_recordings.get();
		waitFor("two more recordings with the server down", () -> m_recordings.get() >= before + 2);

		// a microphone that gives only an error code, no sound, ends each recording
		Set<Object> silent = ConcurrentHashMap.newKeySet();
		ShadowAudioRecord.setSourceProvider(record -> {
			silent.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
					return AudioRecord.ERROR_INVALID_OPERATION;
				}
			};
		});
		waitFor("two recordings without sound", () -> silent.size() >= 2);
		assertNull(game.findViewById(R.id.q_question));
		assertFalse(game.isFinishing());
	}

	@Test
	public void anAnswerThatCantGoOutClosesItsCard() throws Exception {
		GameActivity game = syncedToTheCardAt15();
		online(false);
		for (int i : new int[] {1, 2, 3})
			game.findViewById(EpisodeTest.answer(i)).performClick();
		assertEquals(game.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
		assertNull(game.findViewById(R.id.q_question));
		assertEquals(View.VISIBLE, game.findViewById(R.id.after_sync).getVisibility());
	}

	/** Registers the track's reference, logs in and opens the game, which syncs to its card at 15 s. */
	GameActivity syncedToTheCardAt15() throws Exception {
		List<Double> song = new ArrayList<>();
		for (short s : TRACK)
			song.add((double) s);
		ArrayList<RMAFP.Hash> reference = new RMAFP().wavfile2hashes(song);
		StringBuilder times = new StringBuilder(), hashes = new StringBuilder();
		for (RMAFP.Hash h : reference) {
			times.append(times.length() > 0 ? "," : "").append(h.time);
			hashes.append(hashes.length() > 0 ? "," : "").append(h.freq_hash);
		}
		post("reference", "episode_id=2&times=" + times + "&hashes=" + hashes);
		loggedInDrawer();

		GameActivity game = gameHearingTheTvFrom(14);
		waitFor("the card at 15 s", () -> game.findViewById(R.id.q_answ4) != null);
		return game;
	}

	/** Opens the audio-sync game with a microphone that hears the track from that second on. */
	GameActivity gameHearingTheTvFrom(int second) {
		long tvStarted = System.currentTimeMillis() - second * 1000L;
		// Robolectric asks for the source on every read, so each recording keeps its own
		Map<Object, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> {
			m_recordings.incrementAndGet();
			long heard = (System.currentTimeMillis() - tvStarted) * FS / 1000;
			// between two hops of the reference, as a recording mostly starts
			int[] position = {(int) (heard / RMAFP.n_hop * RMAFP.n_hop + RMAFP.n_hop / 2)};
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
					for (int i = 0; i + 1 < sizeInBytes; i += 2) {
						short sample = position[0] < TRACK.length ? TRACK[position[0]] : 0;
						position[0]++;
						audioData[offsetInBytes + i] = (byte) sample;
						audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
					}
					return sizeInBytes;
				}
			};
		}));
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** A sound track of chords that change every 0.2 s, from a seed. */
	static short[] track(int seconds, long seed) {
		Random random = new Random(seed);
		short[] samples = new short[seconds * FS];
		int segment = FS / 5;
		for (int start = 0; start < samples.length; start += segment) {
			double[] freqs = {200 + random.nextInt(3000), 200 + random.nextInt(3000), 200 + random.nextInt(3000)};
			for (int i = start; i < Math.min(samples.length, start + segment); i++) {
				double v = 0;
				for (double f : freqs)
					v += 7000 * Math.sin(2 * Math.PI * f * i / FS);
				samples[i] = (short) (v + random.nextGaussian() * 100);
			}
		}
		return samples;
	}

	static void post(String control, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(STUB + "/stub/" + control).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		assertEquals(200, connection.getResponseCode());
	}
}
