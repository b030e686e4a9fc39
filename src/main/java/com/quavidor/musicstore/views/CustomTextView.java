package com.quavidor.musicstore.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that always gets the SourceSansPro Regular asset font in its constructor.
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        Typeface tf =
                Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_Regular.otf");
        this.setTypeface(tf);
    }
}
