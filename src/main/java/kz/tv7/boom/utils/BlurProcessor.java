package kz.tv7.boom.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Blurs a loaded image before it is cached and shown. The blur is a box blur run three times
 * each way, close to a Gaussian of the given radius.
 */
public class BlurProcessor implements BitmapProcessor {
	private int m_radius;

	public BlurProcessor(int radius, Context context) {
		m_radius = radius;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		return blur(bitmap, m_radius);
	}

	public static Bitmap blur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			for (int y = 0; y < h; y++)
				boxBlur(pixels, y * w, 1, w, radius);
			for (int x = 0; x < w; x++)
				boxBlur(pixels, x, w, h, radius);
		}
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	// averages each of the n pixels at start, start + step, ... over a window of +-radius
	private static void boxBlur(int[] pixels, int start, int step, int n, int radius) {
		int r = Math.min(radius, n - 1);
		int[] line = new int[n];
		for (int i = 0; i < n; i++)
			line[i] = pixels[start + i * step];
		for (int shift = 0; shift < 32; shift += 8) {
			long sum = 0;
			for (int i = -r; i <= r; i++)
				sum += (line[Math.max(0, Math.min(n - 1, i))] >>> shift) & 0xFF;
			for (int i = 0; i < n; i++) {
				int value = (int) (sum / (2 * r + 1));
				int index = start + i * step;
				pixels[index] = (pixels[index] & ~(0xFF << shift)) | (value << shift);
				sum += ((line[Math.min(n - 1, i + r + 1)] >>> shift) & 0xFF) - ((line[Math.max(0, i - r)] >>> shift) & 0xFF);
			}
		}
	}
}
