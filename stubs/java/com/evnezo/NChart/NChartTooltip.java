package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartTooltip of the NChart3D SDK (not served anywhere): a point's tooltip or
 * label, hidden until shown. The stand-in has no separate engine object for it, so the tooltip is
 * its own engine side (getTooltip3D).
 */
public class NChartTooltip extends NChartObject {
    private NChartBrush background;
    private NChartMargin padding;
    private int borderColor;
    private float borderThickness;
    private NChartFont font;
    private String text;

    public NChartTooltip() {
        setVisible(false);
    }

    public NChartBrush getBackground() {
        return background;
    }

    public void setBackground(NChartBrush b) {
        background = b;
    }

    public void setPadding(NChartMargin m) {
        padding = m;
    }

    public void setBorderColor(int c) {
        borderColor = c;
    }

    public void setBorderThickness(float t) {
        borderThickness = t;
    }

    public void setFont(NChartFont f) {
        font = f;
    }

    public void setText(String t) {
        text = t;
    }

    /**
     * Nothing is animated in the stand-in: the tooltip is shown or hidden at once.
     */
    public void setVisibleAnimated(boolean visible, float duration) {
        setVisible(visible);
    }

    NChartTooltip getTooltip3D() {
        return this;
    }
}
