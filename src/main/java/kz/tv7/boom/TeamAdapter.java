/*
 * Lists the players of a TeamModel, one row per player, with a name, a description and the
 * player's big avatar shown twice: blurred as a background and plain in front. Images go through
 * the shared Universal Image Loader instance, using two option sets built once in the constructor.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package kz.tv7.boom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import kz.tv7.boom.models.TeamModel;
import kz.tv7.boom.utils.BlurProcessor;

public class TeamAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private Context m_context;
	private DisplayImageOptions m_playerDisplayOptions;
	/**
	 * Blurs each image with BlurProcessor before caching it. Resetting the view first stops a
	 * reused row from showing the previous player's background.
	 */
	private DisplayImageOptions m_displayBlurOptions;
	public TeamModel m_data;
	
	public TeamAdapter(Context context, LayoutInflater inflater) {
		m_inflater = inflater;
		m_context = context;
		
		// The player image shows the ava_pl placeholder while loading, on failure and for an empty
		// URL. ARGB_4444 keeps the alpha channel at lower memory.
		m_playerDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_4444)
			.showImageForEmptyUri(R.drawable.ava_pl)
			.showImageOnFail(R.drawable.ava_pl)
			.showImageOnLoading(R.drawable.ava_pl)
			.build();
		
		m_displayBlurOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.preProcessor(new BlurProcessor(173, m_context))
			.resetViewBeforeLoading(true)
			.build();
		
		// An empty model lets getCount run before setData is called; with no player list it
		// returns 0.
		m_data = new TeamModel();
	}
	
	public void setData(TeamModel data) {
		m_data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_data != null && m_data.m_team_players != null ? m_data.m_team_players.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		ImageView player_image_bg;
    	ImageView player_img;
    	TextView player_name;
    	TextView player_text;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    ViewHolder vh;
	    // A new row inflates the layout and stores its views in the tag; a recycled row takes them
	    // back from the tag.
	    if (rowView == null) {
	    	vh = new ViewHolder();
	    	rowView = m_inflater.inflate(R.layout.team_list_item, parent, false);
	    	vh.player_image_bg = (ImageView) rowView.findViewById(R.id.player_image_bg);
	    	vh.player_img = (ImageView) rowView.findViewById(R.id.player_img);
	    	vh.player_name = (TextView) rowView.findViewById(R.id.player_name);	    	
	    	vh.player_text = (TextView) rowView.findViewById(R.id.player_text);	    	
	    	rowView.setTag(vh);
	    } else {
	    	vh = (ViewHolder)rowView.getTag();
	    }	  
	      
	    ImageLoader imageLoader = ImageLoader.getInstance();
	    imageLoader.displayImage(m_data.m_team_players.get(position).m_player_avatar_big, vh.player_image_bg, m_displayBlurOptions);
	    imageLoader.displayImage(m_data.m_team_players.get(position).m_player_avatar_big, vh.player_img, m_playerDisplayOptions);
	    
	    vh.player_name.setText(m_data.m_team_players.get(position).m_player_name);
	    vh.player_text.setText(m_data.m_team_players.get(position).m_player_description);
	    
	    return rowView;
	}
}
