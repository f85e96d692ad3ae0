package com.evnezo.NFoundation;

/**
 * Stand-in for NFoundation.NRect of the NChart3D SDK (not served anywhere): origin and size.
 */
public class NRect {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public NRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float x() {
        return x;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
