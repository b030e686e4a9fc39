/*
 * Supplies two tabs to a FragmentPagerAdapter, songs at position 0 and artists at position 1, and
 * keeps each fragment it creates in a list indexed by position so callers can reach it through
 * getFragment. With the resume-only-current behaviour, only the visible tab is resumed while the
 * other stops at started.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.RabindraSangeetArtistesFragment;
import com.quavidor.musicstore.fragments.RabindraSangeetSongFragment;

import java.util.ArrayList;

/**
 * Rabindra Sangeet Adapter to add the fragments into the activity.
 */
public class RabindraSangeetPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled only by getItem, so a slot is empty until the pager has created that tab.
     */
    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<>();


    public RabindraSangeetPagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }


    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                /*
                 * Songs Listing Tab.
                 */
                RabindraSangeetSongFragment allsFragment = new RabindraSangeetSongFragment();
                mPageReferenceMap.add(position, allsFragment);
                return allsFragment;
            case 1:
                /*
                 * Artiste Listing Tab
                 */
                RabindraSangeetArtistesFragment classHindsFragment = new RabindraSangeetArtistesFragment();
                mPageReferenceMap.add(position, classHindsFragment);
                return classHindsFragment;

            default:
                break;

        }
        // Not reached for positions 0 and 1, and getCount keeps the pager within them.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public Fragment getFragment(int position) {
        // Returns null for a tab whose fragment has not been created yet, so callers must check
        // the result.
        if (position < mPageReferenceMap.size())
            return mPageReferenceMap.get(position);
        else
            return null;
    }
}
