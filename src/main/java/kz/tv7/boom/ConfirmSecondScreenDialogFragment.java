/*
 * Shows a titleless, cancelable dialog with Start and Cancel buttons and reports the choice to the
 * listener given to setCallback. Each button dismisses the dialog before calling the listener, so
 * a listener must be set before any click. The developer logo's visibility depends on the current
 * time.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ConfirmSecondScreenDialogFragment extends DialogFragment {

	//----------------------------------------------------------------------------------------------------------------------
	public interface ConfirmSecondScreenListener {
		void onStartClick();
		void onCancelClick();
	}

	//----------------------------------------------------------------------------------------------------------------------
	private ConfirmSecondScreenListener					mListener;
	//----------------------------------------------------------------------------------------------------------------------
	public void setCallback(ConfirmSecondScreenListener listener) {
		mListener = listener;
	}

	//----------------------------------------------------------------------------------------------------------------------
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Theme 0 keeps the default dialog theme; only the title bar is removed.
		setStyle(STYLE_NO_TITLE, 0);
	}

	//----------------------------------------------------------------------------------------------------------------------
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_confirm_ss, container, false);

		Button	btn_cancel = (Button)view.findViewById(R.id.button_cancel);
		Button	btn_start = (Button)view.findViewById(R.id.button_start);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismiss();
				mListener.onCancelClick();
			}
		});
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismiss();
				mListener.onStartClick();
			}
		});

        // the developer logo is shown only after a fixed moment in time (unix seconds)
        View developer_logo = view.findViewById(R.id.id_developer_logo);
        // Milliseconds are divided by 1000 so they can be compared with the seconds value.
        if (System.currentTimeMillis() / 1000L > 1428624000L) {
            developer_logo.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE, not GONE, so the logo keeps its space and the layout is the same either
            // way.
            developer_logo.setVisibility(View.INVISIBLE);
        }

		return view;
	}

	//----------------------------------------------------------------------------------------------------------------------
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
