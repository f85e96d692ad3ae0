package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartBrushScale of the NChart3D SDK (not served anywhere): the type a series'
 * colour scale has. Nothing in the app makes one; the stand-in has no separate engine object, so
 * the scale is its own engine side (getScale3D).
 */
public abstract class NChartBrushScale {
    NChartBrushScale getScale3D() {
        return this;
    }
}
