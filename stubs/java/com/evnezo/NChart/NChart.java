package com.evnezo.NChart;

import com.evnezo.Chart3D.Chart3D;
import com.evnezo.Chart3D.Chart3DPoint;
import com.evnezo.Chart3D.Chart3DPointState;

import java.util.ArrayList;

/**
 * Stand-in for NChart.NChart of the NChart3D SDK (not served anywhere): the chart of an
 * NChartTextureView. updateData pulls every series' points, name and image and the visible axes'
 * names and ticks from their data sources, as a renderer would, and hands the points to the
 * engine; a tap on the view reaches the delegate's pointSelected. No renderer is rebuilt: the
 * engine shows the licence notice in place of the chart (see Chart3D).
 */
public class NChart {
    private final Chart3D chart3D;
    private final ArrayList<NChartSeries> series = new ArrayList<>();
    private final ArrayList<NChartPieSeriesSettings> seriesSettings = new ArrayList<>();
    private final NChartLegend legend = new NChartLegend();
    private final NChartCaption caption = new NChartCaption();
    private final NChartCartesianSystem cartesianSystem = new NChartCartesianSystem();
    private NChartBrush background;
    private NChartDelegate delegate;
    private boolean drawIn3D;
    /**
     * Bits: 1 and 2 move vertically/horizontally, 4 and 8 rotate, 0x10/0x20/0x40 zoom in
     * depth/vertically/horizontally. All are allowed by default.
     */
    private int userInteractionMode = 0x7F;

    /**
     * Nothing native is loaded: the stand-in engine is plain Java.
     */
    public static void initNativeLibrary() {
    }

    public NChart(Chart3D chart3D) {
        this.chart3D = chart3D;
        chart3D.setTapListener(this::pointTapped);
    }

    public Chart3D getChart3D() {
        return chart3D;
    }

    public void setLicenseKey(String licenseKey) {
        chart3D.setLicenseKey(licenseKey);
    }

    public void addSeries(NChartSeries s) {
        s.setChart(this);
        series.add(s);
        chart3D.addSeries(s.series3D);
    }

    public void addSeriesSettings(NChartPieSeriesSettings settings) {
        seriesSettings.add(settings);
    }

    public void setBackground(NChartBrush brush) {
        background = brush;
        if (brush instanceof NChartSolidColorBrush) {
            chart3D.setBackgroundColor(((NChartSolidColorBrush) brush).getColor());
        }
    }

    public NChartLegend getLegend() {
        return legend;
    }

    public NChartCaption getCaption() {
        return caption;
    }

    public NChartCartesianSystem getCartesianSystem() {
        return cartesianSystem;
    }

    public void setShouldAntialias(boolean b) {
        chart3D.setAntialias(b);
    }

    public boolean isDrawIn3D() {
        return drawIn3D;
    }

    public void setDrawIn3D(boolean b) {
        drawIn3D = b;
    }

    public int getUserInteractionMode() {
        return userInteractionMode;
    }

    public boolean shouldConvertZoomToAllowed() {
        return true;
    }

    public void setDelegate(NChartDelegate d) {
        delegate = d;
    }

    /**
     * Reloads everything from the data sources: each series' points, name and image, then the name
     * and ticks of each visible axis that has a source (the Z axis only in 3D), whose numbers span
     * the points of the visible series.
     */
    public void updateData() {
        ArrayList<Chart3DPointState> states = new ArrayList<>();
        for (NChartSeries s : series) {
            s.obtainPointsFromDataSource();
            s.nameFromDataSource();
            s.imageFromDataSource();

            NChartPoint[] points = s.getPoints() == null ? new NChartPoint[0] : s.getPoints();
            Chart3DPoint[] points3D = new Chart3DPoint[points.length];
            for (int i = 0; i < points.length; i++) {
                points3D[i] = points[i] == null ? null : points[i].getPoint3D();
                if (points[i] != null && s.isVisible() && points[i].getCurrentState() != null) {
                    states.add(points[i].getCurrentState().getPointState3D());
                }
            }
            s.series3D.setPoints(points3D);
        }

        NChartValueAxis[] axes = {cartesianSystem.getXAxis(), cartesianSystem.getYAxis(), cartesianSystem.getZAxis()};
        for (NChartValueAxis axis : axes) {
            if (axis.isVisible() && (drawIn3D || axis.getKind() != NChartValueAxisKind.Z)) {
                axis.obtainFromDataSource(states);
            }
        }
        chart3D.requestRender();
    }

    /**
     * The stand-in does not animate: the chart is redrawn in its final state at once.
     */
    public void playTransition(float duration, boolean reverse) {
        chart3D.requestRender();
    }

    public void cleanup() {
        for (NChartSeries s : series) {
            s.setChart(null);
        }
        series.clear();
        seriesSettings.clear();
        delegate = null;
        chart3D.cleanup();
    }

    private void pointTapped(Chart3DPoint point3D) {
        if (delegate == null) return;
        NChartPoint selected = null;
        for (NChartSeries s : series) {
            NChartPoint[] points = s.getPoints();
            if (points == null) continue;
            for (NChartPoint p : points) {
                if (p != null && p.getPoint3D() == point3D) selected = p;
            }
        }
        delegate.pointSelected(this, point3D == null ? null : selected);
    }
}
