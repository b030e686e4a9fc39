/*
 * Supplies the three pages of a fragment pager. It creates a new fragment for each requested
 * position and records it in a list, so callers can later fetch the page object by index through
 * getFragment. Because the list grows only when the pager asks for an item, getFragment returns
 * null for positions the pager has not yet created.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.HindustaniArtistFragment;
import com.quavidor.musicstore.fragments.HindustaniInstrumentsFragment;
import com.quavidor.musicstore.fragments.HindustaniRaagasFragment;

import java.util.ArrayList;

public class ClassicalHindustaniPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the created pages by position, in the order the pager calls getItem.
     */
    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<>();

    public ClassicalHindustaniPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem, since any position outside 0 to 2 falls
        // through to null.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: {
                HindustaniArtistFragment hindustaniArtistFragment = new HindustaniArtistFragment();
                mPageReferenceMap.add(position, hindustaniArtistFragment);
                return hindustaniArtistFragment;
            }
            case 1: {
                HindustaniInstrumentsFragment hindustaniInstrumentsFragment = new HindustaniInstrumentsFragment();
                mPageReferenceMap.add(position, hindustaniInstrumentsFragment);
                return hindustaniInstrumentsFragment;
            }
            case 2:
                HindustaniRaagasFragment hindustaniRaagasFragment = new HindustaniRaagasFragment();
                mPageReferenceMap.add(position, hindustaniRaagasFragment);
                return hindustaniRaagasFragment;

        }
        return null;
    }

    public Fragment getFragment(int pos) {
        if (pos < mPageReferenceMap.size())
            return mPageReferenceMap.get(pos);
        else
            return null;
    }
}
