/*
 * Runs DMainActivity as the splash and checks its timed hand-off: nothing has started at 1.9
 * seconds, the next screen has started by 2.1 seconds, and the splash is finishing. On a first
 * launch the next screen is the help slides with first_time set. A second splash in the same test
 * goes to the drawer, so the first-launch state lasts between them. Native graphics mode lets
 * saveScreen render the slides into a real PNG.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launch as the launcher does it: the splash, then the help slides on a first launch (saved as
 * target/screen.png) or the drawer later; back on the splash opens nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchShowsHelpSlidesThenLaterLaunchOpensDrawer() throws Exception {
		DMainActivity splash = Robolectric.buildActivity(DMainActivity.class).setup().get();
		// Idling 1900 ms and then 200 more brackets the splash's delay between 1.9 and 2.1
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HelpSlidesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_time", false));
		assertTrue(splash.isFinishing());

		ActivityController<HelpSlidesActivity> slides = Robolectric.buildActivity(HelpSlidesActivity.class, next).setup();
		saveScreen(slides.get().getWindow().getDecorView(), new File("target/screen.png"));

		DMainActivity again = Robolectric.buildActivity(DMainActivity.class).setup().get();
		// 2100 ms in one step is past the same bracket, so the drawer must have started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(DrawerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheSplashOpensNothing() {
		DMainActivity splash = Robolectric.buildActivity(DMainActivity.class).setup().get();
		splash.onBackPressed();
		// Three seconds is past the splash's delay, so any start it still had pending would show
		// up here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	static void saveScreen(View root, File file) throws Exception {
		// The view is measured and laid out at a fixed 480 by 800 before drawing, so the image has
		// exactly the bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs creates the target directory when it is missing; its result is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
