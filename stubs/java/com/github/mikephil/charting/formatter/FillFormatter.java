// Stand-in for MPAndroidChart 2.x's fill formatter: the value down to which a filled line is filled.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

public interface FillFormatter {
    float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider);
}
