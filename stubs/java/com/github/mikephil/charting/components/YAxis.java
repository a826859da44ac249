// Stands in for MPAndroidChart's YAxis: the value axis (the chart draws the left one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
