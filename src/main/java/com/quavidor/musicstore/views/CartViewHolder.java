/*
 * Draws a group header in the expandable cart list, showing the group name, its item count and an
 * arrow whose angle follows the expanded state. bind picks which of the two passed counts to show
 * from the header's name. setExpanded snaps the arrow straight to its resting angle, and
 * onExpansionToggled plays a short turning animation.
 */
package com.quavidor.musicstore.views;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.pojo.Cart;

public class CartViewHolder extends ParentViewHolder {
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;
    private final ImageView mArrowExpandImageView;
    private TextView countText;
    private TextView nameText;
    private LinearLayout songs_layout_cart;

    /**
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public CartViewHolder(View itemView) {
        super(itemView);

        countText = (TextView) itemView.findViewById(R.id.count_cart);
        nameText = (TextView) itemView.findViewById(R.id.name_cart);
        songs_layout_cart = (LinearLayout) itemView.findViewById(R.id.songs_layout_cart);
        mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bind(Cart cart, int songSize, int albumSize) {
        nameText.setText(cart.getName());
        // The name must equal "Song(s)" or "Album(s)" exactly; any other name leaves the count
        // text and songs_layout_cart as they were. The layout is made visible only for a positive
        // count, so a songSize of 3 shows "3" with the layout visible.
        if (cart.getName().equals("Song(s)")) {
            if (songSize > 0) {
                songs_layout_cart.setVisibility(View.VISIBLE);
            }
            countText.setText(songSize + "");
        } else if (cart.getName().equals("Album(s)")) {
            if (albumSize > 0) {
                songs_layout_cart.setVisibility(View.VISIBLE);
            }
            countText.setText(albumSize + "");
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // The arrow rests at 180 degrees while expanded and at 0 while collapsed.
        if (expanded) {
            mArrowExpandImageView.setRotation(ROTATED_POSITION);
        } else {
            mArrowExpandImageView.setRotation(INITIAL_POSITION);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        RotateAnimation rotateAnimation;
        // Both animations end at 0 degrees relative to the view's current rotation and pivot on
        // its centre. A true flag starts from 180 and a false flag from -180, so the arrow swings
        // through a half turn either way.
        if (expanded) {
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        // The turn lasts 200 ms, and fillAfter keeps its end frame applied after it finishes.
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }


}
