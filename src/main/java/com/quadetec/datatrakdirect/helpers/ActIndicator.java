/*
 * Shows a modal loading indicator: the app logo on a white, rounded box whose window background is
 * cleared to transparent. onCreateView builds the view and starts addAnimation. addAnimation
 * chains three bounce stages through their end callbacks, then calls itself again, so the loop
 * keeps running while the fragment lives. Each stage uses MyBounceInterpolator for its timing
 * curve. onDestroy clears the logo's animation, and the fragment cannot be cancelled by the user,
 * so the code that shows it must dismiss it.
 */
package com.quadetec.datatrakdirect.helpers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.quadetec.datatrakdirect.R;

public class ActIndicator extends DialogFragment {
    /**
     * Created in onCreateView. addAnimation and onDestroy both use it, so they rely on
     * onCreateView having run first.
     */
    private ImageButton imgLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setBackground(bgDrawable());

        // The logo is a square of 120 dp on tablets and 70 dp otherwise, converted to pixels for
        // the layout params.
        int wh = Utilities.dpToPx(Utilities.isTablet(getContext()) ? 120 : 70);
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(wh, wh);
        imgLoader = new ImageButton(getContext());
        // The logo is set as the button background, so it stretches to fill the square.
        imgLoader.setBackground(getResources().getDrawable(R.drawable.app_logo));
        ll.addView(imgLoader, flParams);
        // Starts the loop once the logo view exists. Nothing else starts it.
        addAnimation();
        return ll;
    }

    /**
     * A white fill with 10 dp corners. Together with the transparent window set in
     * onActivityCreated, only this rounded box is visible.
     */
    private GradientDrawable bgDrawable() {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColor(Color.WHITE);
        gDrawable.setCornerRadius(Utilities.dpToPx(10));
        return gDrawable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses and outside taps do not close the indicator.
        setCancelable(false);
        if (getDialog().getWindow() != null) getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Runs three bounce stages with growing scale, then hides the logo and starts over
    private void addAnimation() {
        imgLoader.setVisibility(View.VISIBLE);
        imgLoader.clearAnimation();
        final Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bounce);
        // Each of the three stages lasts 700 ms, so one full cycle takes about 2.1 s.
        an.setDuration(700);
        double DEFAULT_BOUNCE_AMPLITUDE = 0.4;
        double DEFAULT_BOUNCE_FREQUENCY = 5;
        // Use this interpolator for a custom bounce factor
        an.setInterpolator(new MyBounceInterpolator(DEFAULT_BOUNCE_AMPLITUDE, DEFAULT_BOUNCE_FREQUENCY));

        an.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Each stage sets a larger base scale when it starts: 0.33, then 0.66, then 0.9.
                imgLoader.setScaleX(0.33f);
                imgLoader.setScaleY(0.33f);
            }

            public void onAnimationEnd(Animation animation) {
                Animation an2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bounce);
                an2.setDuration(700);
                // Use this interpolator for a custom bounce factor
                an2.setInterpolator(new MyBounceInterpolator(DEFAULT_BOUNCE_AMPLITUDE, DEFAULT_BOUNCE_FREQUENCY));

                an2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        imgLoader.setScaleX(0.66f);
                        imgLoader.setScaleY(0.66f);
                    }

                    public void onAnimationEnd(Animation animation) {
                        Animation an3 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bounce);
                        an3.setDuration(700);
                        // Use this interpolator for a custom bounce factor
                        an3.setInterpolator(new MyBounceInterpolator(DEFAULT_BOUNCE_AMPLITUDE, DEFAULT_BOUNCE_FREQUENCY));

                        an3.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                imgLoader.setScaleX(0.9f);
                                imgLoader.setScaleY(0.9f);
                            }

                            public void onAnimationEnd(Animation animation) {
                                // Hiding the logo and restarting makes the next cycle begin again
                                // at scale 0.33, which starts the sequence of growing bounces
                                // over.
                                imgLoader.setVisibility(View.GONE);
                                addAnimation();
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        imgLoader.startAnimation(an3);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                imgLoader.startAnimation(an2);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Start the first bounce stage on the logo
        imgLoader.startAnimation(an);
    }

    /**
     * Maps animation progress t to 1 − e^(−t/amplitude)·cos(frequency·t). The value starts at 0
     * and settles toward 1 with damped overshoot.
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude;
        private double mFrequency;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            // A zero amplitude would divide by zero, so a small default is used instead
            double amplitude = mAmplitude == 0.0 ? 0.05 : mAmplitude;
            // With amplitude 0.4 and frequency 5: at t = 0 this gives 1 − 1·1 = 0. At t = 1 it
            // gives 1 − e^−2.5·cos 5 ≈ 1 − 0.082·0.284 ≈ 0.977.
            return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(mFrequency * time) + 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever bounce stage is running on the logo when the fragment is destroyed.
        imgLoader.clearAnimation();
    }
}
