package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartObject of the NChart3D SDK (not served anywhere): the base of the parts
 * that belong to one chart and can be shown or hidden.
 */
public abstract class NChartObject {
    private NChart chart;
    private boolean visible = true;

    public NChart getChart() {
        return chart;
    }

    void setChart(NChart c) {
        chart = c;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }
}
