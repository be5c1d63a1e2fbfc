/*
 * Serves pager tabs from two parallel lists that addFragment fills in step, so getItem, getCount
 * and getPageTitle all read the same position.
 */
package de.welsaza.mo.pe.adapters.homeTabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the fragments added with addFragment, in the order added, each with its title.
 */
public class HomeTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i here and in mFragmentTitleList describe one page; addFragment is the only writer, so
     * both lists keep equal length.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public HomeTabsPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to getCount() - 1 throws from the list.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
