/*
 * A two-page ViewPager adapter with Pop at position 0 and Folk at position 1. Each fragment
 * getItem creates is also inserted at its position in a list, which getFragment reads.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.musicstore.fragments.FolkFragment;
import com.quavidor.musicstore.fragments.PopFragment;

import java.util.ArrayList;

public class OtherLandingPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<Fragment>();
    public OtherLandingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = new PopFragment( );
                // add at an index requires the list to hold at least that many entries, so page 0
                // must be created before page 1, or add(1, …) on an empty list throws
                // IndexOutOfBoundsException.
                mPageReferenceMap.add(position, (PopFragment) fragment);
                break;
            case 1:
                fragment = new FolkFragment( );
                mPageReferenceMap.add(position, (FolkFragment) fragment);
                break;
        }
        return fragment;
    }

    /**
     * Returns null for any position not yet recorded.
     */
    public Fragment getFragment(int position) {
        if (position < mPageReferenceMap.size())
        {
            return mPageReferenceMap.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    }
