/*
 * Shows song search results in a list view and inflates a fresh row for every position. Each row
 * gets the song name with every keyword match bolded in the highlight colour, the album name and
 * the song's own image. The row's song is checked against the playing_song_id preference and the
 * IS_PLAYING and IS_PAUSED flags to pick the play or pause icon, the overlay and the listeners.
 * Taps on the icon, name, strip and art go to the GlobalSearchActivity through tags, and the cart
 * box opens the activity's quick action for the song.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GlobalSearchActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalSearchSongsAdapter extends BaseAdapter
{
	private GlobalSearchActivity activity;
	private ArrayList<MP3HindiSongListPojo> songs;
	private String keyword;

	public GlobalSearchSongsAdapter(GlobalSearchActivity main, ArrayList<MP3HindiSongListPojo> songs, String keyword) {
		activity = main;
		this.songs = songs;
		this.keyword = keyword.replace("%20", " ");
	}


	@Override
	public int getCount()
	{
		return songs.size();
	}



	@Override
	public String getItem(int position)
	{
		return null;
	}



	@Override
	public long getItemId(int position)
	{
		// The position doubles as the item id.
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so every call builds a fresh row from layout defaults and
		// no state carries over between songs.
		View rowView = inflater.inflate(R.layout.mp3hindi_songlist_layout, parent, false);

		// A null list or null entry returns the bare inflated row.
		if (songs != null && songs.get(position) != null) {
			final MP3HindiSongListPojo data = songs.get(position);

			if (getFromPrefs("playing_song_id").equals(data.getSong_id())) {
				data.setIs_playing(true);
			} else {
				data.setIs_playing(false);
			}

			TextView songName = (TextView) rowView.findViewById(R.id.mp3hindi_songlist_songname);
			TextView movieName = (TextView) rowView.findViewById(R.id.mp3hindi_songlist_moviename);
			final ImageView songAlbumImage = (ImageView) rowView.findViewById(R.id.song_album_image);
			final ImageView seekbar = (ImageView) rowView.findViewById(R.id.playIcon);
			LinearLayout opacityFilter=(LinearLayout)rowView.findViewById(R.id.opacityFilter);
			LinearLayout sliderTransparent=(LinearLayout)rowView.findViewById(R.id.slider_transparent);

			if (data.is_playing()) {
				// While playing, the current row routes taps to the activity; otherwise its icon,
				// name and strip have no listeners.
				if(QuavidorConstants.IS_PLAYING==true)
				{
					seekbar.setOnClickListener(activity);
					songName.setOnClickListener(activity);
					sliderTransparent.setOnClickListener(activity);
				}
				else {
					seekbar.setOnClickListener(null);
					songName.setOnClickListener(null);
					sliderTransparent.setOnClickListener(null);
				}

				seekbar.setVisibility(View.VISIBLE);

				songAlbumImage.setImageAlpha(android.R.attr.alpha);
				opacityFilter.setVisibility(View.VISIBLE);
				seekbar.setImageResource(R.mipmap.pause_icon);
			} else {
				seekbar.setOnClickListener(activity);
				songName.setOnClickListener(activity);

				sliderTransparent.setOnClickListener(activity);
				seekbar.setVisibility(View.GONE);
				songAlbumImage.setAlpha(1.0f);
				opacityFilter.setVisibility(View.GONE);
				seekbar.setImageResource(R.mipmap.play_icon);
			}

			// Overrides the first choice using the global flags; combinations that match no branch
			// keep it.
			if (getFromPrefs("playing_song_id").equals(data.getSong_id()) && QuavidorConstants.IS_PLAYING == true && !QuavidorConstants.IS_PAUSED) {
				seekbar.setVisibility(View.VISIBLE);
				songAlbumImage.setImageAlpha(android.R.attr.alpha);
				opacityFilter.setVisibility(View.VISIBLE);
				seekbar.setImageResource(R.mipmap.pause_icon);
			} else if (getFromPrefs("playing_song_id").equals(data.getSong_id()) && QuavidorConstants.IS_PLAYING == true && QuavidorConstants.IS_PAUSED) {
				seekbar.setVisibility(View.VISIBLE);
				songAlbumImage.setImageAlpha(android.R.attr.alpha);
				opacityFilter.setVisibility(View.VISIBLE);
				seekbar.setImageResource(R.mipmap.play_icon);
			} else if (!getFromPrefs("playing_song_id").equals(data.getSong_id()) && QuavidorConstants.IS_PLAYING == false && !QuavidorConstants.IS_PAUSED) {

				seekbar.setVisibility(View.GONE);
				songAlbumImage.setAlpha(1.0f);
				opacityFilter.setVisibility(View.GONE);
				seekbar.setImageResource(R.mipmap.play_icon);
			}

			songName.setTag(R.string.key, position);
			songName.setTag(R.string.data, data);
			songName.setTag(R.string.seekbar_id, seekbar);
			sliderTransparent.setTag(R.string.key, position);
			sliderTransparent.setTag(R.string.data, data);
			sliderTransparent.setTag(R.string.seekbar_id, seekbar);
			seekbar.setTag(R.string.key, position);
			seekbar.setTag(R.string.data, data);
			// Only the play icon also records its own id under the from key.
			seekbar.setTag(R.string.from, R.id.playIcon);

			// Tapping the art acts as a tap on the play icon.
			songAlbumImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					seekbar.performClick();

				}
			});

///////////SPANNABLE STRING////////////////////
			int identifyspacename = data.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
			Spannable spanText = new SpannableString(data.getSong_name());
			// Matches are found case-insensitively in Locale.US and never overlap, e.g. keyword
			// "la" in "La La Land" marks 0 to 2, 3 to 5 and 6 to 8, and the search from 8 returns
			// -1.
			if (identifyspacename != -1) {
				int start = data.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));

				while (start >= 0) {
					int end = start + keyword.length();
					ColorStateList blueStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(activity.getResources().getString(R.string.highlightedText))});
					TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueStateList, null);
					if (start != -1) {
						spanText.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					songName.setText(spanText);
					start = data.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), start + keyword.length());
				}
			} else {
				songName.setText(data.getSong_name());
			}

			// With no image address nothing is loaded, and the view keeps the layout's default.
			if (data.getImage() != null) {
				activity.setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.song_listing_album_image), (int) activity.getResources().getDimension(R.dimen.song_listing_album_image)
						, data.getImage(), songAlbumImage);
			}

			final CheckBox addtocart = (CheckBox) rowView.findViewById(R.id.addtocart);
			movieName.setText(data.getAlbum_name());

			// Opens whatever setupQuickAction builds for this song id and the configuration's song
			// type, passing the box to show; concatenation with "" turns the id into a string.
			addtocart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setupQuickAction(data.getSong_id() + "",
							activity.getAppConfigJson().getC_type().getSONG()).show(addtocart);
				}
			});

		}

		return rowView;
	}

	// To get data from SP
	private String getFromPrefs(String strKey) {
		// Missing keys read as an empty string, so the id comparisons never receive a null.
		SharedPreferences prefs = activity.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
		String StrResult = prefs.getString(strKey, "");
		return StrResult;
	}


}
