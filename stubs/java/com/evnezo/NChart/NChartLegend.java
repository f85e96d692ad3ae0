package com.evnezo.NChart;

/**
 * Stand-in for the legend of an NChart of the NChart3D SDK (not served anywhere): its font, text
 * colour and visibility.
 */
public class NChartLegend extends NChartObject {
    private NChartFont font;
    private int textColor;

    public void setFont(NChartFont f) {
        font = f;
    }

    public void setTextColor(int c) {
        textColor = c;
    }
}
