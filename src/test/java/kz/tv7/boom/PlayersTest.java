/*
 * Exercises the players section. It covers the team list and its reload on pull-to-refresh, the
 * error toasts after stub changes the server's answers, PlayersActivity for one team with its rows
 * and images, and a team row's share button. The static players helper opens the section and waits
 * until the adapter holds two teams; each test here reads rows only after that.
 */
package kz.tv7.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import kz.tv7.boom.models.PlayersModel;
import kz.tv7.boom.models.ShareInfoModel;
import kz.tv7.boom.widgets.FixedSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The players section: the teams from Teams with refresh and its error toasts, a team's players
 * with their blurred backgrounds, and sharing a team.
 */
public class PlayersTest extends AppTest {

	@Test
	public void teamsLoadAndReloadAndBadAnswersSaySo() throws Exception {
		DrawerActivity drawer = loggedInDrawer().get();
		ListView teams = players(drawer);
		// Row 0 is built straight from the adapter, so its views can be read without laying out
		// the list.
		View row = teams.getAdapter().getView(0, null, teams);
		assertEquals("Восходящие звезды", ((TextView) row.findViewById(R.id.team_name)).getText().toString());
		// The team image arrives later, so it is waited for rather than asserted at once.
		waitFor("team image", () -> ((ImageView) row.findViewById(R.id.team_image)).getDrawable() != null);

		FixedSwipeRefreshLayout swipe = (FixedSwipeRefreshLayout) drawer.findViewById(R.id.swipe_refresh_layout);
		((PlayersAdapter) teams.getAdapter()).setData(new PlayersModel());
		pullToRefresh(swipe);
		// The wait needs the teams back and the spinner stopped.
		waitFor("reload", () -> teams.getAdapter().getCount() == 2 && !swipe.isRefreshing());

		stub("reset");
		pullToRefresh(swipe);
		String badStatus = drawer.getString(R.string.error_update_teams_response_status_error);
		// After stub("reset") the refresh answer ends in the bad-status toast.
		waitFor("bad status toast", () -> badStatus.equals(ShadowToast.getTextOfLatestToast()));

		stub("down?on=1");
		pullToRefresh(swipe);
		String failed = drawer.getString(R.string.error_update_teams_json_error);
		// After stub("down?on=1") the refresh ends in the JSON error toast instead.
		waitFor("failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTeamOpensItsPlayersWithBlurredBackgroundsAndUpOrBackClose() throws Exception {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		ListView teams = players(drawer);
		// Clicking position 1 starts PlayersActivity; the recorded intent builds the activity here
		// and again further down.
		teams.performItemClick(null, 1, 1);
		Intent opened = shadowOf(drawer).getNextStartedActivity();
		PlayersActivity team = Robolectric.buildActivity(PlayersActivity.class, opened).setup().get();
		assertEquals("Миллионеры", team.getSupportActionBar().getTitle());
		ListView list = (ListView) team.findViewById(R.id.players_list);
		assertEquals(4, list.getAdapter().getCount());
		// Row 3 is the last of the team's four players.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Алия Нурланова", ((TextView) row.findViewById(R.id.player_name)).getText().toString());
		assertEquals("Архитектор", ((TextView) row.findViewById(R.id.player_text)).getText().toString());
		ImageView avatar = (ImageView) row.findViewById(R.id.player_img);
		ImageView background = (ImageView) row.findViewById(R.id.player_image_bg);
		// The wait needs the blurred background set and the avatar holding a drawable other than
		// the ava_pl placeholder.
		waitFor("avatar and blurred background", () -> background.getDrawable() != null
				&& avatar.getDrawable() != null && avatar.getDrawable() != team.getResources().getDrawable(R.drawable.ava_pl));

		// The Up item must finish the screen; a second instance from the same intent checks that
		// Back finishes it too.
		shadowOf(team).clickMenuItem(android.R.id.home);
		assertTrue(team.isFinishing());
		PlayersActivity again = Robolectric.buildActivity(PlayersActivity.class, opened).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void aTeamsShareButtonsOpenShareActivityAboutThatTeam() throws Exception {
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		ListView teams = players(drawer);
		View row = teams.getAdapter().getView(1, null, teams);
		row.findViewById(R.id.button_share_vk).performClick();
		Intent share = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Type 2 is the number the VK button sends, matching the profile's VK share button.
		assertEquals(2, share.getIntExtra("type", 0));
		ShareInfoModel info = new ShareInfoModel();
		info.deserialize(share.getStringExtra("info"));
		// The shared text names the team of row 1; the text is the failure message.
		assertTrue(info.mText, info.mText.contains("Миллионеры"));
	}

	static ListView players(DrawerActivity drawer) throws Exception {
		PagesTest.open(drawer, DrawerAdapter.DRAWER_ITEM_PLAYERS);
		ListView teams = (ListView) drawer.findViewById(R.id.team_list);
		waitFor("teams", () -> teams.getAdapter().getCount() == 2);
		// Idles after the wait so views updated by the load are current for the caller.
		shadowOf(Looper.getMainLooper()).idle();
		return teams;
	}
}
