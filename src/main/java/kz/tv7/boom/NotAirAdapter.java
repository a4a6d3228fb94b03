/*
 * Feeds a ListView with one fixed header row followed by a row for each video in the
 * VideoDataModel. Position 0 is the header, whose button clicks go through OnGamePressedListener
 * to the NotAirGameStartListener given to the constructor. Positions from 1 on map to m_videoList
 * index position minus 1. Video rows are filled through a ViewHolder kept in the view tag, and
 * their images load asynchronously through the shared ImageLoader with memory and disk caching.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import kz.tv7.boom.models.VideoDataModel;

public class NotAirAdapter extends BaseAdapter {
	private OnGamePressedListener m_buttonObserver = new OnGamePressedListener();
	private LayoutInflater m_inflater;
	private Activity m_activity;
	private DisplayImageOptions m_displayOptions;
	public VideoDataModel m_data;
	private NotAirGameStartListener m_notifier;
	
	public NotAirAdapter(Activity activity, LayoutInflater inflater, NotAirGameStartListener listener) {
		m_inflater = inflater;
		m_activity = activity;
		m_data = new VideoDataModel();
		// ARGB_4444 uses half the bitmap memory of ARGB_8888, at lower colour depth.
		m_displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.build();
		m_notifier = listener;
	}
	
	public void setData(VideoDataModel data) {
		m_data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Count is list size plus one for the header, e.g. 3 videos give 4 rows; with no data only
		// the header row remains.
		return (m_data != null && m_data.m_videoList != null) ? m_data.m_videoList.size() + 1 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types, matching getItemViewType, let ListView recycle header and video rows
		// separately, so a reused view always has its position's layout.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; rows are built straight from m_data in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder vh = null;
		if (rowView == null) {
			if (position == 0) {
				rowView = m_inflater.inflate(R.layout.video_list_header, parent, false);
				Button button = (Button) rowView.findViewById(R.id.button_secons_screen_game);
				button.setOnClickListener(m_buttonObserver);
			} else {
				vh = new ViewHolder();
				rowView = m_inflater.inflate(R.layout.video_list_item, parent, false);
				vh.video_image = (ImageView) rowView.findViewById(R.id.video_image);
				vh.video_name = (TextView) rowView.findViewById(R.id.video_name);
				vh.video_date = (TextView) rowView.findViewById(R.id.video_date);
				rowView.setTag(vh);
			}
        } else {
        	// Only video rows carry a ViewHolder tag; the header view is reused as is because its
        	// content never changes.
        	if (position != 0)
        		vh = (ViewHolder) rowView.getTag();
        }
		if (position != 0) {
	        ImageLoader imageLoader = ImageLoader.getInstance();
	        // Row 1 shows list element 0, hence the offset of one.
	        imageLoader.displayImage(m_data.m_videoList.get(position - 1).m_img_url, vh.video_image, m_displayOptions);
	        vh.video_name.setText(m_data.m_videoList.get(position - 1).m_text);
	        vh.video_date.setText(m_data.m_videoList.get(position - 1).m_date);
		}
        return rowView;
    }
	
	public static class ViewHolder {
		ImageView video_image;
		TextView video_name;
		TextView video_date;
	}
	
	public interface NotAirGameStartListener {
		public void secondScreenAudioPressed();
	}
	
	private class OnGamePressedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With a null listener the header button does nothing.
			if (m_notifier != null) {
				m_notifier.secondScreenAudioPressed();
			}
		}
	}
}
