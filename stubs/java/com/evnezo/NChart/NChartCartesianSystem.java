package com.evnezo.NChart;

/**
 * Stand-in for the cartesian system of an NChart of the NChart3D SDK (not served anywhere): the
 * chart's X, Y and Z value axes.
 */
public class NChartCartesianSystem {
    private final NChartValueAxis xAxis = new NChartValueAxis(NChartValueAxisKind.X);
    private final NChartValueAxis yAxis = new NChartValueAxis(NChartValueAxisKind.Y);
    private final NChartValueAxis zAxis = new NChartValueAxis(NChartValueAxisKind.Z);

    public NChartValueAxis getXAxis() {
        return xAxis;
    }

    public NChartValueAxis getYAxis() {
        return yAxis;
    }

    public NChartValueAxis getZAxis() {
        return zAxis;
    }
}
