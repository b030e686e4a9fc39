/*
 * Supplies the three ghazal/sufi tabs (songs, albums, artistes) to a ViewPager and records each
 * fragment it creates by its position. getFragment lets callers reach a created tab later,
 * returning null for a tab not yet made.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.GajalSufiAlbumFragment;
import com.quavidor.musicstore.fragments.GajalSufiArtisteFragment;
import com.quavidor.musicstore.fragments.GajalSufiSongFragment;

import java.util.ArrayList;

public class GajalSufiPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mPageReferenceMap=new ArrayList<>();

    public GajalSufiPagerAdapter(FragmentManager fm) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state,
        // while the others stop at started.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int paramInt) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position. The list is padded with null up to it, so calling getItem(2) first gives
        // [null, null, artiste].
        while (mPageReferenceMap.size() <= paramInt) {
            mPageReferenceMap.add(null);
        }
        switch (paramInt) {
            case 0:
                GajalSufiSongFragment songFragment = new GajalSufiSongFragment();
                mPageReferenceMap.set(paramInt,songFragment);
                return songFragment;
            case 1:
                GajalSufiAlbumFragment albumFragment = new GajalSufiAlbumFragment();
                // Earlier slots are padded with null before the switch, so a tab created first
                // leaves the other tabs' slots empty until their fragments are created.
                mPageReferenceMap.set(paramInt,albumFragment);
                return albumFragment;
            case 2:
                GajalSufiArtisteFragment artisteFragment = new GajalSufiArtisteFragment();
                mPageReferenceMap.set(paramInt,artisteFragment);
                return artisteFragment;
        }
        // Reached only for positions outside 0 to 2, which getCount never offers.
        return null;
    }

    public Fragment getFragment(int key) {
        if(key < mPageReferenceMap.size()){
            return mPageReferenceMap.get(key);
        }else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
