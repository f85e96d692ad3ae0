package com.evnezo.NFoundation;

/**
 * Stand-in for NFoundation.NString of the NChart3D SDK (not served anywhere): the engine's side of a
 * Java string.
 */
public class NString {
    private final String string;

    private NString(String string) {
        this.string = string;
    }

    public static NString stringWithJString(String s) {
        return s == null ? null : new NString(s);
    }
}
