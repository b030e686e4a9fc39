/*
 * Drives an expandable cart list in which each Cart is a parent row inflated from cart_view. Each
 * CartItemPojo under a Cart is a child row inflated from cart_song_row_layout. The view holders do
 * the binding: parent rows receive the song and album totals given at construction, and child rows
 * receive the CartActivity and their index inside the parent.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.pojo.Cart;
import com.quavidor.musicstore.pojo.CartItemPojo;
import com.quavidor.musicstore.views.CartIngredientViewHolder;
import com.quavidor.musicstore.views.CartViewHolder;

import java.util.List;

public class CartAdapter extends ExpandableRecyclerAdapter<Cart, CartItemPojo, CartViewHolder, CartIngredientViewHolder> {

    private LayoutInflater mInflator;
    private String mName;
    private CartActivity obj;
    private int songs_count;
    private int albumCount;

    /**
     * The counts are fixed when the adapter is built, so every parent row is bound with the same
     * totals until a new adapter is made.
     */
    public CartAdapter(CartActivity obj, Context context, List<Cart> carts, int songs_count, int albumCount) {
        super(carts);
        mInflator = LayoutInflater.from(context);
        this.obj = obj;
        this.songs_count = songs_count;
        this.albumCount = albumCount;
    }

    @Override
    public CartViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View recipeView = mInflator.inflate(R.layout.cart_view, parentViewGroup, false);
        return new CartViewHolder(recipeView);
    }

    @Override
    public CartIngredientViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View ingredientView = mInflator.inflate(R.layout.cart_song_row_layout, childViewGroup, false);
        return new CartIngredientViewHolder(ingredientView);
    }

    @Override
    public void onBindParentViewHolder(CartViewHolder recipeViewHolder, int position, Cart recipe) {
        recipeViewHolder.bind(recipe, songs_count, albumCount);
    }

    @Override
    public void onBindChildViewHolder(CartIngredientViewHolder ingredientViewHolder, int position, int childPosition, CartItemPojo ingredient) {
        // childPosition is the index within its parent Cart, not the flat adapter position, so the
        // first item of each group gets 0.
        ingredientViewHolder.bind(ingredient, obj, childPosition);
    }
}
