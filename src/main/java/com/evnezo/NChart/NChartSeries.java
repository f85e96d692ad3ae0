/*
 * Abstract base that pairs a Chart3DSeries with Java-side points, name, image, scale and smoother,
 * forwarding display flags to the 3D series. Points, name and image are pulled from a weakly held
 * data source: obtainPointsFromDataSource replaces the whole array, while
 * extendPointsFromDataSource appends extra points and drops the oldest so the total stays within
 * the chart's points history length. On each replacement, tooltips and labels of outgoing points
 * are detached from the chart and those of incoming points are attached, and prevPointsCount
 * records where the new points begin.
 */
package com.evnezo.NChart;

import android.graphics.Bitmap;

import com.evnezo.Chart3D.Chart3DSeries;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class NChartSeries extends NChartObject {
    Chart3DSeries series3D;

    private String name;
    private Bitmap image;
    private NChartBrushScale scale;

    /**
     * Held weakly, so the series does not keep the source alive; each reader checks both the
     * reference and its referent for null.
     */
    private WeakReference<NChartSeriesDataSource> dataSource;
    NChartDataSmoother dataSmoother;

    /**
     * May be null when there is no live data source or it returned null, and entries may be null;
     * every loop here skips null entries.
     */
    NChartPoint[] points;
    int prevPointsCount; // set when points are extended: points [0, prevPointsCount) are old, [prevPointsCount, points.length) are new

    public int tag;

    public NChartPoint[] getPoints() {
        return points;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public float getLegendMarkerSize() {
        return series3D.legendMarkerSize();
    }

    public void setLegendMarkerSize(float s) {
        series3D.setLegendMarkerSize(s);
    }

    public NChartBrushScale getScale() {
        return scale;
    }

    public void setScale(NChartBrushScale s) {
        scale = s;
        // A null scale clears the 3D series' scale as well.
        series3D.setScale(scale != null ? scale.getScale3D() : null);
    }

    @Override
    public boolean isVisible() {
        return series3D.visible();
    }

    @Override
    public void setVisible(boolean b) {
        series3D.setVisible(b);
    }

    public boolean getHostsOnSX() {
        return series3D.hostsOnSX();
    }

    public void setHostsOnSX(boolean hostsOnSX) {
        series3D.setHostsOnSX(hostsOnSX);
    }

    public boolean getHostsOnSY() {
        return series3D.hostsOnSY();
    }

    public void setHostsOnSY(boolean hostsOnSY) {
        series3D.setHostsOnSY(hostsOnSY);
    }

    public boolean getHostsOnSZ() {
        return series3D.hostsOnSZ();
    }

    public void setHostsOnSZ(boolean hostsOnSZ) {
        series3D.setHostsOnSZ(hostsOnSZ);
    }

    /**
     * Returns null both before any source is set and after the weakly held source has been
     * collected.
     */
    public NChartSeriesDataSource getDataSource() {
        return dataSource != null ? dataSource.get() : null;
    }

    public void setDataSource(NChartSeriesDataSource ds) {
        dataSource = new WeakReference<NChartSeriesDataSource>(ds);
    }

    public NChartDataSmoother getDataSmoother() {
        return dataSmoother;
    }

    public void setDataSmoother(NChartDataSmoother s) {
        dataSmoother = s;
        series3D.setDataSmoother(s == null ? null : s.getSmoother3D());
    }

    public boolean isForceAbsolute() {
        return series3D.forceAbsolute();
    }

    public void setForceAbsolute(boolean b) {
        series3D.setForceAbsolute(b);
    }

    public boolean isPointSelectionEnabled() {
        return series3D.pointSelectionEnabled();
    }

    public void setPointSelectionEnabled(boolean enabled) {
        series3D.setPointSelectionEnabled(enabled);
    }

    void obtainPointsFromDataSource() {
        // Detach tooltips and labels of the points about to be replaced so they no longer refer to
        // the chart.
        if (points != null) {
            for (NChartPoint p : points) {
                if (p != null) {
                    if (p.getTooltip() != null) {
                        p.getTooltip().setChart(null);
                    }
                    if (p.getLabel() != null) {
                        p.getLabel().setChart(null);
                    }
                }
            }
        }

        // Without a live data source the points become null.
        points = dataSource != null && dataSource.get() != null ? dataSource.get().points(this) : null;

        if (points != null) {
            for (NChartPoint p : points) {
                if (p != null) {
                    if (p.getTooltip() != null) {
                        p.getTooltip().setChart(getChart());
                    }
                    if (p.getLabel() != null) {
                        p.getLabel().setChart(getChart());
                    }
                }
            }
        }

        // After a full reload every point counts as new.
        prevPointsCount = 0;
    }

    void extendPointsFromDataSource() {
        NChartPoint[] extraPoints = dataSource != null && dataSource.get() != null ? dataSource.get().extraPoints(this) : null;

        // Nothing is merged when either array is null; if points is null, the extras are still
        // bound to the chart below while points stays null.
        if (extraPoints != null && points != null) {
            if (extraPoints.length + points.length > series3D.chart().pointsHistoryLength()) {
                // Example: history length 10, 8 old points and 5 extras give removeCount 3, so the
                // first 3 old points are dropped, prevPointsCount becomes 5 and the 5 extras
                // follow, 10 in total.
                int removeCount = extraPoints.length + points.length - series3D.chart().pointsHistoryLength();
                // More must go than there are old points, so all of them are dropped and the rest
                // is cut from the extras; example: history 4, 2 old and 5 extras give removeCount
                // 3, leaving 1, so points becomes extras 1 to 4.
                if (removeCount > points.length) {
                    unbindPoints(points, 0, points.length);
                    removeCount -= points.length;
                    prevPointsCount = 0;
                    points = Arrays.copyOfRange(extraPoints, removeCount, extraPoints.length);
                    // Narrowing extraPoints to the kept extras means the binding loop below
                    // attaches only points that remain.
                    extraPoints = points;
                } else {
                    unbindPoints(points, 0, removeCount);
                    points = Arrays.copyOfRange(points, removeCount, points.length);
                    // The kept old points end at this index; the extras are appended after it.
                    prevPointsCount = points.length;
                    ArrayList<NChartPoint> list = new ArrayList<>(Arrays.asList(points));
                    list.addAll(Arrays.asList(extraPoints));
                    points = list.toArray(new NChartPoint[list.size()]);
                }
            } else {
                // Within the limit nothing is dropped; old and extra points are simply
                // concatenated.
                prevPointsCount = points.length;
                ArrayList<NChartPoint> list = new ArrayList<>(Arrays.asList(points));
                list.addAll(Arrays.asList(extraPoints));
                points = list.toArray(new NChartPoint[list.size()]);
            }
        }

        // Only the newly added points are bound here; retained old points are left as they are.
        if (extraPoints != null) {
            for (NChartPoint p : extraPoints) {
                if (p != null) {
                    if (p.getTooltip() != null) {
                        p.getTooltip().setChart(getChart());
                    }
                    if (p.getLabel() != null) {
                        p.getLabel().setChart(getChart());
                    }
                }
            }
        }
    }

    /**
     * Detaches tooltips and labels of pts[from, to), skipping null points.
     */
    private static void unbindPoints(NChartPoint[] pts, int from, int to) {
        for (int i = from; i < to; ++i) {
            NChartPoint p = pts[i];
            if (p != null) {
                if (p.getTooltip() != null) {
                    p.getTooltip().setChart(null);
                }
                if (p.getLabel() != null) {
                    p.getLabel().setChart(null);
                }
            }
        }
    }

    /**
     * Caches the source's name for getName and returns it wrapped as an NString; without a live
     * source both the field and the result become null.
     */
    NString nameFromDataSource() {
        if (dataSource != null && dataSource.get() != null) {
            name = dataSource.get().name(this);
            return NString.stringWithJString(name);
        }

        name = null;
        return null;
    }

    /**
     * Same pattern as nameFromDataSource, for the image, returned converted to an NBitmap.
     */
    NBitmap imageFromDataSource() {
        if (dataSource != null && dataSource.get() != null) {
            image = dataSource.get().image(this);
            return NChartTypesConverter.convertBitmap(image);
        }

        image = null;
        return null;
    }
}
