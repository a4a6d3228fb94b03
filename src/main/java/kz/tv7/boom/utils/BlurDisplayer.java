package kz.tv7.boom.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a blurred copy of the loaded image, for backgrounds behind an avatar.
 */
public class BlurDisplayer implements BitmapDisplayer {
	private static final int RADIUS = 20;

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(BlurProcessor.blur(bitmap, RADIUS));
	}
}
