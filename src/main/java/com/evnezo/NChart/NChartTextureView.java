/*
 * Texture-view host for a single NChart: the chart is created when the GL view is created, its
 * frame follows view size changes, and it is cleaned up when the view is deleted. Pinch, pan, tap
 * and raw touch callbacks are turned into NGL events and dispatched to the chart's 3D engine after
 * filtering against bit flags of the chart's user interaction mode. Pan calls share m_isMove
 * across one gesture, fixed at its first phase, and raw touches reuse one NGLTouch object between
 * calls.
 */
package com.evnezo.NChart;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.evnezo.Chart3D.Chart3D;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.NFoundation.NRect;
import com.evnezo.NGraphics.GL.NGLDirectionalZoomEvent;
import com.evnezo.NGraphics.GL.NGLMultiTouchEvent;
import com.evnezo.NGraphics.GL.NGLPanEvent;
import com.evnezo.NGraphics.GL.NGLTapEvent;
import com.evnezo.NGraphics.GL.NGLTouch;

public class NChartTextureView extends NGLTextureView {
    static final boolean DEBUG_LOG = false;
    private static final String TAG = "NChartTextureView";
    static {
        NChart.initNativeLibrary();
    }

    /**
     * Null until the view is created and again after it is deleted; gesture callbacks return early
     * while it is null.
     */
    NChart m_chart;

    /**
     * True when the current pan moves the chart, false when it rotates; set at phase 0 and cleared
     * once the phase reaches 2 or more.
     */
    private boolean m_isMove;
    private NGLTouch m_touch;

    public NChartTextureView(Context context) {
        super(context);
    }

    public NChartTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NChart getChart() {
        return m_chart;
    }

    /**
     * Every point maps to the one chart, so the point argument has no effect.
     */
    NChart chartForPoint(NPoint point) {
        return m_chart;
    }

    void createChart() {
        createNGLManager();
        // If the 3D chart cannot be created, m_chart keeps its previous value.
        Chart3D chart3D = Chart3D.chart3D(m_renderManager);
        if (chart3D != null) {
            m_chart = new NChart(chart3D);
        }
    }

    @Override
    void setupGL() {
        m_chart.getChart3D().initGL();
    }

    @Override
    public void NGLDroidViewChanged(int width, int height) {
        // Size changes arriving before creation or after deletion are ignored.
        if (m_chart == null)
            return;

        m_chart.getChart3D().setFrame(new NRect(0, 0, width, height));
    }

    @Override
    public void NGLDroidViewCreated() {
        createChart();
    }

    /**
     * Cleans up the chart and drops the cached touch, so a later creation starts with a fresh
     * chart and touch object.
     */
    @Override
    public void NGLDroidViewDeleted() {
        m_chart.cleanup();
        m_chart = null;
        m_touch = null;
    }

    @Override
    public void NGLDroidViewRendering() {
    }

    @Override
    public void NGLDroidViewPinch(int phase, NPoint center, int touchesNum, float startSpan, float curSpan, float velocity) {
        NChart chart = chartForPoint(center);
        if (chart == null)
            return;

        // Bits 0x40, 0x20 and 0x10 of the interaction mode enable zoom along the horizontal,
        // vertical and depth directions.
        boolean allowHorizontal = (chart.getUserInteractionMode() & 0x40) != 0;
        boolean allowVertical = (chart.getUserInteractionMode() & 0x20) != 0;
        boolean alloDepth = (chart.getUserInteractionMode() & 0x10) != 0;

        float direction = 0.0f;
        // Only two-finger pinches use the velocity as the direction angle; other touch counts keep
        // 0.
        if (touchesNum == 2) {
            direction = velocity;
            // When exactly one zoom direction is allowed, the angle is forced to a fixed value for
            // it; with none allowed the event is dropped, and with two or more the velocity is
            // kept.
            if (chart.shouldConvertZoomToAllowed()) {
                if (allowHorizontal == false && allowVertical == false && alloDepth == false)
                    return;     // no interaction is allowed
                if (allowHorizontal == true && allowVertical == false && alloDepth == false) {  // only horizontal allowed
                    direction = 1.0f;
                } else if (allowHorizontal == false && allowVertical == true && alloDepth == false) { // only vertical allowed
                    direction = 0.0f;
                } else if (allowHorizontal == false && allowVertical == false && alloDepth == true) { // only depth allowed
                    direction = 2.0f;
                }
            }
        }

        // The 3D chart maps the angle to a direction code: 0 drops the event, 1 and 4 need
        // horizontal zoom, 2 vertical, 3 depth, and any other code passes.
        int direction3D = chart.getChart3D().zoomDirectionForAngle(direction);
        switch (direction3D) {
            case 0:
                return; // ignore event
            case 1:
                if (!allowHorizontal)
                    return; // ignore event
                break;
            case 2:
                if (!allowVertical)
                    return; // ignore event
                break;
            case 3:
                if (!alloDepth)
                    return; // ignore event
                break;
            case 4:
                if (!allowHorizontal)
                    return; // ignore event
                break;
            default:
                break;
        }

        NGLDirectionalZoomEvent event = NGLDirectionalZoomEvent.directionalZoomEvent(center, phase, touchesNum, startSpan, curSpan, direction);
        chart.getChart3D().dispatchEvent(event);
    }

    @Override
    public void NGLDroidViewPan(int phase, NPoint center, int touchesNum, NPoint translation, NPoint velocity) {
        NChart chart = chartForPoint(center);
        if (chart == null)
            return;

        if (phase == 0) {   // Move or Rotate
            // Chosen once per gesture: 2D charts always move, while 3D charts move with two or
            // more fingers and rotate with one.
            m_isMove = !chart.isDrawIn3D() || touchesNum >= 2;  // Move : Rotate
        }

        // Rotation is reported as a single touch even when more fingers are down.
        if (!m_isMove && touchesNum > 1) {   // Rotation is made with single touch
            touchesNum = 1;
        }

        // Check if translation for any axis is disabled
        if (m_isMove && (chart.getUserInteractionMode() & 2) == 0
            || (!m_isMove && (chart.getUserInteractionMode() & 8) == 0)) {
            // Bit 2 allows horizontal moving and bit 8 horizontal rotation; when the bit for the
            // current mode is clear, the x component is zeroed.
            translation = new NPoint(0.0f, translation.y());
            // velocity is left as is in wheel mode
            if (!chart.getChart3D().isInWheelMode())
                velocity = new NPoint(0.0f, velocity.y());
        }
        // Likewise bit 1 governs vertical moving and bit 4 vertical rotation, zeroing the y
        // component when clear.
        if (m_isMove && (chart.getUserInteractionMode() & 1) == 0
            || (!m_isMove && (chart.getUserInteractionMode() & 4) == 0)) {
            translation = new NPoint(translation.x(), 0.0f);
            if (!chart.getChart3D().isInWheelMode())
                velocity = new NPoint(velocity.x(), 0.0f);
        }

        NGLPanEvent event = NGLPanEvent.panEvent(center, phase, touchesNum, translation, velocity);
        chart.getChart3D().dispatchEvent(event);

        // Phases 2 and above end the gesture, so the next phase 0 decides between move and rotate
        // afresh.
        if (phase >= 2) {
            m_isMove = false;
        }
    }

    @Override
    public void NGLDroidViewTap(NPoint center) {
        NChart chart = chartForPoint(center);
        if (chart == null)
            return;

        // Taps go out as single taps with one touch and color picking enabled.
        NGLTapEvent event = NGLTapEvent.tapEvent(center, 1, 1);
        event.setShouldPickColor(true);
        chart.getChart3D().dispatchEvent(event);
    }

    @Override
    public void NGLDroidViewRawTouch(int event, float x, float y) {
        NChart chart = chartForPoint(new NPoint(x, y));
        if (chart == null)
            return;

        // The NGLTouch is created on the first raw touch and then updated in place with each new
        // location and phase.
        if (m_touch == null) {
            m_touch = NGLTouch.touch(new NPoint(x, y), event);
        } else {
            m_touch.setLocation(new NPoint(x, y));
            m_touch.setPhase(event);
        }

        NGLMultiTouchEvent multiTouchEvent = NGLMultiTouchEvent.multiTouchEvent(m_touch, 1);
        chart.getChart3D().dispatchEvent(multiTouchEvent);
    }

    public void setLicenseKey(String licenseKey) {
        // Requires the chart to exist, that is, after the view has been created and before it is
        // deleted.
        m_chart.setLicenseKey(licenseKey);
    }

    public Bitmap createScreenshot() {
        return NGLTextureViewManager.getInstance().createScreenshot(this);
    }

    public void recreateGraphicContext() {
        finishView();
        initView();
    }
}
