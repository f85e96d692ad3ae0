/*
 * Holds a series' settings, flags and owning chart as plain fields, plus the points last given to
 * setPoints; a null array becomes an empty one, so points() never returns null.
 */
package com.evnezo.Chart3D;

import com.evnezo.NChart.NChartBrushScale;
import com.evnezo.NChart.NChartDataSmoother;

/**
 * Stand-in for Chart3D.Chart3DSeries of the NChart3D SDK (not served anywhere): the engine's side of
 * a series, holding its settings and the points last pulled from the series' data source.
 */
public class Chart3DSeries {
    private Chart3D chart;
    private Chart3DPoint[] points = new Chart3DPoint[0];
    private float legendMarkerSize = 1;
    private NChartBrushScale scale;
    private NChartDataSmoother dataSmoother;
    private boolean visible = true;
    private boolean hostsOnSX;
    private boolean hostsOnSY;
    private boolean hostsOnSZ;
    private boolean forceAbsolute;
    private boolean pointSelectionEnabled = true;

    public Chart3D chart() {
        return chart;
    }

    void setChart(Chart3D c) {
        chart = c;
    }

    public Chart3DPoint[] points() {
        return points;
    }

    public void setPoints(Chart3DPoint[] p) {
        points = p == null ? new Chart3DPoint[0] : p;
    }

    public float legendMarkerSize() {
        return legendMarkerSize;
    }

    public void setLegendMarkerSize(float s) {
        legendMarkerSize = s;
    }

    public void setScale(NChartBrushScale s) {
        scale = s;
    }

    public boolean visible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    public boolean hostsOnSX() {
        return hostsOnSX;
    }

    public void setHostsOnSX(boolean b) {
        hostsOnSX = b;
    }

    public boolean hostsOnSY() {
        return hostsOnSY;
    }

    public void setHostsOnSY(boolean b) {
        hostsOnSY = b;
    }

    public boolean hostsOnSZ() {
        return hostsOnSZ;
    }

    public void setHostsOnSZ(boolean b) {
        hostsOnSZ = b;
    }

    public void setDataSmoother(NChartDataSmoother s) {
        dataSmoother = s;
    }

    public boolean forceAbsolute() {
        return forceAbsolute;
    }

    public void setForceAbsolute(boolean b) {
        forceAbsolute = b;
    }

    public boolean pointSelectionEnabled() {
        return pointSelectionEnabled;
    }

    public void setPointSelectionEnabled(boolean b) {
        pointSelectionEnabled = b;
    }
}
