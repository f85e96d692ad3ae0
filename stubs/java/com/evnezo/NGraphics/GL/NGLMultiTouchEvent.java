package com.evnezo.NGraphics.GL;

/**
 * Stand-in for NGraphics.GL.NGLMultiTouchEvent of the NChart3D SDK (not served anywhere): raw
 * touches. The stand-in chart reacts to taps only, so the event is only carried.
 */
public class NGLMultiTouchEvent extends NGLEvent {
    private NGLMultiTouchEvent() {
    }

    public static NGLMultiTouchEvent multiTouchEvent(NGLTouch touch, int touchesNum) {
        return new NGLMultiTouchEvent();
    }
}
