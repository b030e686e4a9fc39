/*
 * Supplies the four pages of a ViewPager: songs, albums, artists and geetmala, in that order.
 * getItem builds a new fragment on every call and records pages 0 and 1 in a list, which callers
 * read through getFragment. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in view is
 * resumed.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.musicstore.fragments.Mp3HindiAlbumFragment;
import com.quavidor.musicstore.fragments.Mp3HindiArtistFragment;
import com.quavidor.musicstore.fragments.Mp3HindiGeetmalaFragment;
import com.quavidor.musicstore.fragments.Mp3HindiSongFragment;

import java.util.ArrayList;

public class Mp3HindiPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The index is the page position; only pages 0 and 1 are ever stored, and slot 0 can hold null
     * until page 0 is created.
     */
    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<Fragment>();
    public Mp3HindiPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = new Mp3HindiSongFragment();
                // If the list already has entries, slot 0 is overwritten, which also replaces the
                // null placeholder left by page 1.
                if (mPageReferenceMap.size() > 0) {
                    mPageReferenceMap.set(position, (Mp3HindiSongFragment) fragment);
                } else {
                    mPageReferenceMap.add(position, (Mp3HindiSongFragment) fragment);
                }
                break;
            case 1:
                fragment = new Mp3HindiAlbumFragment();
                // When page 1 is created before page 0, a null entry fills slot 0
                // so that add(1, …) does not throw IndexOutOfBoundsException.
                if (mPageReferenceMap.size() == 0) {
                    mPageReferenceMap.add(0, null);
                }
                mPageReferenceMap.add(position, (Mp3HindiAlbumFragment) fragment);
                break;
            case 2:
                fragment = new Mp3HindiArtistFragment();
                break;
            case 3:
                fragment = new Mp3HindiGeetmalaFragment();
                break;

        }
        return fragment;
    }

    /**
     * Returns null for a page that has not been recorded, which always includes pages 2 and 3.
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
        return 4;
    }


}
