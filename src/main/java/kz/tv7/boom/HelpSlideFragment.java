/*
 * Shows one help slide whose layout id comes in through the fragment's arguments.
 */
package kz.tv7.boom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One help slide: shows the layout given to createFragment.
 */
public class HelpSlideFragment extends Fragment {
	private static final String ARG_LAYOUT = "layout_id";

	/**
	 * The id goes into the arguments, which the system keeps when it re-creates the fragment, so
	 * onCreateView can still read it.
	 */
	public static HelpSlideFragment createFragment(int layoutId) {
		HelpSlideFragment fragment = new HelpSlideFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layoutId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
	}
}
