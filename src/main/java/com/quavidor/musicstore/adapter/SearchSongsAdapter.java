/*
 * Shows song search results in a ListView, one row per song, with every case-insensitive match of
 * the keyword in the song name drawn bold in a highlight colour. Each row also shows the album
 * name and image and wires its add-to-cart checkbox to the hosting activity's quick-action popup.
 * The host is cast to DevotionalSearchActivity when the source is "devotional" or "others", and to
 * HindiFilmsSearchActivity for any other source. The activity passed in must therefore match the
 * source string.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.DevotionalSearchActivity;
import com.quavidor.musicstore.activity.HindiFilmsSearchActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Inflate Search Results of Mp3Hindi Song List
 *
 */
public class SearchSongsAdapter extends BaseAdapter {

	/**
	 * Used only for highlighting and compared in lower case; a null keyword throws in the
	 * constructor.
	 */
	private String keyword;
	/**
	 * Chooses which activity class the image and cart calls go through; it must not be null,
	 * because getView calls equals on it.
	 */
	private String search_from;
	/**
	 * getCount reads this list's size directly, and getView reads entries by position.
	 */
	private ArrayList<MP3HindiSongListPojo> songs;
	private Activity activity;

	/**
	 * Inflate Search Results of Mp3Hindi Song List
	 *
	 * @param activity where search results are inflated
	 * @param songs    list of songs
	 * @param keyword  to search
	 * @param source   of search
	 */
	public SearchSongsAdapter(Activity activity, ArrayList<MP3HindiSongListPojo> songs, String keyword, String source) {
		this.activity = activity;
		this.songs = songs;
		// A URL-encoded space becomes a real space, so "jai%20ho" highlights "jai ho".
		this.keyword = keyword.replace("%20", " ");
		this.search_from = source;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public String getItem(int arg0) {
		// Always null; rows read songs by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused, so no state
		// carries over between rows.
		convertView = inflater.inflate(R.layout.mp3hindi_songlist_layout, parent, false);
		// A null entry leaves the inflated row blank.
		if (songs != null && songs.get(position) != null) {
			TextView tv_songname = convertView
					.findViewById(R.id.mp3hindi_songlist_songname);
			TextView tv_moviename = convertView
					.findViewById(R.id.mp3hindi_songlist_moviename);
			ImageView img_SongTitle = convertView
					.findViewById(R.id.song_album_image);
			// Finds the first match to decide whether to highlight at all; for example, "Jai
			// Ganesh Deva" with keyword "ganesh" gives 4, and -1 means no match.
			int listPosition = songs.get(position).getSong_name().toLowerCase(Locale.US)
					.indexOf(keyword.toLowerCase());

			Spannable WordtoSpan = new SpannableString(songs.get(position).getSong_name());
			if (listPosition != -1) {
				listPosition = songs.get(position).getSong_name().toLowerCase()
						.indexOf(keyword.toLowerCase());
				// Each search resumes after the end of the previous match, so matches never
				// overlap: "aaaa" with "aa" gives 0 and 2.
				for (; listPosition >= 0; listPosition = songs.get(position).getSong_name()
						.toLowerCase()
						.indexOf(keyword.toLowerCase(), listPosition + keyword.length())) {
					// A single empty state set makes the parsed colour apply in every view state;
					// parseColor throws if the string resource isn't a valid colour.
					ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}},
							new int[]{Color.parseColor(activity.getResources()
									.getString(R.string.highlightedText))});
					// Null family and -1 size keep the TextView's own font and size, changing only
					// the weight and colour.
					TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null,
							Typeface.BOLD, -1, blueColor, null);
					if (listPosition != -1) {
						WordtoSpan.setSpan(highlightSpan, listPosition, listPosition
										+ keyword.length()
								, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Setting the text inside the loop means the final call carries every span
					// added so far.
					tv_songname.setText(WordtoSpan);

				}


			} else {
				// Without a match, the plain name is shown with no spans.
				tv_songname.setText(songs.get(position).getSong_name());
			}

			final CheckBox addtocart = convertView.findViewById(R.id.addtocart);

			tv_moviename.setText(songs.get(position).getAlbum_name());

			if (search_from.equals("devotional")) {
				// The image is requested only when the song has one, so the layout's default image
				// stays otherwise.
				if (songs.get(position).getAlbum_image() != null) {
					((DevotionalSearchActivity) activity)
							.setImageInLayout(activity,
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									songs.get(position).getAlbum_image(),
									img_SongTitle);
				}
				// The listener captures position, so the popup opens with this row's song id,
				// anchored on its checkbox.
				addtocart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						((DevotionalSearchActivity) activity).setupQuickAction(
								songs.get(position).getSong_id(),
								((DevotionalSearchActivity) activity).getAppConfigJson().getC_type()
										.getSONG()).show(addtocart);
					}
				});
			} else if (search_from.equals("others")) {

				// The "others" source goes through the same devotional activity calls.
				if (songs.get(position).getAlbum_image() != null) {
					((DevotionalSearchActivity) activity)
							.setImageInLayout(activity,
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									songs.get(position).getAlbum_image(),
									img_SongTitle);
				}
				addtocart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						((DevotionalSearchActivity) activity).setupQuickAction(
								songs.get(position).getSong_id(),
								((DevotionalSearchActivity) activity).getAppConfigJson().getC_type()
										.getSONG()).show(addtocart);
					}
				});
			} else {
				// Any other source is treated as a Hindi films search.
				if (songs.get(position).getAlbum_image() != null) {
					((HindiFilmsSearchActivity)activity)
							.setImageInLayout(activity,
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									(int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
									songs.get(position).getAlbum_image(),
									img_SongTitle);
				}
				addtocart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HindiFilmsSearchActivity) activity).setupQuickAction(
								songs.get(position).getSong_id(),
								((HindiFilmsSearchActivity) activity).getAppConfigJson().getC_type()
										.getSONG()).show(addtocart);
					}
				});
			}
		}

		return convertView;
	}

}
