package com.evnezo.NChart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evnezo.NFoundation.NPoint;
import com.evnezo.NGraphics.GL.NGLRenderManager;

/**
 * Stand-in for NChart.NGLTextureView of the NChart3D SDK (not served anywhere), the GL surface a
 * chart view draws on. The stand-in draws on the view's own canvas, so the surface exists as soon
 * as the view does: the "created" callback runs from the constructor, a size change reports the
 * new size, each draw goes through the render manager, and a tap (a touch that does not move) is
 * reported with its point.
 */
public abstract class NGLTextureView extends View {
    NGLRenderManager m_renderManager;

    private float m_downX;
    private float m_downY;
    private boolean m_tap;

    public NGLTextureView(Context context) {
        super(context);
        initView();
    }

    public NGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    void createNGLManager() {
        m_renderManager = new NGLRenderManager(this);
    }

    void setupGL() {
    }

    void initView() {
        NGLDroidViewCreated();
        setupGL();
        if (getWidth() > 0 && getHeight() > 0) {
            NGLDroidViewChanged(getWidth(), getHeight());
        }
    }

    void finishView() {
        NGLDroidViewDeleted();
        m_renderManager = null;
    }

    public abstract void NGLDroidViewChanged(int width, int height);

    public abstract void NGLDroidViewCreated();

    public abstract void NGLDroidViewDeleted();

    public abstract void NGLDroidViewRendering();

    public abstract void NGLDroidViewPinch(int phase, NPoint center, int touchesNum, float startSpan, float curSpan, float velocity);

    public abstract void NGLDroidViewPan(int phase, NPoint center, int touchesNum, NPoint translation, NPoint velocity);

    public abstract void NGLDroidViewTap(NPoint center);

    public abstract void NGLDroidViewRawTouch(int event, float x, float y);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        NGLDroidViewChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        NGLDroidViewRendering();
        if (m_renderManager != null) {
            m_renderManager.render(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                m_tap = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - m_downX) > slop || Math.abs(event.getY() - m_downY) > slop) {
                    m_tap = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (m_tap) {
                    m_tap = false;
                    performClick();
                    NGLDroidViewTap(new NPoint(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                m_tap = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
