/*
 * Supplies four fragment pages through a state-saving pager and records each created page in a
 * list, so getFragment can return it by position. When the record list is empty and a later page
 * is requested first, getItem also creates new objects for the earlier positions so that the new
 * page lands at its own index. Those extra objects are only stored in the list; the pager shows
 * the fragment that getItem returns. getFragment returns null for indexes the list has not
 * reached.
 */
package com.quavidor.musicstore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.musicstore.fragments.Aartis_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Artistes_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Devi_Devta_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Mantras_Devotional_Fragment;

import java.util.ArrayList;

public class DevotionalPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mPageReferenceMap = new ArrayList<>();

    public DevotionalPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, since other positions return null.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: {
                Devi_Devta_Devotional_Fragment deviDevtaFragment = new Devi_Devta_Devotional_Fragment();
                mPageReferenceMap.add(position, deviDevtaFragment);
                return deviDevtaFragment;
            }
            case 1: {
                Mantras_Devotional_Fragment mantrasFragment = new Mantras_Devotional_Fragment();
                // Example: if position 1 is requested first, the size is 0, so a first-page object
                // is added at index 0 and the mantras page goes to index 1.
                if (mPageReferenceMap.size() == 0) {
                    Devi_Devta_Devotional_Fragment deviDevtaFragment = new Devi_Devta_Devotional_Fragment();
                    mPageReferenceMap.add(position - 1, deviDevtaFragment);
                }
                mPageReferenceMap.add(position, mantrasFragment);
                return mantrasFragment;
            }

            case 2: {
                Aartis_Devotional_Fragment aartisFragment = new Aartis_Devotional_Fragment();
                if (mPageReferenceMap.size() == 0) {
                    Devi_Devta_Devotional_Fragment deviDevtaFragment = new Devi_Devta_Devotional_Fragment();
                    mPageReferenceMap.add(position - 2, deviDevtaFragment);
                    Mantras_Devotional_Fragment mantrasFragment = new Mantras_Devotional_Fragment();
                    mPageReferenceMap.add(position - 1, mantrasFragment);
                }
                mPageReferenceMap.add(position, aartisFragment);
                return aartisFragment;
            }
            case 3: {
                Artistes_Devotional_Fragment artistesFragment = new Artistes_Devotional_Fragment();
                // If position 3 is requested first, indexes 0 to 2 are filled with new objects
                // before the artistes page lands at index 3.
                if (mPageReferenceMap.size() == 0) {
                    Devi_Devta_Devotional_Fragment deviDevtaFragment = new Devi_Devta_Devotional_Fragment();
                    mPageReferenceMap.add(position - 3, deviDevtaFragment);
                    Mantras_Devotional_Fragment mantrasFragment = new Mantras_Devotional_Fragment();
                    mPageReferenceMap.add(position - 2, mantrasFragment);
                    Aartis_Devotional_Fragment aartisFragment = new Aartis_Devotional_Fragment();
                    mPageReferenceMap.add(position - 1, aartisFragment);
                }
                mPageReferenceMap.add(position, artistesFragment);
                return artistesFragment;

            }

        }
        return null;
    }

    /**
     * pos must not be negative; any index at or beyond the list size gives null.
     */
    public Fragment getFragment(int pos) {
        if (pos < mPageReferenceMap.size())
            return mPageReferenceMap.get(pos);
        else
            return null;
    }
}
