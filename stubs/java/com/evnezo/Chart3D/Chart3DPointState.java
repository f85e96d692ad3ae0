package com.evnezo.Chart3D;

/**
 * Stand-in for Chart3D.Chart3DPointState of the NChart3D SDK (not served anywhere): where one state
 * of a point lies, as X/Y/Z coordinates on a cartesian chart or as a slice index and value on a pie.
 */
public class Chart3DPointState {
    private final double x;
    private final double y;
    private final double z;
    private final int circle;
    private final double value;

    private Chart3DPointState(double x, double y, double z, int circle, double value) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.circle = circle;
        this.value = value;
    }

    public static Chart3DPointState withCircleValue(int circle, double value) {
        return new Chart3DPointState(0, 0, 0, circle, value);
    }

    public static Chart3DPointState alignedToXWithXY(double x, double y) {
        return new Chart3DPointState(x, y, 0, 0, y);
    }

    public static Chart3DPointState alignedToXZWithXYZ(double x, double y, double z) {
        return new Chart3DPointState(x, y, z, 0, y);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }
}
