package com.evnezo.NChart;

import android.graphics.Bitmap;

import com.evnezo.NGraphics.NBitmap;

/**
 * Stand-in for NChart.NChartTypesConverter of the NChart3D SDK (not served anywhere): converts
 * Android values to the engine's. The stand-in engine keeps colours as Android ARGB ints.
 */
class NChartTypesConverter {
    static int convertColor(int color) {
        return color;
    }

    static NBitmap convertBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new NBitmap(bitmap);
    }
}
