/*
 * Lists teams from a PlayersModel, one row per team with its image, name and four share buttons.
 * All rows share one OnSocialPressedListener. Each bind stores the row's TeamModel in the buttons'
 * tags. On click the listener maps the button id to a LoginModel login type and passes that team
 * to the hosting activity's onSocialShare.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.PlayersModel;
import kz.tv7.boom.models.TeamModel;

public class PlayersAdapter extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Activity m_activity;
	private DisplayImageOptions m_displayOptions;
	public PlayersAdapterShareNotifier m_notifierShare;
	private OnSocialPressedListener m_listener;
	public PlayersModel m_data;
	
	public PlayersAdapter(Activity activity, LayoutInflater inflater) {
		m_inflater = inflater;
		m_activity = activity;
		// The hosting activity must implement PlayersAdapterShareNotifier, or construction fails
		// with ClassCastException.
		m_notifierShare = (PlayersAdapterShareNotifier) activity;
		m_displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.build();
		m_listener = new OnSocialPressedListener();
		// Starts with an empty model so the adapter holds data before setData is first called.
		m_data = new PlayersModel();
	}
	
	public void setData(PlayersModel data) {
		m_data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero rows when no model or team list is set, so getView is never asked for a row without
		// data.
		return (m_data != null && m_data.m_teams != null) ? m_data.m_teams.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder vh;
		if (rowView == null) {
			vh = new ViewHolder();
			rowView = m_inflater.inflate(R.layout.teams_list_items, parent, false);
			vh.team_image = (ImageView) rowView.findViewById(R.id.team_image);
			vh.team_name = (TextView) rowView.findViewById(R.id.team_name);
			vh.button_share_fb = rowView.findViewById(R.id.button_share_fb);
			vh.button_share_vk = rowView.findViewById(R.id.button_share_vk);
			vh.button_share_tw = rowView.findViewById(R.id.button_share_tw);
			vh.button_share_mm = rowView.findViewById(R.id.button_share_mm);
			// Listeners are attached once, when the row is inflated; the shared listener reads the
			// team from the tag, so recycled rows need no new listener.
			vh.button_share_fb.setOnClickListener(m_listener);
			vh.button_share_vk.setOnClickListener(m_listener);
			vh.button_share_tw.setOnClickListener(m_listener);
			vh.button_share_mm.setOnClickListener(m_listener);
			rowView.setTag(vh);
        } else {
        	vh = (ViewHolder) rowView.getTag();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(m_data.m_teams.get(position).m_team_image, vh.team_image, m_displayOptions);
        vh.team_name.setText(m_data.m_teams.get(position).m_team_name);
        // Tags are reset on every bind, because a recycled row may still carry the team of its
        // previous position.
        vh.button_share_fb.setTag(m_data.m_teams.get(position));
        vh.button_share_vk.setTag(m_data.m_teams.get(position));
        vh.button_share_tw.setTag(m_data.m_teams.get(position));
        vh.button_share_mm.setTag(m_data.m_teams.get(position));
        return rowView;
    }
	
	/**
	 * Caches a row's child views so rebinding skips findViewById.
	 */
	public static class ViewHolder {
		ImageView team_image;
		TextView team_name;
		View button_share_fb;
		View button_share_vk;
		View button_share_tw;
		View button_share_mm;
	}
	
	public interface PlayersAdapterShareNotifier {
		public void onSocialShare(int network, TeamModel team);
	}
	
	private class OnSocialPressedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click from a view whose id matches none of the four buttons is ignored.
			if (m_notifierShare != null) {
				if (v.getId() == R.id.button_share_fb)
					m_notifierShare.onSocialShare(LoginModel.LOGIN_TYPE_FB, (TeamModel) v.getTag());
				else if (v.getId() == R.id.button_share_vk)
					m_notifierShare.onSocialShare(LoginModel.LOGIN_TYPE_VK, (TeamModel) v.getTag());
				else if (v.getId() == R.id.button_share_tw)
					m_notifierShare.onSocialShare(LoginModel.LOGIN_TYPE_TW, (TeamModel) v.getTag());
				else if (v.getId() == R.id.button_share_mm)
					m_notifierShare.onSocialShare(LoginModel.LOGIN_TYPE_MM, (TeamModel) v.getTag());
			}
		}
	}
}
