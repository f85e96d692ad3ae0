package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DPointState;

/**
 * Stand-in for NChart.NChartPointState of the NChart3D SDK (not served anywhere): the Java side of a
 * Chart3DPointState, made for a pie slice or for a column on the X (and Z) axis.
 */
public class NChartPointState {
    private final Chart3DPointState state3D;

    NChartPointState(Chart3DPointState state3D) {
        this.state3D = state3D;
    }

    public static NChartPointState PointStateWithCircleValue(int circle, double value) {
        return new NChartPointState(Chart3DPointState.withCircleValue(circle, value));
    }

    public static NChartPointState PointStateAlignedToXWithXY(int x, double y) {
        return new NChartPointState(Chart3DPointState.alignedToXWithXY(x, y));
    }

    public static NChartPointState PointStateAlignedToXZWithXYZ(int x, double y, int z) {
        return new NChartPointState(Chart3DPointState.alignedToXZWithXYZ(x, y, z));
    }

    Chart3DPointState getPointState3D() {
        return state3D;
    }
}
