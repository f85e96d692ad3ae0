package com.quadetec.datatrakdirect.helpers;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * BottomSheetBehavior whose only change is the touch interception override below.
 */
public class CustomBottomSheetBehaviour extends BottomSheetBehavior {
    /***
     * Never intercepts touch events, so the bottom sheet does not take over
     * gestures meant for its child views.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return false;
    }
}
