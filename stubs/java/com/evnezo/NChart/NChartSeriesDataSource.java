package com.evnezo.NChart;

import android.graphics.Bitmap;

/**
 * Stand-in for NChart.NChartSeriesDataSource of the NChart3D SDK (not served anywhere): what a
 * series asks its source for when the chart updates its data.
 */
public interface NChartSeriesDataSource {
    NChartPoint[] points(NChartSeries series);

    NChartPoint[] extraPoints(NChartSeries series);

    String name(NChartSeries series);

    Bitmap image(NChartSeries series);
}
