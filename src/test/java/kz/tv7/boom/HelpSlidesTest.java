/*
 * Checks HelpSlidesActivity's four-page pager and how it exits. With the first_time extra, both
 * the close menu item and back start DrawerActivity; without the extra, close only finishes the
 * activity.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Four slides with the line indicator on the pager; closing goes on to the drawer only on a
 * first launch.
 */
public class HelpSlidesTest extends AppTest {

	@Test
	public void fourSlidesFollowedByTheIndicatorAndCloseOpensDrawerOnFirstLaunch() throws Exception {
		Intent first = new Intent().putExtra("first_time", true);
		HelpSlidesActivity slides = Robolectric.buildActivity(HelpSlidesActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// The indicator keeps its current page private, so reflection shows whether it followed
		// setCurrentItem(3) to the last slide.
		Field current = LinePageIndicator.class.getDeclaredField("mCurrentPage");
		current.setAccessible(true);
		assertEquals(3, current.get(slides.findViewById(R.id.indicator)));

		shadowOf(slides).clickMenuItem(R.id.action_close);
		assertEquals(DrawerActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
		assertTrue(slides.isFinishing());

		// A second activity with the same first-launch intent checks that back goes on to the
		// drawer just as close does.
		HelpSlidesActivity again = Robolectric.buildActivity(HelpSlidesActivity.class, first).setup().get();
		again.onBackPressed();
		assertEquals(DrawerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedFromAboutCloseOnlyCloses() {
		// Built with no first_time extra, as when the slides are opened from the about section.
		HelpSlidesActivity slides = Robolectric.buildActivity(HelpSlidesActivity.class).setup().get();
		shadowOf(slides).clickMenuItem(R.id.action_close);
		assertNull(shadowOf(slides).getNextStartedActivity());
		assertTrue(slides.isFinishing());
	}
}
