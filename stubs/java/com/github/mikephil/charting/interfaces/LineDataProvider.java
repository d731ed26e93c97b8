// Stand-in for MPAndroidChart 2.x's line chart interface handed to fill formatters.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
