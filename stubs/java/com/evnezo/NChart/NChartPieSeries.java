package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DSeries;

/**
 * Stand-in for NChart.NChartPieSeries of the NChart3D SDK (not served anywhere): a series drawn as a
 * pie slice, with its fill.
 */
public class NChartPieSeries extends NChartSeries {
    private NChartBrush brush;

    public NChartPieSeries() {
        series3D = new Chart3DSeries();
    }

    public void setBrush(NChartBrush b) {
        brush = b;
    }
}
