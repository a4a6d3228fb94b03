/*
 * Shows a cancelable dialog with no title, a text and two buttons, and reports the pressed button
 * to a listener. The text comes as a string resource id kept both in a field and in the fragment
 * arguments, so onCreate can read it back. The listener comes from setCallback or, failing that,
 * from the host activity in onAttach.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PopupNoticeDialogFragment extends DialogFragment {
	public interface PopupNoticeListener {
		void onGoClick();
		void onCancelClick();
	}
	
	private PopupNoticeListener mListener;
	/**
	 * -1 means no text was given, and the layout's own text stays.
	 */
	private int m_resIdText = -1;
	private TextView m_text;
	
	public void setCallback(PopupNoticeListener listener) {
		mListener = listener;
	}
	
	/**
	 * Call this before the dialog is shown: onCreate takes the text from these arguments.
	 */
	public void setNoticeText(int resId) {
		m_resIdText = resId;
		// kept in the arguments, which a fragment made anew (e.g. after a rotation) gets back
		Bundle args = new Bundle();
		args.putInt("text", resId);
		setArguments(args);
	}
	
	public PopupNoticeDialogFragment() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// a fragment made anew has lost its callback: the host activity takes the clicks
		if (mListener == null && activity instanceof PopupNoticeListener)
			mListener = (PopupNoticeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			m_resIdText = getArguments().getInt("text", -1);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_popup_notice, container, false);
		Button cancelButton = (Button) v.findViewById(R.id.button_cancel);
		Button goButton = (Button) v.findViewById(R.id.button_go);
		m_text = (TextView) v.findViewById(R.id.popup_text);
		if (m_resIdText != -1)
			m_text.setText(m_resIdText);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs; with no listener, a click only
				// closes it.
				dismiss();
				if (mListener != null) {
					mListener.onCancelClick();
				}
			}
		});
		goButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onGoClick();
				}
			}
		});
		return v;
	}
}
