package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.GajalSufiAlbumFragment;
import com.quavidor.musicstore.fragments.GajalSufiArtisteFragment;
import com.quavidor.musicstore.fragments.GajalSufiSongFragment;

import java.util.ArrayList;

/**
 * Three fixed tabs: songs (0), albums (1) and artistes (2). Created fragments are also kept in a
 * list so getFragment can reach them later.
 */
public class GajalSufiPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mPageReferenceMap=new ArrayList<>();

    public GajalSufiPagerAdapter(FragmentManager fm) {
        // Only the visible tab's fragment is moved to the resumed state.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int paramInt) {
        switch (paramInt) {
            case 0:
                GajalSufiSongFragment songFragment = new GajalSufiSongFragment();
                mPageReferenceMap.add(paramInt,songFragment);
                return songFragment;
            case 1:
                GajalSufiAlbumFragment albumFragment = new GajalSufiAlbumFragment();
                // List.add(index, …) needs every earlier slot filled. If this tab is created
                // first, a song fragment is put in slot 0 to hold its place. That placeholder is
                // not the fragment the pager shows.
                if(mPageReferenceMap.size()==0){
                    GajalSufiSongFragment gajalSufiSongFragment = new GajalSufiSongFragment();
                    mPageReferenceMap.add(0,gajalSufiSongFragment);
                }
                mPageReferenceMap.add(paramInt,albumFragment);
                return albumFragment;
            case 2:
                GajalSufiArtisteFragment artisteFragment = new GajalSufiArtisteFragment();
                if(mPageReferenceMap.size()==0){
                    GajalSufiSongFragment gajalSufiSongFragment = new GajalSufiSongFragment();
                    mPageReferenceMap.add(0,gajalSufiSongFragment);
                    GajalSufiAlbumFragment gajalSufiAlbumFragment = new GajalSufiAlbumFragment();
                    mPageReferenceMap.add(1,gajalSufiAlbumFragment);
                }
                mPageReferenceMap.add(paramInt,artisteFragment);
                return artisteFragment;
        }
        return null;
    }

    /**
     * Returns null for a tab whose fragment has not been created yet.
     */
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
