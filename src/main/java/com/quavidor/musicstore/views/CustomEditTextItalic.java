/*
 * An edit field drawn in a semibold italic font from the app assets, with hint text in the
 * searchHintColor resource. init, like the other customfont views, can override the font with an
 * asset path taken from styled attributes.
 */
package com.quavidor.musicstore.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.quavidor.musicstore.R;

public class CustomEditTextItalic extends AppCompatEditText {
    public CustomEditTextItalic(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Typeface tf =
            Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiboldIt.otf");
        this.setTypeface(tf);
        // Unlike CustomEditText, the hint uses searchHintColor rather than lineColor.
        this.setHintTextColor(ContextCompat.getColor(context, R.color.searchHintColor));
    }

    public void init(Context context, AttributeSet attrs) {
        String fontName = null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // Only index 1 of the customfont styleable is taken as the font path; if it is
            // missing, fontName is still null when loading is tried.
            switch (attr) {
                case 1:
                    fontName = a.getString(attr);
                    break;
            }
        }
        a.recycle();

        // Loading is skipped in the layout editor; on any exception the italic font from the
        // constructor stays and nothing is logged.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontName);
                this.setTypeface(font);
            } catch (Exception e) {
            }
        }
    }

}
