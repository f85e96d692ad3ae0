package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartFont of the NChart3D SDK (not served anywhere): a text size.
 */
public class NChartFont {
    private final float size;

    public NChartFont(float size) {
        this.size = size;
    }
}
