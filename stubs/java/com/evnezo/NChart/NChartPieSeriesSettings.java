package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartPieSeriesSettings of the NChart3D SDK (not served anywhere): settings
 * shared by a chart's pie series. The hole ratio is a share of the radius, kept within 0 to 1.
 */
public class NChartPieSeriesSettings {
    private float holeRatio;

    public void setHoleRatio(float ratio) {
        holeRatio = Math.max(0f, Math.min(1f, ratio));
    }
}
