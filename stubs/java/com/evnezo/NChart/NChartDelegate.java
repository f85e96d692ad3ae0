package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartDelegate of the NChart3D SDK (not served anywhere): what the chart
 * reports back. The stand-in reports taps only (pointSelected, null for a tap on no point): it
 * neither zooms, moves nor animates.
 */
public interface NChartDelegate {
    void pointSelected(NChart chart, NChartPoint point);

    void didChangeZoomPhase(NChart chart, NChartEventPhase phase);

    void didEndAnimating(NChart chart, Object someObject, NChartAnimationType type);

    void didMove(NChart chart);

    void rangeChanged(NChart chart);

    void timeIndexChanged(NChart chart, double time);
}
