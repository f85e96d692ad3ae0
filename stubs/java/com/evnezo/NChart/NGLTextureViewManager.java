package com.evnezo.NChart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for NChart.NGLTextureViewManager of the NChart3D SDK (not served anywhere): takes a
 * screenshot of a chart view by drawing it into a bitmap of its size.
 */
public class NGLTextureViewManager {
    private static final NGLTextureViewManager INSTANCE = new NGLTextureViewManager();

    public static NGLTextureViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null while the view has no size yet.
     */
    public Bitmap createScreenshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
