/*
 * Backs a sticky-header city list with alphabetical fast scrolling. The constructor keeps only the
 * City entries whose isLetter is false, then works out where each section starts and, from those
 * starts, the section letters, so the two calls must run in that order. Items, headers and section
 * lookups all read the same filtered list. Each header is keyed by the first character of the
 * item's cityLetter. clear empties the list and both section arrays together, then notifies the
 * list view.
 */
package com.renrenia.dayshow.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.bean.City;
import com.renrenia.dayshow.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HeaderListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private List<City> mCities = new ArrayList<City>();
	private final Context mContext;
	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	private LayoutInflater mInflater;

	public HeaderListViewAdapter(Context context, List<City> cities) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		//去除索引字母
		for (City c : cities) {
			if (!c.isLetter) {
				mCities.add(c);
			}
		}
		// Assumes the cities arrive grouped by first letter and that every cityLetter is
		// non-empty; getSectionLetters reads mSectionIndices, so it must run after this line.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	public String getCityNameByRealPosition(int position) {
		return mCities.get(position).cityName;
	}
	
	/**
	 * Records each index where the first letter changes; for example, the letters A, A, B, C, C
	 * give [0, 2, 3].
	 */
	private int[] getSectionIndices() {
		if (mCities.isEmpty()) {
			return new int[0];
		}
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = mCities.get(0).cityLetter.charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < mCities.size(); i++) {
			if (mCities.get(i).cityLetter.charAt(0) != lastFirstChar) {
				lastFirstChar = mCities.get(i).cityLetter.charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = mCities.get(mSectionIndices[i]).cityLetter.charAt(0);
		}
		return letters;
	}

	@Override
	public int getCount() {
		
		return mCities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_list_item, parent, false);
		}
		TextView text = ViewHolder.get(convertView, R.id.text);
		text.setText(mCities.get(position).cityName);
	
		return convertView;
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.header, parent, false);
		}
		final CharSequence headerChar = mCities.get(position).cityLetter
				.subSequence(0, 1);
		TextView text = ViewHolder.get(convertView, R.id.text1);
		text.setText(headerChar);
		return convertView;
	}

	/**
	 * Uses the first letter's char code as the header id, for example 66 for 'B', so adjacent
	 * items with the same letter share one header.
	 */
	@Override
	public long getHeaderId(final int position) {
		return mCities.get(position).cityLetter.subSequence(0, 1).charAt(0);
	}

	@Override
	public int getPositionForSection(final int section) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// A section index outside the range is clamped to the last or first section instead of
		// throwing.
		if (section >= mSectionIndices.length) {
			return mSectionIndices[mSectionIndices.length - 1];
		} else if (section < 0) {
			return mSectionIndices[0];
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(final int position) {
		// Returns the section before the first start that lies past position; with starts [0, 2,
		// 3], position 2 gives 1 and position 4 falls through to 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Assigns new empty collections rather than clearing the filtered copy made in the
	 * constructor.
	 */
	public void clear() {
		mCities = new ArrayList<City>();
		mSectionIndices = new int[0];
		mSectionLetters = new Character[0];
		notifyDataSetChanged();
	}

	public void restore() {
	}
}
