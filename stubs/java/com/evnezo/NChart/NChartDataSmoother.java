package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartDataSmoother of the NChart3D SDK (not served anywhere): the type a
 * series' smoother has. Nothing in the app makes one; the stand-in has no separate engine object,
 * so the smoother is its own engine side (getSmoother3D).
 */
public abstract class NChartDataSmoother {
    NChartDataSmoother getSmoother3D() {
        return this;
    }
}
