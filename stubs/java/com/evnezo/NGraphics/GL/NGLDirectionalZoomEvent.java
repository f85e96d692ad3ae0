package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NPoint;

/**
 * Stand-in for NGraphics.GL.NGLDirectionalZoomEvent of the NChart3D SDK (not served anywhere): a
 * pinch. The stand-in chart does not zoom, so the event is only carried.
 */
public class NGLDirectionalZoomEvent extends NGLEvent {
    private NGLDirectionalZoomEvent() {
    }

    public static NGLDirectionalZoomEvent directionalZoomEvent(NPoint center, int phase, int touchesNum, float startSpan, float curSpan, float direction) {
        return new NGLDirectionalZoomEvent();
    }
}
