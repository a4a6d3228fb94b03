/*
 * Supplies the help pager with one fragment per layout in FRAGMENTS, built through
 * HelpSlideFragment.createFragment, and reports no icons.
 */
package kz.tv7.boom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

public class HelpSlidesFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	protected static final int[] FRAGMENTS = new int[] { R.layout.fragment_hslide_1, R.layout.fragment_hslide_2, R.layout.fragment_hslide_3, R.layout.fragment_hslide_4 };
	/**
	 * Fixed at the array length, four slides, so positions 0 to 3 index FRAGMENTS directly.
	 */
	private int mCount = FRAGMENTS.length;

    public HelpSlidesFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getIconResId(int index) {
        // Zero means no icon for any page.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return HelpSlideFragment.createFragment(HelpSlidesFragmentAdapter.FRAGMENTS[position]);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
