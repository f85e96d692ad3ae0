package com.evnezo.NGraphics.GL;

/**
 * Stand-in for the NChart3D SDK's base of GL input events (the SDK is not served anywhere): what
 * Chart3D.dispatchEvent takes.
 */
public abstract class NGLEvent {
}
