// Stands in for MPAndroidChart's LegendEntry: a coloured square and its label.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;
}
