package com.evnezo.NChart;

import java.util.Date;

/**
 * Stand-in for NChart.NChartValueAxisDataSource of the NChart3D SDK (not served anywhere): what an
 * axis asks its source for. A null answer leaves the choice to the chart.
 */
public interface NChartValueAxisDataSource {
    String name(NChartValueAxis axis);

    Number min(NChartValueAxis axis);

    Number max(NChartValueAxis axis);

    Number step(NChartValueAxis axis);

    Number length(NChartValueAxis axis);

    Number dateStep(NChartValueAxis axis);

    String[] ticks(NChartValueAxis axis);

    String[] extraTicks(NChartValueAxis axis);

    Date minDate(NChartValueAxis axis);

    Date maxDate(NChartValueAxis axis);

    String doubleToString(double value, NChartValueAxis axis);

    String dateToString(Date date, double timeCaptured, NChartValueAxis axis);
}
