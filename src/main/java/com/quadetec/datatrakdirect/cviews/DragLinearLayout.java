package com.quadetec.datatrakdirect.cviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * LinearLayout whose draggable children can be moved to another place: a long press on a child's
 * drag handle picks the child up, the finger carries it along the layout's orientation, and
 * lifting it reports where it came from and where it was dropped. The layout does not reorder its
 * children itself: the owner does, usually by rebuilding them.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Follows a drag: startDrag when a child is picked up (its width and position), onDrag as the
     * finger moves (its coordinate across the visible part of the layout) and onEnd when it is let
     * go.
     */
    public interface Callback {
        void startDrag(int viewWidth, int position);
        void onDrag(int viewPosition);
        void onEnd();
    }

    public interface OnDragFinished {
        void onDragFinished(int fromPosition, int toPosition);
    }

    private final Map<View, View> draggableChildren = new HashMap<>();
    private final int touchSlop;
    private final Runnable pickUp = this::startDragging;
    private Callback callBack;
    private OnDragFinished onDragFinished;

    private View candidate;
    private boolean dragging;
    private float downX, downY, lastX, lastY;
    private int fromPosition;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * child is picked up by a long press on dragHandle, which is the child itself or one of its
     * descendants.
     */
    public void setViewDraggable(View child, View dragHandle) {
        if (child != null && dragHandle != null)
            draggableChildren.put(child, dragHandle);
    }

    public void setOnDragFinished(OnDragFinished onDragFinished) {
        this.onDragFinished = onDragFinished;
    }

    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void removeAllViews() {
        cancelCandidate();
        draggableChildren.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        draggableChildren.remove(view);
        super.removeView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findCandidate(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) return true;
                trackCandidate(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A child still holds the touch: the drag ends here, and the child gets a cancel.
                if (dragging) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    finishDragging(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                cancelCandidate();
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep it while a draggable child is under the finger.
                if (candidate == null) findCandidate(ev);
                return candidate != null;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    if (callBack != null) callBack.onDrag(visiblePosition(lastX, lastY));
                } else {
                    trackCandidate(ev);
                }
                return candidate != null;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    finishDragging(true);
                } else {
                    cancelCandidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) finishDragging(false);
                else cancelCandidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void findCandidate(MotionEvent ev) {
        cancelCandidate();
        Rect rect = new Rect();
        for (Map.Entry<View, View> entry : draggableChildren.entrySet()) {
            View child = entry.getKey();
            View handle = entry.getValue();
            if (child.getParent() != this || child.getVisibility() != VISIBLE) continue;

            handle.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                candidate = child;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
                return;
            }
        }
    }

    /**
     * Moving before the long press ends is a scroll or a swipe, not a drag.
     */
    private void trackCandidate(MotionEvent ev) {
        if (candidate == null) return;
        lastX = ev.getX();
        lastY = ev.getY();
        if (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop)
            cancelCandidate();
    }

    private void cancelCandidate() {
        removeCallbacks(pickUp);
        candidate = null;
    }

    private void startDragging() {
        if (candidate == null || candidate.getParent() != this) {
            cancelCandidate();
            return;
        }

        dragging = true;
        fromPosition = indexOfChild(candidate);
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        candidate.setAlpha(0.5f);
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

        int size = getOrientation() == HORIZONTAL ? candidate.getWidth() : candidate.getHeight();
        if (callBack != null) {
            callBack.startDrag(size, fromPosition);
            callBack.onDrag(visiblePosition(lastX, lastY));
        }
    }

    private void finishDragging(boolean drop) {
        View dragged = candidate;
        int toPosition = dropPosition();
        dragging = false;
        cancelCandidate();
        if (dragged != null) dragged.setAlpha(1f);

        if (callBack != null) callBack.onEnd();
        if (drop && onDragFinished != null && toPosition != fromPosition)
            onDragFinished.onDragFinished(fromPosition, toPosition);
    }

    /**
     * The child under the finger; before the first child it is 0, past the last one the last.
     */
    private int dropPosition() {
        int count = getChildCount();
        if (count == 0) return fromPosition;
        boolean horizontal = getOrientation() == HORIZONTAL;
        float pos = horizontal ? lastX : lastY;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int end = horizontal ? child.getRight() : child.getBottom();
            if (pos < end) return i;
        }
        return count - 1;
    }

    /**
     * The finger's coordinate across the part of this layout its scrolling parent shows.
     */
    private int visiblePosition(float x, float y) {
        return getOrientation() == HORIZONTAL
                ? (int) (x + getLeft()) - scrollOfParent(true)
                : (int) (y + getTop()) - scrollOfParent(false);
    }

    private int scrollOfParent(boolean horizontal) {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) return 0;
        return horizontal ? ((View) parent).getScrollX() : ((View) parent).getScrollY();
    }
}
