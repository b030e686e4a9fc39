package com.quavidor.musicstore.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that always gets the SourceSansPro Semibold asset font in its constructor.
 */
public class CustomTextViewBold extends AppCompatTextView {
    public CustomTextViewBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        Typeface tf =
                Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_Semibold.otf");
        this.setTypeface(tf);
    }
}
