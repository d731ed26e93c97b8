/*
 * Builds the record tab by inflating its layout, placing three fragments behind a FragmentAdapter
 * on the child fragment manager, and linking a TabLayout to the pager. The fragment list and the
 * title list are matched by position, so their orders must agree.
 */
package com.renrenia.dayshow.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.record.CurrMonthRecordFragment;
import com.renrenia.dayshow.record.CurrWeekRecordFragment;
import com.renrenia.dayshow.record.TodayRecordFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Record tab: today, this week and this month in a pager with tabs.
 */
public class RecordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        // New instances are made on every onCreateView. FragmentPagerAdapter reuses any fragment
        // it already finds in the child manager under its tag, and in that case these new ones are
        // not shown.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new TodayRecordFragment());
        fragments.add(new CurrWeekRecordFragment());
        fragments.add(new CurrMonthRecordFragment());
        ViewPager view_pager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager is used because these pages are nested inside this fragment.
        // The three titles line up with today, this week and this month.
        view_pager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, Arrays.asList("今日", "本周", "本月")));
        TabLayout tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Makes one tab per page, labelled from getPageTitle, and keeps tab selection and the
        // pager's page in sync in both directions.
        tab_layout.setupWithViewPager(view_pager);
        return view;
    }
}
