package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartMargin of the NChart3D SDK (not served anywhere): four edge widths.
 */
public class NChartMargin {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public NChartMargin(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
