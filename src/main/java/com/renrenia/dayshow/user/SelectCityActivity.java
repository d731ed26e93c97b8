/*
 * Reads the cities string array, splits each entry into initials and name, and shows them in a
 * sticky-header list through HeaderListViewAdapter. A tap passes the chosen name to
 * LocationUtil.updateLocation and closes the screen.
 */
package com.renrenia.dayshow.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.City;
import com.renrenia.dayshow.user.adapter.HeaderListViewAdapter;
import com.renrenia.dayshow.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * City list grouped by pinyin initial; the chosen city becomes the shown and uploaded one.
 */
public class SelectCityActivity extends BaseActivity {

    private HeaderListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_select_city);
        initTitleBarWithBack("选择城市");
        // Each entry reads "initials,name", sorted by initials.
        List<City> cities = new ArrayList<>();
        for (String item : getResources().getStringArray(R.array.cities)) {
            City city = new City();
            // The split is at the first comma, so a name may itself contain commas. For example,
            // "ab,Name" gives cityLetter "ab" and cityName "Name". An entry with no comma makes
            // indexOf return -1, and substring(0, -1) throws.
            city.cityLetter = item.substring(0, item.indexOf(','));
            city.cityName = item.substring(item.indexOf(',') + 1);
            cities.add(city);
        }
        adapter = new HeaderListViewAdapter(this, cities);
        StickyListHeadersListView lv_city = (StickyListHeadersListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(adapter);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter turns the click position into a city name rather than indexing
                // cities directly.
                LocationUtil.updateLocation(adapter.getCityNameByRealPosition(position));
                // Closes without setting a result, so the previous screen must read the new
                // location itself.
                finish();
            }
        });
    }
}
