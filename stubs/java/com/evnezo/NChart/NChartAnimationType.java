package com.evnezo.NChart;

/**
 * Stand-in for NChart.NChartAnimationType of the NChart3D SDK (not served anywhere): the type of the
 * animation-end callback. The stand-in never animates, so it names no type.
 */
public enum NChartAnimationType {
}
