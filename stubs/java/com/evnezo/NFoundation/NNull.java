package com.evnezo.NFoundation;

/**
 * Stand-in for NFoundation.NNull of the NChart3D SDK (not served anywhere): the one placeholder for
 * an empty slot in an NMutableArray.
 */
public final class NNull {
    private static final NNull THE_NULL = new NNull();

    private NNull() {
    }

    public static NNull theNull() {
        return THE_NULL;
    }
}
