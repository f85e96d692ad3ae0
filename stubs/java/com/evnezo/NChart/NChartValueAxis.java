package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3DPointState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NChart.NChartValueAxis of the NChart3D SDK (not served anywhere): one axis of the
 * cartesian system, with its look and the name and tick texts it pulls from its data source.
 */
public class NChartValueAxis extends NChartObject {
    private final NChartValueAxisKind kind;
    private NChartFont font;
    private int textColor;
    /**
     * Held weakly like a series' data source: the caller keeps it alive.
     */
    private WeakReference<NChartValueAxisDataSource> dataSource;

    private String name;
    private String[] ticks;
    private String[] extraTicks;

    NChartValueAxis(NChartValueAxisKind kind) {
        this.kind = kind;
    }

    public NChartValueAxisKind getKind() {
        return kind;
    }

    public void setFont(NChartFont f) {
        font = f;
    }

    public void setTextColor(int c) {
        textColor = c;
    }

    public void setDataSource(NChartValueAxisDataSource ds) {
        dataSource = new WeakReference<>(ds);
    }

    /**
     * Pulls what a renderer shows of the axis: its name, and the source's ticks or, when it gives
     * none (null), numbers from the source's min to its max in its step (each taken from the points
     * where the source gives null, the ends rounded out to whole steps), each turned into text by
     * doubleToString.
     */
    void obtainFromDataSource(List<Chart3DPointState> states) {
        NChartValueAxisDataSource ds = dataSource != null ? dataSource.get() : null;
        if (ds == null) return;

        name = ds.name(this);
        extraTicks = ds.extraTicks(this);
        ticks = ds.ticks(this);
        if (ticks != null) return;

        double lo = 0;
        double hi = 0;
        for (Chart3DPointState s : states) {
            double v = kind == NChartValueAxisKind.X ? s.x() : kind == NChartValueAxisKind.Y ? s.y() : s.z();
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        Number min = ds.min(this);
        Number max = ds.max(this);
        Number step = ds.step(this);
        lo = min != null ? min.doubleValue() : lo;
        hi = max != null ? max.doubleValue() : hi;
        if (hi <= lo) hi = lo + 1;
        double d = step != null && step.doubleValue() > 0 ? step.doubleValue() : niceStep(hi - lo);

        ArrayList<String> texts = new ArrayList<>();
        double top = Math.ceil(hi / d) * d;
        for (double v = Math.floor(lo / d) * d; v <= top + d / 2 && texts.size() < 100; v += d) {
            texts.add(ds.doubleToString(v, this));
        }
        ticks = texts.toArray(new String[0]);
    }

    /**
     * A step of 1, 2 or 5 times a power of ten that cuts the range into about five parts.
     */
    private static double niceStep(double range) {
        double raw = range / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
    }
}
