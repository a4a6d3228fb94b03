/*
 * Checks the drawer's list, whose ten rows each either swap the fragment in the container and set
 * the action bar title, or start an ACTION_VIEW intent for a web page. The header row shows the
 * profile label until login and then a player number. section() and header() read the current
 * fragment and the first row's text for both tests.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The drawer: each section from the list with its title, the web links, and the header that
 * shows the profile once logged in.
 */
public class DrawerTest extends AppTest {

	@Test
	public void eachSectionOpensWithItsTitleAndLinksStartTheirPages() {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// setup() takes the activity through create, start and resume, and the game section is the
		// one shown first.
		assertTrue(section(drawer) instanceof Game2Fragment);
		assertEquals("Игра", drawer.getSupportActionBar().getTitle());

		// sections and links are read in parallel by row: a null section marks a link row, so rows
		// 6, 7 and 9 expect an intent instead of a fragment.
		Class<?>[] sections = {ProfileFragment.class, Game2Fragment.class, RatingFragment.class, PlayersFragment.class,
				NewsFragment.class, RulesFragment.class, null, null, AboutFragment.class, null};
		String[] links = {null, null, null, null, null, null, "http://boom.example/watch", "http://boom.example/hashtag",
				null, "http://sponsor.example/"};
		ListView list = (ListView) drawer.findViewById(R.id.drawer_list);
		for (int i = 0; i < sections.length; i++) {
			list.performItemClick(null, i, i);
			// Idling commits the fragment transaction before the container is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (sections[i] != null) {
				assertEquals(sections[i], section(drawer).getClass());
				// The expected title comes from DrawerAdapter's string for the row's type, which
				// relies on the row index and the type being the same number.
				assertEquals(drawer.getString(DrawerAdapter.getStringIdByType(i)), drawer.getSupportActionBar().getTitle());
			} else {
				// getNextStartedActivity removes the intent it returns, so each link row is
				// checked against its own start.
				Intent link = shadowOf(drawer).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, link.getAction());
				assertEquals(links[i], link.getDataString());
			}
		}
	}

	@Test
	public void headerShowsTheProfileOnceLoggedIn() throws Exception {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		ListView list = (ListView) drawer.findViewById(R.id.drawer_list);
		assertEquals("Профиль", header(list));
		// Login starts through the drawer's game-fragment callback, and the header is polled until
		// it shows a player number instead of the profile label.
		drawer.onGameFragment_LogIn();
		chooseNetwork(1);
		waitFor("login", () -> header(list).startsWith("Игрок №"));
	}

	static String header(ListView list) {
		// The first row's view is built afresh from the adapter instead of being read from the
		// laid-out list, so it reflects the adapter's current data.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView)).getText().toString();
	}

	static Fragment section(DrawerActivity drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
