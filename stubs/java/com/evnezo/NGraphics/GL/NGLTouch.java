package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NPoint;

/**
 * Stand-in for NGraphics.GL.NGLTouch of the NChart3D SDK (not served anywhere): one finger's place
 * and phase.
 */
public class NGLTouch {
    private NPoint location;
    private int phase;

    private NGLTouch(NPoint location, int phase) {
        this.location = location;
        this.phase = phase;
    }

    public static NGLTouch touch(NPoint location, int phase) {
        return new NGLTouch(location, phase);
    }

    public void setLocation(NPoint location) {
        this.location = location;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }
}
