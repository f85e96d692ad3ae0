package com.evnezo.Chart3D;

import android.graphics.Color;

import com.evnezo.NFoundation.NRect;

/**
 * Stand-in for Chart3D.Chart3DStaticLine of the NChart3D SDK (not served anywhere): a line across
 * the chart at a position on the X axis, which can tell the series points on either side of it.
 */
public class Chart3DStaticLine {
    private int color = Color.BLACK;
    private float thickness = 1;
    private float position;

    public static Chart3DStaticLine staticLine() {
        return new Chart3DStaticLine();
    }

    public int color() {
        return color;
    }

    public void setColor(int c) {
        color = c;
    }

    public float thickness() {
        return thickness;
    }

    public void setThickness(float t) {
        thickness = t;
    }

    public float position() {
        return position;
    }

    public void setPosition(float p) {
        position = p;
    }

    /**
     * The indices of the nearest points at or before (width) and at or after (height) the line,
     * -1 where there is none, and in x the line's share of the way from the first to the second.
     */
    public NRect nearestPointIndicesDroid(Chart3DSeries series) {
        Chart3DPoint[] points = series.points();
        int lo = -1;
        int hi = -1;
        for (int i = 0; i < points.length; i++) {
            Chart3DPointState s = points[i] == null ? null : points[i].defaultState();
            if (s == null) continue;
            if (s.x() <= position && (lo < 0 || s.x() >= points[lo].defaultState().x())) lo = i;
            if (s.x() >= position && (hi < 0 || s.x() <= points[hi].defaultState().x())) hi = i;
        }
        float ratio = 0;
        if (lo >= 0 && hi >= 0 && lo != hi) {
            double xLo = points[lo].defaultState().x();
            double xHi = points[hi].defaultState().x();
            ratio = (float) ((position - xLo) / (xHi - xLo));
        }
        return new NRect(ratio, 0, lo, hi);
    }

    /**
     * The state under the line: null when the line lies outside the series, else the nearer
     * point's state, or with averaged a state interpolated between the two neighbours.
     */
    public Chart3DPointState underlyingPointState(Chart3DSeries series, boolean averaged) {
        NRect range = nearestPointIndicesDroid(series);
        int lo = (int) range.width();
        int hi = (int) range.height();
        if (lo < 0 || hi < 0) return null;
        Chart3DPointState a = series.points()[lo].defaultState();
        Chart3DPointState b = series.points()[hi].defaultState();
        float t = range.x();
        if (!averaged) return t < 0.5f ? a : b;
        return Chart3DPointState.alignedToXZWithXYZ(position, a.y() + (b.y() - a.y()) * t, a.z() + (b.z() - a.z()) * t);
    }
}
