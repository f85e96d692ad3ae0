/*
 * Wraps a Chart3DStaticLine, caching its color on the Java side and forwarding thickness and
 * position, and asks it which points of a given series lie nearest to the line.
 */
package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DPointState;
import com.evnezo.Chart3D.Chart3DStaticLine;
import com.evnezo.NFoundation.NRect;

public class NChartStaticLine extends NChartObject {
    Chart3DStaticLine staticLine3D;

    private int m_color;

    public NChartStaticLine() {
        staticLine3D = Chart3DStaticLine.staticLine();
        // Seeds the cached color from the 3D line's initial color, converted through
        // NChartTypesConverter, so getColor is meaningful before any setColor.
        m_color = NChartTypesConverter.convertColor(staticLine3D.color());
    }

    public int getColor() {
        return m_color;
    }

    public void setColor(int c) {
        m_color = c;
        staticLine3D.setColor(NChartTypesConverter.convertColor(m_color));
    }

    public float getThickness() {
        return staticLine3D.thickness();
    }

    public void setThickness(float t) {
        staticLine3D.setThickness(t);
    }

    public float getPosition() {
        return staticLine3D.position();
    }

    public void setPosition(float p) {
        staticLine3D.setPosition(p);
    }

    public NChartInterpolationRange nearestPointIndices(NChartSeries nearestToSeries) {
        // The native result comes as a rectangle: width and height are truncated to int for the
        // two index arguments and x is passed as the third.
        NRect pointIndices = staticLine3D.nearestPointIndicesDroid(nearestToSeries.series3D);
        return new NChartInterpolationRange((int) pointIndices.width(), (int) pointIndices.height(), pointIndices.x());
    }

    public NChartPointState underlyingPointState(NChartSeries ofSeries, boolean averaged) {
        Chart3DPointState state3D = staticLine3D.underlyingPointState(ofSeries.series3D, averaged);
        // Returns null when the 3D line reports no state for that series.
        return state3D != null ? new NChartPointState(state3D) : null;
    }
}
