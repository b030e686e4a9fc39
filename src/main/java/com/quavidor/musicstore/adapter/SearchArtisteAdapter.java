/*
 * Lists artist search results in an AdapterView, one row per artist, with keyword matches in the
 * name drawn bold in the highlight colour and the song count beneath. The search_from string picks
 * the click handler. "devotional" and "classical_hindustani" send row clicks to a
 * DevotionalSearchActivity, and any other value sends them to a HindiFilmsSearchActivity. The host
 * must therefore be of the matching type, and also a BaseActivity for image loading. Each row
 * carries its position and artist pojo as view tags for that handler.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.DevotionalSearchActivity;
import com.quavidor.musicstore.activity.HindiFilmsSearchActivity;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchArtisteAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<ClassHindArtistListPojo> artists;
	private String keyword;
	private String search_from;
	/**
	 * search_keyword and search_from must be non-null: the first is read here, and the second by
	 * equals in getView.
	 */
	public SearchArtisteAdapter(Activity activity, ArrayList<ClassHindArtistListPojo> artists,String search_keyword,String search_from) {
		this.activity=activity;
		this.artists=artists;
		// Encoded spaces are decoded so that "%20" in the keyword matches a real space in artist
		// names.
		this.keyword=search_keyword.replace("%20", " ");
		this.search_from=search_from;

	}

	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public String getItem(int position) {
		// Always null; a row's artist travels in its R.string.data view tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built on every call; the recycled view v is not reused.
		View vi=inflater.inflate(R.layout.classical_hindustani_artist, parent,false);
		if(artists!=null){
			if(artists.get(position)!=null){
				TextView artiste_name = (TextView) vi.findViewById(R.id.classhindustani_artist_albumname);
				TextView artiste_songcount = (TextView) vi.findViewById(R.id.classhindustani_artist_trackcount);
				CircularImageView artiste_img = (CircularImageView) vi.findViewById(R.id.classhindustani_artist_imgArtist);
				// Lower-casing both strings with Locale.US makes the match case-insensitive; -1
				// falls through to the plain name.
				int startPos = artists.get(position).getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
				Spannable spannable = new SpannableString(artists.get(position).getName());
				if(startPos != -1)
				{

					int endPos = startPos ;

					// highlight every occurrence of the keyword in the artist name
					while (true) {     
						// Each pass resumes at the end of the last match, so overlapping matches
						// are not both marked. For keyword "aa" in "Aaa", the pass marks [0,2),
						// the search from 2 finds nothing, and the loop ends.
						startPos = artists.get(position).getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US),endPos);    
						if (startPos >= 0) {     
							endPos = startPos + keyword.length();     
							ColorStateList myList = new ColorStateList(new int[][] {new int[0]},	new int[] {Color.parseColor(activity.getResources().getString(R.string.highlightedText))});	
							TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList, null);    
							if(startPos != -1)
								spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							artiste_name.setText(spannable);

						} else {     
							break;     
						}     
					}
				} else{

					artiste_name.setText(artists.get(position).getName());
				}
				// A count of 7 shows "7 Songs".
				artiste_songcount.setText(artists.get(position).getSong_count()+" Songs");
				vi.setTag(R.string.key,position);
				vi.setTag(R.string.data,artists.get(position));
				// The image loading is the same in all three branches: loaded at
				// artiste_list_image_size square and stretched with FIT_XY. Only the activity type
				// that receives clicks differs.
				if(search_from.equals("devotional")){
					if(artists.get(position).getImage()!=null){
						((BaseActivity)activity).setImageInLayout(activity,(int) activity.getResources().getDimension(R.dimen.artiste_list_image_size),(int) activity.getResources().getDimension(R.dimen.artiste_list_image_size), artists.get(position).getImage(), artiste_img);
						artiste_img.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					vi.setOnClickListener((DevotionalSearchActivity)activity);
				}else if(search_from.equals("classical_hindustani")){
					if(artists.get(position).getImage()!=null){
						((BaseActivity)activity).setImageInLayout(activity,(int) activity.getResources().getDimension(R.dimen.artiste_list_image_size),(int) activity.getResources().getDimension(R.dimen.artiste_list_image_size), artists.get(position).getImage(), artiste_img);
						artiste_img.setScaleType(ImageView.ScaleType.FIT_XY);
					
					}
					vi.setOnClickListener((DevotionalSearchActivity)activity);
				}else{
					if(artists.get(position).getImage()!=null){
						((BaseActivity)activity).setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.artiste_list_image_size), (int) activity.getResources().getDimension(R.dimen.artiste_list_image_size), artists.get(position).getImage(), artiste_img);
						artiste_img.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					vi.setOnClickListener((HindiFilmsSearchActivity)activity);
				}

			}
		}

		return vi;
	}
}
