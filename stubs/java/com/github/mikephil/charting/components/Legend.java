// Stand-in for MPAndroidChart 2.x's legend (the plain chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
