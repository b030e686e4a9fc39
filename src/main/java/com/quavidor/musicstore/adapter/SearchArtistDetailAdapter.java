/*
 * Binds the songs from an artist search into a RecyclerView, highlighting keyword matches in each
 * song name and showing the album name beneath it. For each row it compares the song id with
 * "playing_song_id" in shared preferences and with the global QuavidorConstants.IS_PLAYING and
 * IS_PAUSED flags. That comparison picks the overlay, the image alpha, the play or pause icon, and
 * which views accept clicks. Clicks are handled by the hosting SearchArtistSongListActivity, which
 * finds a row's song, position and play icon through view tags set here.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.SearchArtistSongListActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class SearchArtistDetailAdapter extends RecyclerView.Adapter<SearchArtistDetailAdapter.ViewHolder> 
{
	private Activity context;
	private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
	private String keyword;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
	 */
	private int lastPosition = -1;

	class ViewHolder extends RecyclerView.ViewHolder{
		private TextView songname,artistName;
		private CheckBox addtocart;
		private ImageView seekbar,song_album_image;
		private LinearLayout opacityFilter,slider_transparent;
		
		public ViewHolder(View itemView) {
			super(itemView);
			songname=(TextView)itemView.findViewById(R.id.mp3hindi_songlist_songname);
			artistName=(TextView)itemView.findViewById(R.id.mp3hindi_songlist_moviename);
			addtocart=(CheckBox)itemView.findViewById(R.id.addtocart);
			seekbar=(ImageView)itemView.findViewById(R.id.playIcon);
			opacityFilter=(LinearLayout)itemView.findViewById(R.id.opacityFilter);
			song_album_image=(ImageView)itemView.findViewById(R.id.song_album_image);
			slider_transparent=(LinearLayout)itemView.findViewById(R.id.slider_transparent);
		}
	}

	public SearchArtistDetailAdapter(Activity context, ArrayList<MP3HindiSongListPojo> listdata,String keyword)
	{
		this.context = context;
		this.arrayCategoryList = listdata;
		// Turns each "%20" in an encoded keyword into a space so it can match display names; a
		// null keyword throws here.
		this.keyword=keyword.replace("%20", " ");
	}

	@Override
	public int getItemCount() {
		return arrayCategoryList.size();
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Clears any running entry animation so that a holder recycled for another position does
		// not carry it along.
		holder.itemView.clearAnimation();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) 
	{

		final MP3HindiSongListPojo categoryVO =arrayCategoryList.get(position) ;
		// With no keyword, the plain song name is shown without searching.
		if(keyword!=null && keyword.length()>0){
			int startPos = categoryVO.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
			Spannable spannable = new SpannableString(categoryVO.getSong_name());
			if(startPos != -1)
			{
				int endPos = startPos ;

				// highlight every occurrence of the keyword in the song name
				while (true) {     
					// Each pass searches from the end of the previous match. For keyword "la" in
					// "La La Land", it marks [0,2), [3,5) and [6,8), then the search from 8
					// returns -1.
					startPos = categoryVO.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US),endPos);    
					if (startPos >= 0) {     
						endPos = startPos + keyword.length();     
						ColorStateList myList = new ColorStateList(new int[][] {new int[0]},	new int[] {Color.parseColor(context.getResources().getString(R.string.highlightedText))});	
						TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList, null);    
						if(startPos != -1)
							spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.songname.setText(spannable);

					} else {     
						break;     
					}     
				}
			} else{

				holder.songname.setText(categoryVO.getSong_name());
			}
		}else{
			holder.songname.setText(categoryVO.getSong_name());
		}
		holder.artistName.setText(categoryVO.getAlbum_name());
		// The pojo's is_playing flag is rewritten on every bind, so it always follows the stored
		// preference. getFromPrefs never returns null, so equals here cannot throw.
		if(getFromPrefs("playing_song_id").equals(categoryVO.getSong_id()))
			categoryVO.setIs_playing(true);
		else
			categoryVO.setIs_playing(false);
		if(categoryVO.getAlbum_image()!=null){
			((SearchArtistSongListActivity)context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image),(int) context.getResources().getDimension(R.dimen.song_listing_album_image), categoryVO.getAlbum_image(), holder.song_album_image);
		}
		// Dim alpha for the loaded song's image, parsed from a string resource; a non-numeric
		// value makes Float.valueOf throw NumberFormatException.
		float alpha_value=Float.valueOf(context.getResources().getString(R.string.alpha_value));
		if(categoryVO.is_playing())
		{
			// For the current song while playback is on, every click target stays active.
			// Otherwise only the cart checkbox stays wired, and the play icon, name and slider
			// drop their listeners.
			if(QuavidorConstants.IS_PLAYING)
			{
				setClick(holder);
			}else{
				holder.addtocart.setOnClickListener((SearchArtistSongListActivity)context);
				holder.seekbar.setOnClickListener(null);
				holder.songname.setOnClickListener(null);
				holder.slider_transparent.setOnClickListener(null);
			}
			holder.seekbar.setVisibility(View.VISIBLE);
			holder.song_album_image.setAlpha(alpha_value);
			holder.opacityFilter.setVisibility(View.VISIBLE);
			holder.seekbar.setImageResource(R.mipmap.pause_icon);
		}else{
			setClick(holder);
			holder.seekbar.setVisibility(View.GONE);
			holder.song_album_image.setAlpha(1.0f);
			holder.opacityFilter.setVisibility(View.GONE);
			holder.seekbar.setImageResource(R.mipmap.play_icon);
		}
		// These checks run after the block above and override its visuals. The current song
		// playing and unpaused shows the pause icon. The current song paused shows the play icon,
		// still dimmed. A non-current row with nothing playing or paused is fully reset. Any other
		// combination keeps what the block above set.
		if(getFromPrefs("playing_song_id").equals(categoryVO.getSong_id()) && QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED)
		{
			holder.seekbar.setVisibility(View.VISIBLE);
			holder.song_album_image.setAlpha(alpha_value);
			holder.opacityFilter.setVisibility(View.VISIBLE);
			holder.seekbar.setImageResource(R.mipmap.pause_icon);
		}else if(getFromPrefs("playing_song_id").equals(categoryVO.getSong_id()) && QuavidorConstants.IS_PLAYING && QuavidorConstants.IS_PAUSED)
		{
			holder.seekbar.setVisibility(View.VISIBLE);
			holder.song_album_image.setAlpha(alpha_value);
			holder.opacityFilter.setVisibility(View.VISIBLE);
			holder.seekbar.setImageResource(R.mipmap.play_icon);
		}else if(!getFromPrefs("playing_song_id").equals(categoryVO.getSong_id()) && !QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED)
		{
			holder.seekbar.setVisibility(View.GONE);
			holder.song_album_image.setAlpha(1.0f);
			holder.opacityFilter.setVisibility(View.GONE);
			holder.seekbar.setImageResource(R.mipmap.play_icon);
		}
		// Tapping the album image forwards to the play icon, so it runs that icon's listener, and
		// runs no handler when that listener was cleared above.
		holder.song_album_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	holder.seekbar.performClick();
            }
        });
		// These tags let the single activity listener identify the clicked row. R.string.data
		// holds the song, R.string.key holds its position, and the cart checkbox stores itself
		// under R.string.addtocart_id.
		holder.addtocart.setTag(R.string.data,categoryVO);
		holder.addtocart.setTag(R.string.addtocart_id,holder.addtocart);
		holder.seekbar.setTag(R.string.key,position);
		holder.seekbar.setTag(R.string.data,categoryVO);
		// Marks clicks that come from the play icon itself. The name and slider instead carry the
		// play icon under R.string.seekbar_id, so the handler can change its image.
		holder.seekbar.setTag(R.string.from,R.id.playIcon);
		holder.songname.setTag(R.string.key,position);
		holder.songname.setTag(R.string.data,categoryVO);
		holder.songname.setTag(R.string.seekbar_id,holder.seekbar);
		holder.slider_transparent.setTag(R.string.key,position);
		holder.slider_transparent.setTag(R.string.data,categoryVO);
		holder.slider_transparent.setTag(R.string.seekbar_id,holder.seekbar);
		setAnimation(holder.itemView, position);
	}

	private void setAnimation(View viewToAnimate, int position) {
		// Only rows bound at a position beyond the last animated one slide in, so scrolling back
		// up shows rows without animation.
		if (position > lastPosition) {
			int animationId = position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top;
			Animation animation = AnimationUtils.loadAnimation(context, animationId);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	public String getFromPrefs(String key) {
		// Mode 0 is Context.MODE_PRIVATE, and a missing key yields "" rather than null.
		SharedPreferences settings = context.getSharedPreferences("com.quavidor.musicstore.prefs", 0);
		return settings.getString(key, "");
	}

	private void setClick(ViewHolder holder)
	{
		// All four targets share the host activity as listener, so the context passed in must be a
		// SearchArtistSongListActivity.
		holder.addtocart.setOnClickListener((SearchArtistSongListActivity)context);
		holder.seekbar.setOnClickListener((SearchArtistSongListActivity)context);
		holder.songname.setOnClickListener((SearchArtistSongListActivity)context);
		holder.slider_transparent.setOnClickListener((SearchArtistSongListActivity)context);
	}

}
