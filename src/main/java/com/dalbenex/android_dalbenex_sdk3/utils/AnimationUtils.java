package com.dalbenex.android_dalbenex_sdk3.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {

/*
    Handy list of Interpolators for animations
        LinearInterpolator 	Constant rate of change.
        AccelerateDecelerateInterpolator Starts and ends slowly but accelerates through the middle
        AccelerateInterpolator 	Starts slowly and ends fast.
        DecelerateInterpolator 	Starts fast and ends slowly.
        AnticipateInterpolator 	Starts slow, then rises above target and ends up at target.
        OvershootInterpolator 	Rises above target and ends up falling back to finish on the target.
        AnticipateOvershootInterpolator Like AnticipateInterpolator but ends by overshooting target slightly.
        BounceInterpolator 	Bounces at the end.
        CycleInterpolator 	Finishes where it started; can be used multiple times. (Create an X-like graph, crossing y=0 at multiples of 2Pi.)
 */

    public static void fadeViewOut(@NonNull View view,
                                   int duration,
                                   @Nullable AnimationEndListener animationEndCallback){
        // This is a view animation and only changes drawing. The view stays laid out and clickable
        // until it is set to GONE at the end. Duration is in milliseconds.
        Animation fadeOutAnimation = new AlphaAnimation(1f, 0f); // Fade out
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(duration);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set before the callback, so the callback sees the view already hidden
                // and taking no space.
                view.setVisibility(View.GONE);
                if(animationEndCallback != null) {
                    animationEndCallback.onAnimationEnd();
                }
            }
        });
        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Builds but does not start the set, so the caller must call start(). Width and alpha run
     * together for the same duration.
     */
    public static AnimatorSet widthAndAlphaAnimator(int startWidth,
                                             int endWidth,
                                             float startAlpha,
                                             float endAlpha,
                                             final View view,
                                             int duration) {

        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, endWidth).setDuration(duration);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame writes the width into the layout params and reassigns them, which
            // triggers a relayout. The view must already have layout params or this throws.
            int animatedValue = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = animatedValue;
            view.setLayoutParams(layoutParams);

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = alphaAnimator(startAlpha, endAlpha, view, duration);
        animatorSet.playTogether(widthAnimator, alphaAnimator);
        return animatorSet;
    }

    /**
     * Animates the real alpha property, unlike the fade above, so the value stays after the
     * animator ends. The animator is not started here.
     */
    public static ObjectAnimator alphaAnimator(float startAlpha, float endAlpha, final View view, int duration) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha).setDuration(duration);
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
