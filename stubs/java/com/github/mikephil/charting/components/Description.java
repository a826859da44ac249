// Stands in for MPAndroidChart's Description: no description text is drawn by this stand-in.
package com.github.mikephil.charting.components;

public class Description {
}
