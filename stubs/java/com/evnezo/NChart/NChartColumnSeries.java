package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DSeries;

/**
 * Stand-in for NChart.NChartColumnSeries of the NChart3D SDK (not served anywhere): a series drawn
 * as columns, with its fill and border.
 */
public class NChartColumnSeries extends NChartSeries {
    private NChartBrush brush;
    private NChartBrush borderBrush;
    private float borderThickness;

    public NChartColumnSeries() {
        series3D = new Chart3DSeries();
    }

    public NChartBrush getBrush() {
        return brush;
    }

    public void setBrush(NChartBrush b) {
        brush = b;
    }

    public void setBorderBrush(NChartBrush b) {
        borderBrush = b;
    }

    public void setBorderThickness(float t) {
        borderThickness = t;
    }
}
