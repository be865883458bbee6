/*
 * Feeds a pager with fragments taken, by position, from an ordered list built through addFragment,
 * and records which fragment instance is live at each page position as pages are created and
 * destroyed.
 */
package com.tallevex.meditation.music.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> mFragmentsByPosition = new SparseArray<>();
    private final List<Fragment> mFragments = new ArrayList<>();


    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen, while off-screen
        // pages stay no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position equals insertion order, so fragments should be added before the pager first
        // queries this adapter.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an instance it already holds instead of a fresh getItem
        // result, so the map stores whatever it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears down the page, so the map keeps only live positions.
        mFragmentsByPosition.remove(position);
        super.destroyItem(container, position, object);
    }
}
