package kz.tv7.boom;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import ru.evdaro.android.rmafp.RMAFP;

/**
 * The hashing chain on a known tone pattern: one peak per tone burst from the native picker, in
 * time order; landmark pairs 2 to 62 frames on and under 31 bins apart, at most three per peak;
 * hashes packing peak, frequency difference and time difference.
 */
public class RmafpHashingTest extends AppTest {

	@Test
	public void toneBurstsGiveTheirPeaksLandmarksAndPackedHashes() throws Exception {
		int[][] tones = {{10, 40}, {20, 50}, {30, 35}, {40, 45}, {50, 60}}; // frame, bin
		Random random = new Random(3);
		ArrayList<Double> data = new ArrayList<>();
		for (int i = 0; i < 61 * RMAFP.n_hop; i++)
			data.add(random.nextGaussian() * 20);
		for (int[] tone : tones)
			for (int i = 0; i < RMAFP.chunkSize; i++) {
				int sample = tone[0] * RMAFP.n_hop + i;
				data.set(sample, data.get(sample) + 10000 * Math.sin(2 * Math.PI * tone[1] * i / RMAFP.chunkSize));
			}

		RMAFP rmafp = new RMAFP();
		List<?> peaks = (List<?>) RMAFP.class.getMethod("find_peaks", ArrayList.class).invoke(rmafp, data);
		Class<?> peakClass = Class.forName("ru.evdaro.android.rmafp.RMAFP$Peak");
		Field frame = peakClass.getDeclaredField("time_frame");
		Field bin = peakClass.getDeclaredField("freq_bin");
		frame.setAccessible(true);
		bin.setAccessible(true);
		List<String> found = new ArrayList<>();
		Object peakArray = Array.newInstance(peakClass, peaks.size());
		for (int i = 0; i < peaks.size(); i++) {
			found.add(frame.get(peaks.get(i)) + "/" + bin.get(peaks.get(i)));
			Array.set(peakArray, i, peaks.get(i));
		}
		assertEquals(Arrays.asList("10/40", "20/50", "30/35", "40/45", "50/60"), found);

		Method toLandmarks = RMAFP.class.getMethod("peaks2landmarks", peakArray.getClass());
		ArrayList<?> landmarks = (ArrayList<?>) toLandmarks.invoke(null, peakArray);
		Method toHashes = RMAFP.class.getMethod("landmarks2hashes", ArrayList.class);
		@SuppressWarnings("unchecked")
		List<RMAFP.Hash> hashes = (List<RMAFP.Hash>) toHashes.invoke(null, landmarks);
		List<String> packed = new ArrayList<>();
		for (RMAFP.Hash h : hashes)
			packed.add(h.time + ":" + h.freq_hash);
		// the fourth partner of the first peak (50/60) is left out: three pairs per peak
		assertEquals(Arrays.asList(
				hash(10, 40, 50, 10), hash(10, 40, 35, 20), hash(10, 40, 45, 30),
				hash(20, 50, 35, 10), hash(20, 50, 45, 20), hash(20, 50, 60, 30),
				hash(30, 35, 45, 10), hash(30, 35, 60, 20),
				hash(40, 45, 60, 10)), packed);
	}

	/** Start frequency in bits 12-19, frequency difference (6 bits, two's complement) in 6-11, time difference in 0-5. */
	private static String hash(int time, int peak, int peak2, int dt) {
		return time + ":" + ((peak << 12) | (((peak2 - peak) & 63) << 6) | dt);
	}
}
