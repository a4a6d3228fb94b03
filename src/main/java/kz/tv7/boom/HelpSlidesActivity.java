/*
 * Shows a swipeable set of help slides in a ViewPager with a line indicator, and decides where the
 * user goes on leaving. The first_time extra read in onCreate is kept in m_isFirstTime. When it is
 * true, both the close menu action and the back key also start DrawerActivity with a fade
 * transition. Otherwise leaving only finishes this activity.
 */
package kz.tv7.boom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.LinePageIndicator;

public class HelpSlidesActivity extends ActionBarActivity {

	HelpSlidesFragmentAdapter mAdapter;
    ViewPager mPager;
    LinePageIndicator mIndicator;
    private boolean m_isFirstTime = false;
	public HelpSlidesActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_slides);
		
		// A missing extras bundle or missing key leaves m_isFirstTime false, so closing only
		// finishes.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("first_time"))
			m_isFirstTime = bundle.getBoolean("first_time");
		mAdapter = new HelpSlidesFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the pager has its adapter, because it reads the page count
        // from that adapter.
        mIndicator.setViewPager(mPager);
        final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.title_activity_help);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help_slides, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    final int id = item.getItemId();
	    if (id == R.id.action_close) {
	        if (m_isFirstTime) {
				Intent i = new Intent(this, DrawerActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
			}
	        finish();
	        return true;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// The back press finishes this activity first; the drawer is then started only on a first
		// run.
		super.onBackPressed();
		if (m_isFirstTime) {
			Intent i = new Intent(this, DrawerActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
		}
	}
}
