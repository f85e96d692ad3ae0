package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartBrush of the NChart3D SDK (not served anywhere): the base of the fills.
 */
public abstract class NChartBrush {
    private float opacity = 1;

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float o) {
        opacity = o;
    }
}
