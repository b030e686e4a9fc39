/*
 * Shows one artist result in the global search list as a circular image plus a name with the
 * search term highlighted. onFinishInflate finds the child views once the layout is inflated, and
 * rowContent must be called after that to fill them for a given result. The row's transparent
 * overlay carries the position and the artist as tags and reports clicks to the hosting
 * GlobalSearchActivity.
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
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.GlobalSearchActivity;
import com.quavidor.musicstore.pojo.GlobalArtistPojo;

import java.util.Locale;

public class CustomViewGlobalSearchArtist extends LinearLayout {
    private Context context;
    private TextView global_search_songlist_songname;
    private CircularImageView artist_image;
    private LinearLayout slider_transparent;

    public CustomViewGlobalSearchArtist(Context context) {
        super(context);
    }

    public CustomViewGlobalSearchArtist(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomViewGlobalSearchArtist(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation completes, so the lookups happen here and not in
        // the constructors.
        super.onFinishInflate();
        global_search_songlist_songname = (TextView) findViewById(R.id.global_search_songlist_songname);
        artist_image = (CircularImageView) findViewById(R.id.artist_image);
        slider_transparent = (LinearLayout) findViewById(R.id.slider_transparent_artist);
    }

    public void rowContent(GlobalArtistPojo item, int position, final Context context, String searchtext) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        slider_transparent.setTag(R.string.key, position);
        slider_transparent.setTag(R.string.data, item);
        // context must be a GlobalSearchActivity for this cast, and a BaseActivity for the image
        // call at the end.
        slider_transparent.setOnClickListener((GlobalSearchActivity) context);

        // Matching ignores case by lower-casing both strings with Locale.US; the indices found in
        // the lower-cased copy are then applied to the original name.
        int indexOfHighlightedText = item.getName().toLowerCase(Locale.US).indexOf(searchtext.toLowerCase(Locale.US));
        Spannable textToSet = new SpannableString(item.getName());

        if (indexOfHighlightedText != -1) {
            // highlight every occurrence of the search text in the name
            int indexStart = item.getName().toLowerCase(Locale.US).indexOf(searchtext.toLowerCase(Locale.US));
            while (indexStart >= 0) {
                // Each match gets its own new bold span, because setting the same span object
                // again would move it rather than add a second one. The colour is parsed from the
                // highlightedText string resource.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                int indexEnd = indexStart + searchtext.toString().length();

                if (indexStart != -1) {
                    textToSet.setSpan(highlightSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                global_search_songlist_songname.setText(textToSet);
                // The next search starts at the end of this match, so matches never overlap. For
                // the name "Anna" and the search "n", spans cover 1–2 and then 2–3, after which
                // indexOf returns -1 and the loop stops.
                indexStart = item.getName().toLowerCase(Locale.US).indexOf(searchtext.toLowerCase(Locale.US), indexEnd);
            }
        } else {
            // With no match, the plain name is shown without any spans.
            global_search_songlist_songname.setText(item.getName());
        }
        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.artiste_list_image_size),
                (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), item.getImage(), artist_image);
    }

}
