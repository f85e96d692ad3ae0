package com.evnezo.NFoundation;

/**
 * Stand-in for NFoundation.NPoint of the NChart3D SDK (not served anywhere): an immutable x/y pair.
 */
public class NPoint {
    private final float x;
    private final float y;

    public NPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
