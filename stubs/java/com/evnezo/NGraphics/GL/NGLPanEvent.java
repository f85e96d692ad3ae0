package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NPoint;

/**
 * Stand-in for NGraphics.GL.NGLPanEvent of the NChart3D SDK (not served anywhere): a pan gesture.
 * The stand-in chart neither moves nor rotates, so the event is only carried.
 */
public class NGLPanEvent extends NGLEvent {
    private NGLPanEvent() {
    }

    public static NGLPanEvent panEvent(NPoint center, int phase, int touchesNum, NPoint translation, NPoint velocity) {
        return new NGLPanEvent();
    }
}
