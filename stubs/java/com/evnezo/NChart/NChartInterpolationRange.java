package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartInterpolationRange of the NChart3D SDK (not served anywhere): the
 * indices of two neighbouring points and how far between them a position lies (0 to 1).
 */
public class NChartInterpolationRange {
    private final int firstIndex;
    private final int secondIndex;
    private final float ratio;

    public NChartInterpolationRange(int firstIndex, int secondIndex, float ratio) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.ratio = ratio;
    }
}
