/*
 * Wraps a Chart3DPoint and keeps the Java-side states, tooltip, label and highlight color
 * alongside it, forwarding most settings to the wrapped point. A point holds either one state or
 * an array of states indexed by the chart's time index, and getCurrentState picks from the array
 * with a fallback to index 0. The owning series is held weakly, and assigning a series, tooltip or
 * label binds the tooltip and label to that series' chart.
 */
package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DPoint;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNull;

import java.lang.ref.WeakReference;

public class NChartPoint {
    /**
     * Underlying point that the highlight, tooltip and label setters forward to; the no-argument
     * constructor leaves it null.
     */
    Chart3DPoint point3D;
    WeakReference<NChartSeries> series;

    /**
     * The state constructors set one of these two, and getCurrentState uses states == null to tell
     * a single-state point from a multi-state one.
     */
    private NChartPointState singleState;
    private NChartPointState[] states;

    private NChartTooltip tooltip;
    private NChartTooltip label;

    private int highlightColor;

    public int tag;

    public NChartPoint() {
    }

    /**
     * Each state's 3D counterpart goes into the native array in the same order, with NNull in
     * place of null entries so indices still line up with ss.
     */
    public NChartPoint(NChartPointState[] ss, NChartSeries ser) {
        NMutableArray statesArray = NMutableArray.mutableArray();
        for (NChartPointState s : ss) {
            if (s != null) {
                statesArray.addObject(s.getPointState3D());
            } else {
                statesArray.addObject(NNull.theNull());
            }
        }
        point3D = Chart3DPoint.pointWithStates(statesArray);
        states = ss;
        series = new WeakReference<NChartSeries>(ser);
    }

    public NChartPoint(NChartPointState s, NChartSeries ser) {
        point3D = Chart3DPoint.pointWithSingleState(s.getPointState3D());
        singleState = s;
        series = new WeakReference<NChartSeries>(ser);
    }

    /**
     * A 3D point with exactly one state becomes single-state; any other count, including zero,
     * fills the states array.
     */
    NChartPoint(Chart3DPoint point) {
        point3D = point;
        int statesCount = point3D.statesCount();

        if (statesCount == 1) {
            singleState = new NChartPointState(point3D.defaultState());
        } else {
            states = new NChartPointState[statesCount];
            for (int i = 0; i < statesCount; i++) {
                states[i] = new NChartPointState(point3D.state(i));
            }
        }
    }

    public NChartSeries getSeries() {
        return series.get();
    }

    /**
     * Rebinds any label and tooltip to the new series' chart, or unbinds them when s is null.
     */
    public void setSeries(NChartSeries s) {
        series = new WeakReference<NChartSeries>(s);
        if (label != null) {
            label.setChart(s == null ? null : s.getChart());
        }
        if (tooltip != null) {
            tooltip.setChart(s == null ? null : s.getChart());
        }
    }

    public NChartPointState[] getStates() {
        return states;
    }

    public int getCurrentStateIndex() {
        if (states == null) return 0;
        // Example: with 3 states and time index 5, i is 5, which is out of range, so 0 is
        // returned; without a chart the index is 0.
        int i = series.get().series3D.chart() == null ? 0 : (int) series.get().series3D.chart().timeIndex();
        return i >= states.length ? 0 : i;
    }

    public NChartPointState getCurrentState() {
        // Same time-index lookup as getCurrentStateIndex, but an empty array yields null instead
        // of an index.
        if (states != null) {
            int i = series.get().series3D.chart() == null ? 0 : (int) series.get().series3D.chart().timeIndex();
            if (i < states.length) return states[i];
            else if (states.length > 0) return states[0];
            else return null;
        } else {
            return singleState;
        }
    }

    public NChartTooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(NChartTooltip t) {
        // The old tooltip is detached first; the new one is bound only if a series is set, and the
        // 3D point gets its 3D object or null.
        if (tooltip != null) {
            tooltip.setChart(null);
        }
        tooltip = t;
        if (tooltip != null && getSeries() != null) {
            tooltip.setChart(getSeries().getChart());
        }
        point3D.setTooltip(t == null ? null : t.getTooltip3D());
    }

    public NChartTooltip getLabel() {
        return label;
    }

    public void setLabel(NChartTooltip l) {
        // Same detach-then-attach order as setTooltip, applied to the label.
        if (label != null) {
            label.setChart(null);
        }
        label = l;
        if (label != null && getSeries() != null) {
            label.setChart(getSeries().getChart());
        }
        point3D.setLabel(l == null ? null : l.getTooltip3D());
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int c) {
        // The color is kept as given for the getter, while the 3D point receives the converted
        // value.
        highlightColor = c;
        point3D.setHighlightColor(NChartTypesConverter.convertColor(c));
    }

    public float getHighlightShift() {
        return point3D.highlightShift();
    }

    public void setHighlightShift(float s) {
        point3D.setHighlightShift(s);
    }

    public void highlight(int stateIndex, float shift, float duration) {
        point3D.highlight(stateIndex, shift, duration);
    }

    Chart3DPoint getPoint3D() {
        return point3D;
    }
}
