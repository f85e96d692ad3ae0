/*
 * Image button whose background is the spinner animation drawable, tinted white. The animation
 * starts as soon as the view is constructed. startAnimate, hide and show keep visibility and
 * animation in step: visible views animate, and gone views are stopped.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;

public class Progress extends ImageButton {
    private AnimationDrawable animDrawable;

    public Progress(Context context) {
        super(context);
        start();
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        start();
    }

    public Progress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start();
    }

    private void start(){

        Drawable drawable =  ContextCompat.getDrawable(getContext(), R.drawable.spinner);
        setBackground(drawable);
        setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
        // Reads the background back rather than reusing drawable; the cast requires
        // R.drawable.spinner to be an animation drawable, or it throws ClassCastException.
        animDrawable = (AnimationDrawable) getBackground();
        // A null background leaves animDrawable null, and every later method then only changes
        // visibility.
        if (animDrawable != null)
            animDrawable.start();
    }

    public void startAnimate(boolean isStart)
    {
        if(animDrawable != null)
        {
            if (isStart)
                animDrawable.start();
            else
                animDrawable.stop();
        }

        // Visibility follows isStart even without an animation: true shows the view, false removes
        // it from layout (GONE).
        setVisibility(isStart ? View.VISIBLE :  View.GONE);
    }

    public void hide()
    {
        if (animDrawable != null)
            animDrawable.stop();
        setVisibility(View.GONE);
    }

    public void show() {
        if (animDrawable != null)
            animDrawable.start();

        setVisibility(View.VISIBLE);
    }
}
