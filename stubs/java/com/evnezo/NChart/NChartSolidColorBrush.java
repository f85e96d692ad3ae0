package com.evnezo.NChart;

import android.graphics.Color;

/**
 * Stand-in for NChart.NChartSolidColorBrush of the NChart3D SDK (not served anywhere): a fill of one
 * colour, whose alpha is scaled by the brush's opacity.
 */
public class NChartSolidColorBrush extends NChartBrush {
    private final int color;

    public NChartSolidColorBrush(int color) {
        this.color = color;
    }

    public int getColor() {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, getOpacity())));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
