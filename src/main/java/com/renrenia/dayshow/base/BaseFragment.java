/*
 * Base fragment that gives subclasses a main-thread Handler, a LayoutInflater and a title-bar
 * helper; initTitleBar registers the fragment as click listener, and onClick then handles the back
 * button.
 */
package com.renrenia.dayshow.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.dayshow.R;

public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Package-private and never used here; it is created in onCreate, so it is null before then.
	 */
	Handler mHandler;

	public LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made on the thread that runs onCreate, so posted work runs on the main looper.
		mHandler = new Handler();
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Only iv_back is handled; iv_right_menu clicks reach here too but fall to default, so
		// subclasses must override to act on them.
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * parent must contain tv_title, and iv_back or iv_right_menu when the matching flag is set, or
	 * a NullPointerException follows; the views are only ever made visible, never hidden.
	 */
	public void initTitleBar(View parent, final String title,
			boolean withBack, boolean withMenu) {
		// back btn
		if (withBack) {
			ImageView mTbBackButton = (ImageView) parent
					.findViewById(R.id.iv_back);
			mTbBackButton.setVisibility(View.VISIBLE);
			mTbBackButton.setOnClickListener(this);
		}
		// title name
		TextView mTbTitle = (TextView) parent
				.findViewById(R.id.tv_title);
		mTbTitle.setText(title);

		// menu
		if (withMenu) {
			ImageView mTbMenu = (ImageView) parent
					.findViewById(R.id.iv_right_menu);
			mTbMenu.setVisibility(View.VISIBLE);
			mTbMenu.setOnClickListener(this);
		}
	}

}
