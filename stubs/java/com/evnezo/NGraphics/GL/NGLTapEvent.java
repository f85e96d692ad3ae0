package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NPoint;

/**
 * Stand-in for NGraphics.GL.NGLTapEvent of the NChart3D SDK (not served anywhere): a tap at a point
 * of the chart view.
 */
public class NGLTapEvent extends NGLEvent {
    private final NPoint location;
    private boolean shouldPickColor;

    private NGLTapEvent(NPoint location) {
        this.location = location;
    }

    public static NGLTapEvent tapEvent(NPoint location, int phase, int touchesNum) {
        return new NGLTapEvent(location);
    }

    public NPoint location() {
        return location;
    }

    public void setShouldPickColor(boolean b) {
        shouldPickColor = b;
    }
}
