package com.quavidor.musicstore.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.musicstore.R;

/**
 * Add-to-cart pop-up with one row per quality (MP3 and HD). Tapping a row closes the pop-up and
 * runs that row's action. BaseActivity's setupQuickAction* methods build it.
 */
public class QuickAction extends PopupWindow {

    private final TextView mp3Row, hdRow;
    private final View divider;
    private final boolean left;

    /**
     * With left set, the pop-up opens towards the left of its anchor, for buttons at the right
     * edge of a row.
     */
    public QuickAction(Context context, boolean left) {
        super(LayoutInflater.from(context).inflate(R.layout.quick_action_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.left = left;
        mp3Row = (TextView) getContentView().findViewById(R.id.quick_action_mp3);
        hdRow = (TextView) getContentView().findViewById(R.id.quick_action_hd);
        divider = getContentView().findViewById(R.id.quick_action_divider);
        // Without a background the pop-up would not close on an outside touch.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // The HD row stays hidden until setHdAction gives it an action.
        hdRow.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void setMp3Action(String label, View.OnClickListener action) {
        setRow(mp3Row, label, action);
    }

    public void setHdAction(String label, View.OnClickListener action) {
        setRow(hdRow, label, action);
        hdRow.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    private void setRow(TextView row, String label, final View.OnClickListener action) {
        row.setText(label);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                action.onClick(v);
            }
        });
    }

    /**
     * Opens the pop-up below the anchor.
     */
    public void show(View anchor) {
        int xOffset = 0;
        if (left) {
            // Right edges of pop-up and anchor line up, so the pop-up grows to the left.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            xOffset = anchor.getWidth() - getContentView().getMeasuredWidth();
        }
        showAsDropDown(anchor, xOffset, 0);
    }

    /**
     * The recommendation screen's song rows open it like any other row.
     */
    public void showRecommendDialog(View anchor) {
        show(anchor);
    }

    /**
     * The recommendation screen's album rows open it like any other row.
     */
    public void showRecommendDialogAlbum(View anchor) {
        show(anchor);
    }
}
