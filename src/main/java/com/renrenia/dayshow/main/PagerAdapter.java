/*
 * Pager adapter over a list of TestContentFragment pages, returning list.get(position) for each
 * position. It supplies no page titles.
 */
package com.renrenia.dayshow.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private List<TestContentFragment> list;

    public PagerAdapter(FragmentManager fm, List<TestContentFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // Later changes to the list are not reflected unless notifyDataSetChanged is called.
        return list.size();
    }
}
