package com.evnezo.Chart3D;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evnezo.NFoundation.NPoint;
import com.evnezo.NFoundation.NRect;
import com.evnezo.NGraphics.GL.NGLEvent;
import com.evnezo.NGraphics.GL.NGLRenderManager;
import com.evnezo.NGraphics.GL.NGLTapEvent;

import java.util.ArrayList;

/**
 * Stand-in for Chart3D.Chart3D, the native engine of the NChart3D SDK (not served anywhere). It
 * rebuilds no renderer: it keeps the series and their points, answers taps with the point under
 * the finger, and draws the licence notice in place of the chart.
 */
public class Chart3D implements NGLRenderManager.Renderer {
    public interface TapListener {
        void pointTapped(Chart3DPoint point);
    }

    private final NGLRenderManager manager;
    private final ArrayList<Chart3DSeries> series = new ArrayList<>();
    private final Paint paint = new Paint();
    private NRect frame;
    private int backgroundColor = Color.TRANSPARENT;
    private String licenseKey;
    private TapListener tapListener;

    private Chart3D(NGLRenderManager manager) {
        this.manager = manager;
    }

    public static Chart3D chart3D(NGLRenderManager manager) {
        Chart3D chart = new Chart3D(manager);
        manager.setRenderer(chart);
        return chart;
    }

    /**
     * Nothing to set up: the stand-in draws on the view's own canvas.
     */
    public void initGL() {
        requestRender();
    }

    public void setFrame(NRect f) {
        frame = f;
        requestRender();
    }

    /**
     * The stand-in chart does not zoom: direction 0 makes the view drop every pinch.
     */
    public int zoomDirectionForAngle(float angle) {
        return 0;
    }

    public boolean isInWheelMode() {
        return false;
    }

    public double timeIndex() {
        return 0;
    }

    public int pointsHistoryLength() {
        return Integer.MAX_VALUE;
    }

    public void addSeries(Chart3DSeries s) {
        s.setChart(this);
        series.add(s);
    }

    public void setLicenseKey(String key) {
        licenseKey = key;
        requestRender();
    }

    public void setBackgroundColor(int c) {
        backgroundColor = c;
        requestRender();
    }

    public void setAntialias(boolean b) {
        paint.setAntiAlias(b);
    }

    public void setTapListener(TapListener l) {
        tapListener = l;
    }

    public void requestRender() {
        manager.requestRender();
    }

    /**
     * Only taps are acted on; pans, pinches and raw touches find nothing to move in the stand-in.
     */
    public void dispatchEvent(NGLEvent event) {
        if (event instanceof NGLTapEvent && tapListener != null) {
            tapListener.pointTapped(pointAt(((NGLTapEvent) event).location()));
        }
    }

    public void cleanup() {
        for (Chart3DSeries s : series) {
            s.setChart(null);
        }
        series.clear();
        tapListener = null;
        manager.setRenderer(null);
    }

    /**
     * The points take the slots a renderer lays them out in, left to right: the frame is split
     * into equal bands, one for each selectable point in series order. A tap outside every band
     * finds no point (null).
     */
    private Chart3DPoint pointAt(NPoint location) {
        ArrayList<Chart3DPoint> slots = new ArrayList<>();
        for (Chart3DSeries s : series) {
            if (!s.visible() || !s.pointSelectionEnabled()) continue;
            for (Chart3DPoint p : s.points()) {
                if (p != null) slots.add(p);
            }
        }
        if (frame == null || frame.width() <= 0 || slots.isEmpty()) return null;
        float offset = location.x() - frame.x();
        if (offset < 0 || offset >= frame.width()) return null;
        return slots.get((int) (offset / frame.width() * slots.size()));
    }

    /**
     * The licence check: the stand-in holds no key verifier, so no key is accepted and the chart
     * is always replaced by a plain notice, which tells a missing key from one not accepted.
     */
    private String licenceNotice() {
        return licenseKey == null || licenseKey.trim().isEmpty()
                ? "Unlicensed chart: no licence key"
                : "Unlicensed chart: licence key not accepted";
    }

    @Override
    public void render(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setColor(Color.GRAY);
        paint.setTextSize(14 * Resources.getSystem().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(licenceNotice(), canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
    }
}
