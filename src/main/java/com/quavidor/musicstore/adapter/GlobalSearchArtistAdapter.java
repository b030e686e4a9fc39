/*
 * Feeds artist search results to a list view through ArrayAdapter, with each row a
 * CustomViewGlobalSearchArtist inflated from customview_global_search_artist. getView reuses the
 * recycled row when there is one and lets the row fill itself from the artist, position, context
 * and decoded keyword.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.pojo.GlobalArtistPojo;
import com.quavidor.musicstore.views.CustomViewGlobalSearchArtist;

import java.util.List;

///////Global search artist list implemented in ArrayAdapter

public class GlobalSearchArtistAdapter extends ArrayAdapter<GlobalArtistPojo> {

	private List<GlobalArtistPojo> list;
	private String keyword;
	private Context context;
	private LayoutInflater inflater;

	public GlobalSearchArtistAdapter(Context context,
									 List<GlobalArtistPojo> list, String keyword) {
		super(context, R.layout.customview_global_search_artist, list);

		this.list = list;
		this.context = context;
		// Turns encoded spaces into plain ones before rows see the keyword, e.g. "love%20song"
		// becomes "love song".
		this.keyword=keyword.replace("%20"," ");
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CustomViewGlobalSearchArtist row;

		if (convertView == null) {
			row = (CustomViewGlobalSearchArtist) inflater.inflate(
					R.layout.customview_global_search_artist, null);
		} else {
			row = (CustomViewGlobalSearchArtist) convertView;
		}

		// Narrowing to short keeps the position intact only up to 32767.
		row.rowContent(list.get(position), (short) position, context,keyword);

		return row;
	}

}
