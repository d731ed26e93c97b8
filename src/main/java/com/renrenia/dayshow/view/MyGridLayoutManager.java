package com.renrenia.dayshow.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrenia.dayshow.test.adapter.RvAdapter;

/**
 * Grid whose height is all of its rows, from the item height the adapter measured.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    private RvAdapter adapter;

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(false);
    }

    public void setAdapter(RvAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int height = View.MeasureSpec.getSize(heightSpec);
        // Until an item has been measured the grid takes the offered height so the first rows can lay out.
        if (adapter != null && adapter.getItemHeight() > 0) {
            int rows = (adapter.getItemCount() + getSpanCount() - 1) / getSpanCount();
            height = rows * adapter.getItemHeight() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
    }
}
