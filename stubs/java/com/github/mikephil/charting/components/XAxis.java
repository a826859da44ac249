// Stands in for MPAndroidChart's XAxis: its labels are drawn below the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /** BOTTOM is the only position here. */
    public void setPosition(XAxisPosition position) {
    }
}
