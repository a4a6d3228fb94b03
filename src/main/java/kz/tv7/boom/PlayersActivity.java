/*
 * Shows the players of one team, whose name and players JSON arrive as the name and players string
 * extras. The players string is parsed into a TeamModel that TeamAdapter displays, and the team
 * name becomes the action bar title. Leaving by back or by the up arrow plays a slide-out
 * animation.
 */
package kz.tv7.boom;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import kz.tv7.boom.models.TeamModel;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayersActivity extends ActionBarActivity {
	private static final String TAG = "PlayersActivity";
	private ListView m_listView;
	private TeamAdapter m_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_players);
		String name = null;
		String data = null;
		final Bundle bundle = getIntent().getExtras();
		// finish() only schedules the activity to close; the rest of onCreate still runs after a
		// missing extra.
		if (bundle != null && bundle.containsKey("name"))
			name = bundle.getString("name");
		else
			finish();
		if (bundle != null && bundle.containsKey("players"))
			data = bundle.getString("players");
		else
			finish();
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(name);
		
		m_listView = (ListView) findViewById(R.id.players_list);
		m_adapter = new TeamAdapter(this, getLayoutInflater());
		m_listView.setAdapter(m_adapter);

		TeamModel t = null;
		// A parse failure closes the activity; the model created before the parse is still handed
		// to the adapter.
		try {
			t = new TeamModel();
			t.parseJSON(new JSONArray(data));
		} catch (JSONException e) {
			finish();
		}
		m_adapter.setData(t);
	}
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
		// Runs after the back press has finished the activity, replacing the default exit
		// animation with the slide.
		overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
