// Stand-in for MPAndroidChart 2.x's x axis (the plain chart draws no x labels).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
