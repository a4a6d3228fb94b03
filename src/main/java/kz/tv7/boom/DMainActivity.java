/*
 * Splash screen: shows its layout, then after SPLASH_TIME ms opens the help slides on the first
 * launch, or the drawer activity otherwise, and finishes itself. Pressing back removes the pending
 * route before it runs.
 */
package kz.tv7.boom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import kz.tv7.boom.back.Experience;

public class DMainActivity extends FragmentActivity {
	private static final String		TAG = "DMainActivity";
	/**
	 * Delay in ms before routing: 2000 ms is 2 s.
	 */
	private static int SPLASH_TIME = 2000;

	private Handler                 mHandler = null;

	//----------------------------------------------------------------------------------------------------------------------
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmain);

		mHandler = new Handler();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Experience experience = Experience.getInstance(DMainActivity.this);

				// The first-launch mark is set before leaving, so every later launch goes to
				// DrawerActivity.
				if (experience.getUserLaunchFirstTime(TAG)) {
					// first time launching application
					experience.setUserLaunchFirstTime();

					Intent intent = new Intent(DMainActivity.this, HelpSlidesActivity.class);
					// Tells HelpSlidesActivity it was opened from the first launch and not from
					// elsewhere.
					intent.putExtra("first_time", true);
					startActivity(intent);
					DMainActivity.this.finish();
				}
				else{
					Intent intent = new Intent(DMainActivity.this, DrawerActivity.class);
					startActivity(intent);
					finish();
					// Called after startActivity and finish so the fade replaces the default
					// transition.
					overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
				}
			}
		}, SPLASH_TIME);
	}

	//----------------------------------------------------------------------------------------------------------------------
	@Override public void onBackPressed() {
		if (mHandler != null) {
			// Removes the delayed Runnable, so no activity opens after the user has left the
			// splash.
			mHandler.removeCallbacksAndMessages(null);
		}
		finish();
		super.onBackPressed();
	}
}
