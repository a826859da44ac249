// Stands in for MPAndroidChart's Legend: the entries the chart draws above the bars.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    public List<LegendEntry> mEntries = new ArrayList<>();

    public void setCustom(List<LegendEntry> entries) {
        mEntries = entries;
    }
}
