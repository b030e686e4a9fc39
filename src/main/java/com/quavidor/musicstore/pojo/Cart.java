/*
 * Groups a named list of cart items as one parent row for the expandable recycler view library,
 * which reads the rows beneath it through getChildList.
 */
package com.quavidor.musicstore.pojo;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

public class Cart implements Parent<CartItemPojo> {

    private int mCount;
    private String mName;
    private ArrayList<CartItemPojo> mIngredients;

    public Cart() {
    }

    public Cart(String name, ArrayList<CartItemPojo> ingredients) {
        mName = name;
        mIngredients = ingredients;
    }

    public String getName() {
        return mName;
    }

    @Override
    public List<CartItemPojo> getChildList() {
        return mIngredients;
    }

    /**
     * Returning true makes every group start expanded, so its items show at once.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
