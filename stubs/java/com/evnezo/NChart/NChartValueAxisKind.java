package com.evnezo.NChart;

/**
 * Stand-in for the axis kinds of the NChart3D SDK (not served anywhere).
 */
public enum NChartValueAxisKind {
    X, Y, Z
}
