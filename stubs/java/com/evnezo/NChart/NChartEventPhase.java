package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartEventPhase of the NChart3D SDK (not served anywhere): the phase type of
 * the zoom callback. The stand-in never zooms, so it names no phase.
 */
public enum NChartEventPhase {
}
