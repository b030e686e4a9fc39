package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavidor.musicstore.fragments.DownloadedFragment;
import com.quavidor.musicstore.fragments.DownloadedNowFragment;

/**
 * Download Manager Adapter to add the two tabs (Download Now and Downloaded) into the activity.
 * The tab titles are set by DownloadManagerActivity.
 */
public class DownloadManagerAdapter extends FragmentPagerAdapter {

    public DownloadManagerAdapter(FragmentManager fm) {
        // Only the visible tab is resumed, so each tab loads its list when it is shown.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                /*
                 * Download Now Tab.
                 */
                return new DownloadedNowFragment();
            case 1:
                /*
                 * Downloaded Tab.
                 */
                return new DownloadedFragment();

            default:
                break;

        }
        return null;
    }

    @Override
    public int getCount() {
        // This count must equal the number of cases handled in getItem.
        return 2;
    }
}
