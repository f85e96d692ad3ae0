package com.evnezo.NGraphics;

import android.graphics.Bitmap;

/**
 * Stand-in for NGraphics.NBitmap of the NChart3D SDK (not served anywhere): the engine's side of an
 * Android bitmap.
 */
public class NBitmap {
    private final Bitmap bitmap;

    public NBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
