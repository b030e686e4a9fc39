/*
 * Binds one album search result. onFinishInflate caches the three child views, and rowContent,
 * which needs them, then fills them for one item. The clickable overlay carries the row's position
 * and item as tags, and the hosting GlobalSearchActivity, set as its click listener, reads them
 * back. The picture is loaded through the host's BaseActivity helper, so the context passed in
 * must be both.
 */
package com.quavidor.musicstore.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.GlobalSearchActivity;
import com.quavidor.musicstore.pojo.GlobalArtistPojo;

import java.util.Locale;

/**
 * One album row in global search results. It shows the name with every match of the search text
 * in bold and highlighted.
 */
public class CustomViewGlobalSearchAlbum extends LinearLayout {
    private TextView global_search_songlist_songname;
    private ImageView album_image;
    private LinearLayout slider_transparent;

    public CustomViewGlobalSearchAlbum(Context context) {
        super(context);
    }

    public CustomViewGlobalSearchAlbum(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomViewGlobalSearchAlbum(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Runs once the XML children exist; calling rowContent before this would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        global_search_songlist_songname = (TextView) findViewById(R.id.global_search_songlist_songname);
        album_image = (ImageView) findViewById(R.id.album_image);
        slider_transparent = (LinearLayout) findViewById(R.id.slider_transparent_album);
    }

    /**
     * The context must be a GlobalSearchActivity that is also a BaseActivity, or one of the casts
     * below throws.
     */
    public void rowContent(GlobalArtistPojo item, int position, final Context context, String searchtext) {
        slider_transparent.setTag(R.string.key, position);
        slider_transparent.setTag(R.string.data, item);
        slider_transparent.setOnClickListener((GlobalSearchActivity) context);

        Spannable textToSet = new SpannableString(item.getName());
        // Each search resumes at the end of the last match, so matches never overlap, and each
        // match gets its own span.
        int indexStart = item.getName().toLowerCase(Locale.US).indexOf(searchtext.toLowerCase(Locale.US));
        // The length check keeps an empty search from looping forever, since indexOf would return
        // a match on every pass; for example "Love Love" searched for "love" marks 0–4, then 5–9,
        // then indexOf gives -1 and the loop ends.
        while (searchtext.length() > 0 && indexStart >= 0) {
            // The single empty state set matches every view state, so the highlightedText colour
            // applies always.
            ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
            // A null family and a size of -1 keep the row's own font and size, so only weight and
            // colour change.
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
            int indexEnd = indexStart + searchtext.length();
            textToSet.setSpan(highlightSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            indexStart = item.getName().toLowerCase(Locale.US).indexOf(searchtext.toLowerCase(Locale.US), indexEnd);
        }
        global_search_songlist_songname.setText(textToSet);

        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                (int) context.getResources().getDimension(R.dimen.song_listing_album_image), item.getImage(), album_image);
    }

}
