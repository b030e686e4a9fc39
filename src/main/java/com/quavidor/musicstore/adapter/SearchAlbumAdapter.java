/*
 * Lists album search results in an AdapterView, one row per album, with every case-insensitive
 * match of the search keyword drawn bold in the highlight colour. Each row carries its position,
 * its album pojo and the search origin as view tags, and row clicks go to the hosting activity.
 * The cart checkbox calls the activity's add-to-cart method with the album type code from the app
 * config and the album id. The host must be a HindiFilmsSearchActivity that is also a
 * BaseActivity, or the casts in getView throw ClassCastException.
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
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.HindiFilmsSearchActivity;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAlbumAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<MP3HindiAlbumListPojo> albums;
	private String keyword;
	private String search_from;

	public SearchAlbumAdapter(Activity activity, ArrayList<MP3HindiAlbumListPojo> albums,String search_keyword,String search_from){
		this.activity=activity;
		this.albums=albums;
		// The keyword may arrive URL-encoded, so each "%20" becomes a space before matching;
		// "kal%20ho" becomes "kal ho". A null search_keyword throws here.
		this.keyword=search_keyword.replace("%20", " ");
		this.search_from=search_from;
	}


	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public String getItem(int position) {
		// Always null; a row's album is reached through its R.string.data view tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the recycled view v is not reused, so every tag
		// and listener below is set on a fresh view.
		View vi=inflater.inflate(R.layout.mp3hindi_albumlist_layout, parent,false);
		if(albums!=null){
			if(albums.get(position)!=null){

				TextView albumName = (TextView) vi.findViewById(R.id.mp3hindi_albumlist_albumname);
				TextView tracksCount = (TextView) vi.findViewById(R.id.mp3hindi_albumlist_trackcount);
				ImageView album_img=(ImageView)vi.findViewById(R.id.mp3hindi_albumlist_Image);
				CheckBox addtocart=(CheckBox)vi.findViewById(R.id.album_addtocart);

				// Both strings are lower-cased with Locale.US so matching ignores case; -1 means
				// no match, and the plain name is shown instead.
				int startPos = albums.get(position).getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
				Spannable spannable = new SpannableString(albums.get(position).getAlbum_name());
				if(startPos != -1)
				{

					int endPos = startPos ;

					// highlight every occurrence of the keyword in the album name
					while (true) {     
						// Each pass resumes at the end of the previous match. For name "Rock
						// Rocks" and keyword "rock", the search from 0 finds 0 and marks [0,4),
						// from 4 finds 5 and marks [5,9), and from 9 returns -1 and ends the loop.
						// Every match gets its own TextAppearanceSpan, because one span object
						// marks only one range.
						startPos = albums.get(position).getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US),endPos);    
						if (startPos >= 0) {     
							endPos = startPos + keyword.length();     
							ColorStateList myList = new ColorStateList(new int[][] {new int[0]},	new int[] {Color.parseColor(activity.getResources().getString(R.string.highlightedText))});	
							TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList, null);    
							if(startPos != -1)
								spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							albumName.setText(spannable);

						} else {     
							break;     
						}     
					}
				} else{
					albumName.setText(albums.get(position).getAlbum_name());
				}
				// A song count of 12 shows "(12 tracks)".
				tracksCount.setText("("+albums.get(position).getSong_count()+" tracks)");
				vi.setTag(R.string.key,position);
				vi.setTag(R.string.data,albums.get(position));
				vi.setTag(R.string.from,search_from);
				if(albums.get(position).getAlbum_image()!=null){
					((BaseActivity)activity).setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.song_listing_album_image),(int) activity.getResources().getDimension(R.dimen.song_listing_album_image), albums.get(position).getAlbum_image(), album_img);
				}
				vi.setOnClickListener((HindiFilmsSearchActivity)activity);
				addtocart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((HindiFilmsSearchActivity) activity).AddToCartWithoutLogin(((HindiFilmsSearchActivity) activity).getAppConfigJson().getC_type().getALBUM()+ "","" + albums.get(position).getAlbum_id());

					}
				});
			}
		}

		return vi;
	}
}
