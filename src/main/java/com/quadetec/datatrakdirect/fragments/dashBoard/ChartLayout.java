/*
 * Renders a dashboard column or pie chart with the NChart library from a Bundle, and acts as the
 * chart's data source and delegate. setFieldValue must be called once after construction: it reads
 * the bundle, builds the chart view, and then creates one series per entry of the JSON "arrChart"
 * array. Each series object is stored back into its own JSON entry under "series", so points and
 * name can find that entry again by identity when the chart asks for data. When "isDisabled" is
 * set, the chart is a preview: an overlay takes taps and opens FullChartFragment with the same
 * bundle.
 */
package com.quadetec.datatrakdirect.fragments.dashBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.evnezo.NChart.NChart;
import com.evnezo.NChart.NChartAnimationType;
import com.evnezo.NChart.NChartBrush;
import com.evnezo.NChart.NChartColumnSeries;
import com.evnezo.NChart.NChartDelegate;
import com.evnezo.NChart.NChartEventPhase;
import com.evnezo.NChart.NChartFont;
import com.evnezo.NChart.NChartMargin;
import com.evnezo.NChart.NChartPieSeries;
import com.evnezo.NChart.NChartPieSeriesSettings;
import com.evnezo.NChart.NChartPoint;
import com.evnezo.NChart.NChartPointState;
import com.evnezo.NChart.NChartSeries;
import com.evnezo.NChart.NChartSeriesDataSource;
import com.evnezo.NChart.NChartSolidColorBrush;
import com.evnezo.NChart.NChartTextureView;
import com.evnezo.NChart.NChartTooltip;
import com.evnezo.NChart.NChartValueAxis;
import com.evnezo.NChart.NChartValueAxisDataSource;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartLayout extends RelativeLayout implements NChartSeriesDataSource, NChartValueAxisDataSource, NChartDelegate, View.OnClickListener {

    /**
     * Log tag, taken from the runtime class name.
     */
    private final String TAG = ChartLayout.class.getSimpleName();
    /**
     * The same Bundle passed to setFieldValue; onClick later writes flags into it and hands it to
     * the full-size dialog.
     */
    private Bundle bundle;
    /**
     * One JSON object per series, holding "name", "pts" (values as strings), "sequence" for column
     * charts, and the "series" object added by createSeries.
     */
    private JSONArray arrChart;
    private boolean showLegend;
    private boolean showXAxis;
    private boolean showYAxis;
    private String[] x_axislist;
    private String[] z_axislist;
    private String[] arrLabels;
    private boolean isDisabled, showCaption;
    /**
     * bPie picks pie or column series; bFullChart is set only by FullChartFragment and turns on
     * the opening transition.
     */
    private boolean bPie, drawIn3D, bFullChart;

    private NChartTextureView mNChartView;
    private NChartPoint m_prevSelectedPoint;
    private NChartBrush[] brushes;

    /**
     * Font size in points for the legend, caption and axis labels, chosen in createView.
     */
    private int fSize;

    public ChartLayout(Context context) {
        this(context, null);
    }

    public ChartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any flag missing from the bundle reads as false, and any missing list reads as empty. Errors
     * from parsing or chart setup are only logged, so the layout may end up empty rather than
     * throwing to the caller.
     */
    public void setFieldValue(Bundle bundle) {
        this.bundle = bundle;
        try {
            if (bundle != null) {
                arrChart = (bundle.containsKey("arrChart") ? (new JSONArray(bundle.getString("arrChart"))) : new JSONArray());
                showLegend = (bundle.containsKey("showLegend") && bundle.getBoolean("showLegend"));
                showXAxis = (bundle.containsKey("showXAxis") && bundle.getBoolean("showXAxis"));
                showYAxis = (bundle.containsKey("showYAxis") && bundle.getBoolean("showYAxis"));
                x_axislist = (bundle.containsKey("x_axislist") ? (bundle.getStringArray("x_axislist")) : new String[0]);
                z_axislist = (bundle.containsKey("z_axislist") ? (bundle.getStringArray("z_axislist")) : new String[0]);

                arrLabels = (bundle.containsKey("arrLabels") ? (bundle.getStringArray("arrLabels")) : new String[0]);

                drawIn3D = (bundle.containsKey("drawIn3D") && bundle.getBoolean("drawIn3D"));
                isDisabled = (bundle.containsKey("isDisabled") && bundle.getBoolean("isDisabled"));
                bPie = (bundle.containsKey("bPie") && bundle.getBoolean("bPie"));
                showCaption = (bundle.containsKey("showCaption") && bundle.getBoolean("showCaption"));
                bFullChart = (bundle.containsKey("bFullChart") && bundle.getBoolean("bFullChart"));
            }
            // The view must exist before createSeries, because createSeries configures
            // mNChartView's chart.
            createView();
            createSeries();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void createView() {
        // Tablets get 16, phones 14.
        fSize = Utilities.isTablet(getContext()) ? 16 : 14;
        mNChartView = new NChartTextureView(getContext());
        addView(mNChartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isDisabled) {
            // Transparent overlay that catches taps and opens the full chart
            LinearLayout ll_overlay = new LinearLayout(getContext());
            ll_overlay.setOnClickListener(this);
            // Added after the chart view, so it sits on top and takes all taps; the chart itself
            // then gets no touches in preview mode.
            addView(ll_overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Series i takes brushes[i]: a column chart shows at most as many series as the palette holds,
     * and pie slices past the palette start it again.
     */
    private void addBrush() {
        brushes = new NChartBrush[12];
        brushes[0] = new NChartSolidColorBrush(Color.parseColor("#89DED0"));
        brushes[1] = new NChartSolidColorBrush(Color.parseColor("#3EAB99"));
        brushes[2] = new NChartSolidColorBrush(Color.parseColor("#85CCF0"));
        brushes[3] = new NChartSolidColorBrush(Color.parseColor("#208EBE"));
        brushes[4] = new NChartSolidColorBrush(Color.parseColor("#CE6576"));
        brushes[5] = new NChartSolidColorBrush(Color.parseColor("#DECD71"));
        brushes[6] = new NChartSolidColorBrush(Color.parseColor("#891F55"));
        brushes[7] = new NChartSolidColorBrush(Color.parseColor("#331C8A"));

        brushes[8] = new NChartSolidColorBrush(Color.parseColor("#431C8A"));
        brushes[9] = new NChartSolidColorBrush(Color.parseColor("#531C8A"));
        brushes[10] = new NChartSolidColorBrush(Color.parseColor("#631C8A"));
        brushes[11] = new NChartSolidColorBrush(Color.parseColor("#731C8A"));
    }

    /**
     * Sets up the palette and series first, then styling, visibility and data sources. updateData
     * comes last so the chart pulls points and names only after everything is wired.
     */
    private void createSeries() throws JSONException {
        mNChartView.getChart().setLicenseKey(getContext().getResources().getString(R.string.nchart_license_kay));
        addBrush();

        if (!bPie) {
            for (int i = 0; i < arrChart.length(); i += 1) {
                // Column series stop at the 12th entry, because brushes[i] has no entry past index
                // 11; extra entries get no series and are never drawn.
                if (i > 11) break;
                JSONObject jObj = arrChart.getJSONObject(i);

                NChartColumnSeries series = new NChartColumnSeries();
                series.setDataSource(this);
                series.tag = i;
                series.setBorderThickness(0.5f);
                series.setBorderBrush(new NChartSolidColorBrush(ContextCompat.getColor(getContext(), R.color.text_color)));
                series.setBrush(brushes[i]);
                // setOpacity changes this palette brush itself, and each column series has its own
                // brush, so the change affects only that series.
                series.getBrush().setOpacity(0.7f);
                // Stores the series in its JSON entry so getSeries can map the chart's series back
                // to its data.
                jObj.put("series", series);

                mNChartView.getChart().addSeries(series);
            }
        } else {
            for (int i = 0; i < arrChart.length(); i += 1) {
                JSONObject jObj = arrChart.getJSONObject(i);

                NChartPieSeries series = new NChartPieSeries();
                series.setDataSource(this);
                series.tag = i;
                // With 14 slices, slice 12 reuses brushes[0] and slice 13 reuses brushes[1].
                series.setBrush(brushes[i % brushes.length]);
                jObj.put("series", series);

                mNChartView.getChart().addSeries(series);
            }
        }
        mNChartView.animate();

        mNChartView.getChart().setBackground(new NChartSolidColorBrush(ContextCompat.getColor(getContext(), R.color.card_color)));
        mNChartView.getChart().getLegend().setFont(new NChartFont(fSize));
        mNChartView.getChart().getLegend().setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        mNChartView.getChart().getCaption().setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        mNChartView.getChart().getCaption().setFont(new NChartFont(fSize));
        mNChartView.getChart().getCartesianSystem().getXAxis().setFont(new NChartFont(fSize));
        mNChartView.getChart().getCartesianSystem().getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        mNChartView.getChart().getCartesianSystem().getYAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        mNChartView.getChart().getCartesianSystem().getZAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        mNChartView.getChart().getCartesianSystem().getYAxis().setFont(new NChartFont(fSize));
        mNChartView.getChart().getCartesianSystem().getZAxis().setFont(new NChartFont(fSize));

        mNChartView.getChart().getLegend().setVisible(showLegend);
        mNChartView.getChart().setShouldAntialias(true);

        // The legend is set visible again here with the same showLegend value as above. Pies get
        // no axis data sources, so only column charts query name(axis) and ticks.
        if (bPie) {
            mNChartView.getChart().setDrawIn3D(drawIn3D);
            mNChartView.getChart().getCaption().setVisible(showCaption);
            mNChartView.getChart().getLegend().setVisible(showLegend);
            NChartPieSeriesSettings settings = new NChartPieSeriesSettings();
            settings.setHoleRatio(2F);
            mNChartView.getChart().addSeriesSettings(settings);
        } else {
            mNChartView.getChart().setDrawIn3D(drawIn3D);
            mNChartView.getChart().getCartesianSystem().getXAxis().setVisible(showXAxis);
            mNChartView.getChart().getCartesianSystem().getYAxis().setVisible(showYAxis);
            mNChartView.getChart().getCartesianSystem().getXAxis().setDataSource(this);
            mNChartView.getChart().getCartesianSystem().getYAxis().setDataSource(this);
            if (drawIn3D) {
                // The Z axis uses this data source only in 3D, where points give each series its
                // own Z row.
                mNChartView.getChart().getCartesianSystem().getZAxis().setDataSource(this);
            }
        }

        // The delegate receives taps through pointSelected.
        mNChartView.getChart().setDelegate(this);
        mNChartView.getChart().updateData();
        if (bFullChart) {
            // Plays only in the full-size dialog, not in the dashboard preview.
            mNChartView.getChart().playTransition(0.5f, false);
        }
    }

    /**
     * Every "pts" string becomes an int through Utilities.convertStringToInt. A pie yields one
     * slice per value, indexed 0, 1, and so on. Any failure, or a series not found in arrChart,
     * yields no points.
     */
    @Override
    public NChartPoint[] points(NChartSeries sequence) {
        try {
            JSONObject jObj = getSeries(sequence);
            if (jObj == null) return new NChartPoint[0];
            JSONArray pts = jObj.getJSONArray("pts");
            if (bPie) {
                NChartPoint[] points = new NChartPoint[pts.length()];
                for (int i = 0; i < pts.length(); i += 1) {
                    String pt = pts.getString(i);
                    points[i] = new NChartPoint(NChartPointState.PointStateWithCircleValue(i, Utilities.convertStringToInt(pt)), sequence);
                }
                return points;
            } else {
                // "sequence" is 1-based; subtracting one gives the Z row. For example, sequence 2
                // with pts ["5","8"] in 3D gives points (0,5,1) and (1,8,1). In 2D the same pts
                // give (0,5) and (1,8).
                int sequenceIndex = jObj.getInt("sequence");


                NChartPoint[] points = new NChartPoint[pts.length()];
                for (int i = 0; i < pts.length(); i += 1) {
                    String pt = pts.getString(i);
                    points[i] = drawIn3D ? (new NChartPoint(NChartPointState.PointStateAlignedToXZWithXYZ(i, Utilities.convertStringToInt(pt), sequenceIndex - 1), sequence)) :
                            (new NChartPoint(NChartPointState.PointStateAlignedToXWithXY(i, Utilities.convertStringToInt(pt)), sequence));
                }
                return points;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return new NChartPoint[0];
    }

    /**
     * Linear search by reference equality against the stored "series" objects. Returns null if no
     * entry matches or if reading an entry fails, and callers treat null as no data.
     */
    private JSONObject getSeries(NChartSeries sequence) {
        try {
            for (int i = 0; i < arrChart.length(); i += 1) {
                JSONObject jObj = arrChart.getJSONObject(i);
                NChartSeries series = (NChartSeries) jObj.get("series");
                if (series == sequence) {
                    return jObj;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public void pointSelected(NChart chart, NChartPoint point) {
        if (m_prevSelectedPoint != null) {
            if (m_prevSelectedPoint.getTooltip() != null) {
                m_prevSelectedPoint.getTooltip().setVisibleAnimated(false, 0.25f);
            }
        }

        if (point != null) {
            if (point.getTooltip() != null) {
                // Same point tapped twice: its tooltip was just hidden above, so only the
                // selection is cleared.
                if (point == m_prevSelectedPoint) {
                    m_prevSelectedPoint = null;
                } else {
                    m_prevSelectedPoint = point;
                    updateTooltipText(point);
                    point.getTooltip().setVisibleAnimated(true, 0.25f);
                }
            } else {

                m_prevSelectedPoint = point;
                point.setTooltip(createTooltip());
                updateTooltipText(point);
                point.getTooltip().setVisibleAnimated(true, 0.25f);
            }
        } else {
            // A null point, such as a tap on empty space, only clears the selection after the
            // earlier tooltip has been hidden.
            m_prevSelectedPoint = null;
        }
    }

    private NChartTooltip createTooltip() {
        NChartTooltip result = new NChartTooltip();

        result.setBackground(new NChartSolidColorBrush(Color.WHITE));
        result.getBackground().setOpacity(0.9f);
        result.setPadding(new NChartMargin(5, 5, 5, 5));
        result.setBorderColor(Color.argb(255, 128, 128, 128));
        result.setBorderThickness(1);
        result.setFont(new NChartFont(10));

        return result;
    }

    private void updateTooltipText(NChartPoint point) {
        NChartSeries series = point.getSeries();
        // The tooltip shows the series' getName().
        point.getTooltip().setText(String.format("%s", series.getName()));
    }

    @Override
    public String name(NChartSeries sequence) {
        JSONObject jObj = getSeries(sequence);
        if (jObj == null) return null;
        try {
            JSONArray pts = jObj.getJSONArray("pts");
            String pt = pts.getString(0);
            return String.format("%s (%s)", jObj.getString("name"), pt);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }


    @Override
    public String name(NChartValueAxis axis) {
        if (bPie) {
            return null;
        } else {
            switch (axis.getKind()) {
                case X:
                    return arrLabels == null || arrLabels.length < 1 ? "Status" : arrLabels[0];
                case Y:
                    return arrLabels == null || arrLabels.length < 2 ? "Count" : arrLabels[1];
                case Z:
                    return arrLabels == null || arrLabels.length < 3 ? "Site" : arrLabels[2];
            }
            return null;
        }
    }

    @Override
    public String[] ticks(NChartValueAxis axis) {
        if (bPie) {
            return new String[0];
        } else {
            switch (axis.getKind()) {
                case X:
                    return x_axislist == null ? new String[0] : x_axislist;
                case Z:
                    return z_axislist == null ? new String[0] : z_axislist;
            }
            return null;
        }
    }

    @Override
    public String doubleToString(double value, NChartValueAxis axis) {
        return String.valueOf((int) value);
    }

    @Override
    public String[] extraTicks(NChartValueAxis axis) {
        return new String[0];
    }

    @Override
    public NChartPoint[] extraPoints(NChartSeries sequence) {
        return new NChartPoint[0];
    }

    @Override
    public Bitmap image(NChartSeries sequence) {
        return null;
    }

    @Override
    public Number length(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Number step(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Number min(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Number max(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Number dateStep(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Date minDate(NChartValueAxis axis) {
        return null;
    }

    @Override
    public Date maxDate(NChartValueAxis axis) {
        return null;
    }

    @Override
    public String dateToString(Date date, double timeCaptured, NChartValueAxis axis) {
        return null;
    }

    @Override
    public void didChangeZoomPhase(NChart chart, NChartEventPhase phase) {

    }

    @Override
    public void didEndAnimating(NChart chart, Object someObject, NChartAnimationType type) {

    }

    @Override
    public void didMove(NChart chart) {

    }

    @Override
    public void rangeChanged(NChart chart) {

    }

    @Override
    public void timeIndexChanged(NChart chart, double time) {

    }

    @Override
    public void onClick(View view) {
        // Writes into the same bundle this view was built from, so the full chart is interactive
        // and shows its legend and caption. The cast needs this view's context to be a
        // HomeActivity.
        bundle.putBoolean("isDisabled", false);
        bundle.putBoolean("showLegend", true);
        bundle.putBoolean("showCaption", true);
        FullChartFragment dialog = new FullChartFragment();
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        dialog.show(((HomeActivity) getContext()).getSupportFragmentManager(), "dialog");
    }
}
