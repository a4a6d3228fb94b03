/*
 * Supplies the ten fixed rows of a navigation drawer list. Position 0 is a profile header that
 * shows the signed-in user's avatar and name, or a placeholder image and a generic title when
 * signed out. Position 1 uses a game layout, and positions 2 to 9 share a plain item layout. The
 * item codes serve both as list positions and as keys to getStringIdByType, which maps each code
 * to its title string resource.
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

import kz.tv7.boom.back.BMLoginHelper;
import kz.tv7.boom.models.ProfileModel;

public class DrawerAdapter extends BaseAdapter {
	
	/**
	 * Item codes are also list positions, because getView compares position against them directly,
	 * so 0..9 is the on-screen order and must stay contiguous with getCount.
	 */
	public static final int DRAWER_ITEM_PROFILE		= 0;
	public static final int DRAWER_ITEM_GAME    	= 1;
	public static final int DRAWER_ITEM_RATING  	= 2;
	public static final int DRAWER_ITEM_PLAYERS 	= 3;
	public static final int DRAWER_ITEM_NEWS    	= 4;
	public static final int DRAWER_ITEM_RULES   	= 5;
	public static final int DRAWER_ITEM_WATCH   	= 6;
	
	public static final int DRAWER_ITEM_HASHTAG 		= 7;
	public static final int DRAWER_ITEM_ABOUT   		= 8;
	public static final int DRAWER_ITEM_SPONSOR			= 9;
	
	
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Image options for the avatar: cached in memory and on disk, EXIF orientation respected, and
	 * decoded as RGB_565 to use two bytes per pixel instead of four.
	 */
	private DisplayImageOptions m_displayOptions;	

	public DrawerAdapter(Context context, LayoutInflater inflater)
	{
		m_context = context;
		m_inflater = inflater;
		m_displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	@Override
	public int getCount() {
		// Fixed at the ten codes 0..9; adding an item means raising this count, adding a branch in
		// getView and adding a case in getStringIdByType.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no model object; callers work from the position and the item codes.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so a click handler can treat the id as an item code.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and each call inflates a new row, so the profile header always
		// reflects the current login state and the stored ProfileModel.
		View rowView;
		
		if(position==DRAWER_ITEM_PROFILE)
		{
			if(BMLoginHelper.isLoggined(m_context))
			{			
				rowView = m_inflater.inflate(R.layout.drawer_header, parent, false);
				TextView textView = (TextView)rowView.findViewById(R.id.textView);
				ImageView iw = (ImageView)rowView.findViewById(R.id.avataraView);
				// The profile is read from storage on each call, and the label joins the first
				// name with a space and the last name. A first name alone gives just that name, a
				// last name alone gives it with a leading space, and two nulls give an empty
				// label.
				ProfileModel m = ProfileModel.load(m_context);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(m.m_userSmallAvatar, iw, m_displayOptions);
				String name = "";
				if(m.m_userFirstName!=null)
					name += m.m_userFirstName;
				if(m.m_userLastName!=null)
					name += " "+m.m_userLastName;
				textView.setText(name);
			}
			else
			{
				rowView = m_inflater.inflate(R.layout.drawer_header, parent, false);
				TextView textView = (TextView)rowView.findViewById(R.id.textView);
				ImageView iw = (ImageView)rowView.findViewById(R.id.avataraView);
				iw.setImageResource(R.drawable.ava_pl);
				textView.setText(R.string.drawer_title_profile);
			}
		}
		else
		if(position==DRAWER_ITEM_GAME)
		{
			rowView = m_inflater.inflate(R.layout.drawer_game, parent, false);
			TextView textView = (TextView)rowView.findViewById(R.id.textView);			
			textView.setText(getStringIdByType(DRAWER_ITEM_GAME));
		}
		else
		{
			// Positions 2..9 share this layout; a position outside 0..9 would also land here and
			// keep the layout's own text.
			rowView = m_inflater.inflate(R.layout.drawer_item, parent, false);
			TextView textView = (TextView)rowView.findViewById(R.id.textView);
			
			if(position==DRAWER_ITEM_RATING)
				textView.setText(getStringIdByType(DRAWER_ITEM_RATING));
			else
			if(position==DRAWER_ITEM_PLAYERS)
				textView.setText(getStringIdByType(DRAWER_ITEM_PLAYERS));
			else
			if(position==DRAWER_ITEM_NEWS)
				textView.setText(getStringIdByType(DRAWER_ITEM_NEWS));
			else
			if(position==DRAWER_ITEM_RULES)
				textView.setText(getStringIdByType(DRAWER_ITEM_RULES));
			else
			if(position==DRAWER_ITEM_WATCH)
				textView.setText(getStringIdByType(DRAWER_ITEM_WATCH));
			else
			if(position==DRAWER_ITEM_HASHTAG)
				textView.setText(getStringIdByType(DRAWER_ITEM_HASHTAG));
			else
			if(position==DRAWER_ITEM_ABOUT)
				textView.setText(getStringIdByType(DRAWER_ITEM_ABOUT));
			else
			if(position==DRAWER_ITEM_SPONSOR)
					textView.setText(getStringIdByType(DRAWER_ITEM_SPONSOR));
		}
		return rowView;
	}
	
	/**
	 * Maps an item code to its title resource, and any code outside 0..9, such as 10 or -1, gets
	 * drawer_title_unknown. It is static, so code outside the adapter can title a section by its
	 * code.
	 */
	static public int getStringIdByType(int type)
	{
		int string_id = R.string.drawer_title_unknown;
		switch(type)
		{
			case DRAWER_ITEM_PROFILE: string_id = R.string.drawer_title_profile;break;
			case DRAWER_ITEM_GAME: string_id = R.string.drawer_title_game;break;
			case DRAWER_ITEM_RATING: string_id = R.string.drawer_title_rating;break;
			case DRAWER_ITEM_PLAYERS: string_id = R.string.drawer_title_players; break;
			case DRAWER_ITEM_NEWS: string_id = R.string.drawer_title_news; break;
			case DRAWER_ITEM_RULES: string_id = R.string.drawer_title_rules; break;
			case DRAWER_ITEM_WATCH: string_id = R.string.drawer_title_watch; break;
			case DRAWER_ITEM_HASHTAG: string_id = R.string.drawer_title_hashtag; break;
			case DRAWER_ITEM_ABOUT: string_id = R.string.drawer_title_about; break;
			case DRAWER_ITEM_SPONSOR: string_id = R.string.drawer_title_sponsor; break;			
		}
		return string_id;
	}
}
