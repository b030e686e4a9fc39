/*
 * Supplies three pager tabs: songs, movie albums and artists. getItem creates each fragment and
 * records it at its position, so getFragment can later return the live instance or null if that
 * tab has not been created yet.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.RegionalArtistfragment;
import com.quavidor.musicstore.fragments.RegionalMoviesAlbumFragment;
import com.quavidor.musicstore.fragments.RegionalMp3SongFragment;

import java.util.ArrayList;

public class RegionalMp3songPagerAdapter extends  FragmentPagerAdapter {

    /**
     * Indexed by tab position and filled only by getItem.
     */
    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<>();
    
    public RegionalMp3songPagerAdapter(FragmentManager supportFragmentManager) {

        // With this flag, only the visible tab's fragment reaches the resumed state; the others
        // stop at started.
        super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    }

    @Override
    public Fragment getItem(int pos) {
        switch(pos) {
            case 0: {
                RegionalMp3SongFragment tab1 = new RegionalMp3SongFragment();
                // add inserts at the index and shifts later entries, and it throws
                // IndexOutOfBoundsException if pos exceeds the current size, so tabs must be
                // created in order 0, 1, 2.
                mPageReferenceMap.add(pos, tab1);
                return tab1;
            }
            case 1:{
                RegionalMoviesAlbumFragment tab2 = new RegionalMoviesAlbumFragment();
                mPageReferenceMap.add(pos, tab2);
                return tab2;
            }
            case 2: {

                RegionalArtistfragment tab3 = new RegionalArtistfragment();
                mPageReferenceMap.add(pos, tab3);
                return tab3;
            }
        }
        // Not reached while getCount returns 3, since the pager asks only for positions 0 to 2.
        return null;
    }

    /**
     * Returns null for a key at or beyond the number of fragments created so far.
     */
    public Fragment getFragment(int key) {
        if (key < mPageReferenceMap.size()){
            return mPageReferenceMap.get(key);
        }else{
            return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
