// Stands in for MPAndroidChart's ChartAnimator: handed to renderers; this stand-in plays no animations.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
