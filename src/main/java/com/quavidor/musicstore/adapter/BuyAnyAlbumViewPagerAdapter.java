/*
 * Backs a one-page ViewPager whose only page is an album fragment. getItem creates that fragment
 * and records it in a list, so getFragment can later hand the same instance to callers.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.BuyAnyAlbum_AlbumFragment;

import java.util.ArrayList;

public class BuyAnyAlbumViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<Fragment>();

    public BuyAnyAlbumViewPagerAdapter(FragmentManager fm) {
        // With this behaviour only the visible fragment is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                BuyAnyAlbum_AlbumFragment myFragment0 = new BuyAnyAlbum_AlbumFragment();
                mPageReferenceMap.add(position, myFragment0);
                return myFragment0;

        }
        // Any position other than 0 yields null; getCount of 1 keeps the pager from asking for
        // one.
        return null;
    }


    @Override
    public int getCount() {

        return 1;
    }

    public Fragment getFragment(int position) {

        // Returns null until getItem has created the page at that position.
        if (position < mPageReferenceMap.size()) {
            return mPageReferenceMap.get(position);
        }
        return null;
    }

}
