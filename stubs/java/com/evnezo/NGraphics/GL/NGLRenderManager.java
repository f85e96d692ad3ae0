package com.evnezo.NGraphics.GL;

import android.graphics.Canvas;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the NChart3D SDK's render manager of a GL view (the SDK is not served anywhere).
 * The stand-in draws on the view's own canvas: the manager links the view to the one renderer that
 * draws it and asks the view to redraw.
 */
public class NGLRenderManager {
    public interface Renderer {
        void render(Canvas canvas);
    }

    private final WeakReference<View> view;
    private Renderer renderer;

    public NGLRenderManager(View view) {
        this.view = new WeakReference<>(view);
    }

    public void setRenderer(Renderer r) {
        renderer = r;
        requestRender();
    }

    public void requestRender() {
        View v = view.get();
        if (v != null) {
            v.postInvalidate();
        }
    }

    public void render(Canvas canvas) {
        if (renderer != null) {
            renderer.render(canvas);
        }
    }
}
