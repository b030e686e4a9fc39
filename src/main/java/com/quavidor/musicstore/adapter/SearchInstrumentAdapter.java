/*
 * Lists instrument search results in an AdapterView, one row per instrument, with keyword matches
 * in the tag name drawn bold in the highlight colour. The instrument image is loaded when present.
 * Rows carry their position and pojo as tags and send clicks to the host, which must be a
 * DevotionalSearchActivity that is also a BaseActivity.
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
import com.quavidor.musicstore.pojo.ClassHindInstrumentListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchInstrumentAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<ClassHindInstrumentListPojo> instruments;
	private String keyword,search_from;
	public SearchInstrumentAdapter(Activity activity, ArrayList<ClassHindInstrumentListPojo> instruments,String search_keyword,String search_from) {
		this.activity=activity;
		this.instruments=instruments;
		// Each "%20" in the keyword becomes a space before matching; search_keyword must be
		// non-null or this throws.
		this.keyword=search_keyword.replace("%20", " ");
		this.search_from=search_from;
	}

	@Override
	public int getCount() {
		return instruments.size();
	}

	@Override
	public String getItem(int position) {
		// Always null; a row's instrument is read from its R.string.data view tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a new row rather than reusing v.
		View vi=inflater.inflate(R.layout.classical_hindustani_instrument, parent,false);
		if(instruments!=null){
			if(instruments.get(position)!=null){

				TextView instrument_name = (TextView) vi.findViewById(R.id.classhindustani_instrument_albumname);
				TextView instrument_songcount = (TextView) vi.findViewById(R.id.classhindustani_instrument_trackcount);
				CircularImageView instrument_img = (CircularImageView) vi.findViewById(R.id.classhindustani_instrument_imgArtist);
				// The match runs on the tag name, lower-cased with Locale.US on both sides; -1
				// shows the name unhighlighted.
				int startPos = instruments.get(position).getTag_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
				Spannable spannable = new SpannableString(instruments.get(position).getTag_name());
				if(startPos != -1)
				{

					int endPos = startPos ;

					// highlight every occurrence of the keyword in the instrument name
					while (true) {     
						// Each pass resumes where the last match ended. For keyword "sit" in
						// "Sitar Sitar", it marks [0,3), the search from 3 finds 6 and marks
						// [6,9), and the search from 9 returns -1.
						startPos = instruments.get(position).getTag_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US),endPos);    
						if (startPos >= 0) {     
							endPos = startPos + keyword.length();     
							ColorStateList myList = new ColorStateList(new int[][] {new int[0]},	new int[] {Color.parseColor(activity.getResources().getString(R.string.highlightedText))});	
							TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList, null);    
							if(startPos != -1)
								spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							instrument_name.setText(spannable);

						} else {     
							break;     
						}     
					}
				} else{

					instrument_name.setText(instruments.get(position).getTag_name());
				}

				// The host's click handler reads these tags: the adapter position under
				// R.string.key and the instrument pojo under R.string.data.
				vi.setTag(R.string.key,position);
				vi.setTag(R.string.data,instruments.get(position));
				// Without an image the freshly inflated view keeps whatever the layout declares.
				// With one, it is loaded at artiste_list_image_size square and stretched with
				// FIT_XY.
				if(instruments.get(position).getImage()!=null){
					((BaseActivity)activity).setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.artiste_list_image_size),(int) activity.getResources().getDimension(R.dimen.artiste_list_image_size), instruments.get(position).getImage(), instrument_img);
					instrument_img.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				vi.setOnClickListener((DevotionalSearchActivity)activity);
			}
		}

		return vi;
	}
}
