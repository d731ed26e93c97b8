/*
 * Callback reporting scale value changes and supplying display text per value.
 */
package com.renrenia.dayshow.view;

public interface OnScaleValueListener {
    void onValueChange(int value);

    String getValueText(int value);
}
