/*
 * A button that draws its text in a semibold font loaded from the app assets when it is
 * constructed. init can then swap in a font whose asset path is read from the customfont styled
 * attributes.
 */
package com.quavidor.musicstore.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.quavidor.musicstore.R;

public class CustomButton extends AppCompatButton {
    public CustomButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        Typeface tf =
                Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_Semibold.otf");
        this.setTypeface(tf);
    }

    public void init(Context context, AttributeSet attrs) {
        String fontName = null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // Only the attribute at index 1 of the customfont styleable is read as the font path;
            // other indices are ignored, and fontName stays null if that attribute is absent.
            switch (attr) {
                case 1:
                    fontName = a.getString(attr);
                    break;
            }
        }
        a.recycle();

        // Font loading is skipped in the layout editor. Any failure is logged under "CustomButton"
        // and leaves the constructor's font in place.
        if (!isInEditMode()) {
            try {
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontName);
                this.setTypeface(font);
            } catch (Exception e) {
                Log.e("CustomButton", "unable to set font", e);
            }
        }
    }
}
