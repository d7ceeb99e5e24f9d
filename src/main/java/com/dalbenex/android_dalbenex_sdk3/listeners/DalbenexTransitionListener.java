package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.transition.Transition;
import android.transition.TransitionListenerAdapter;

/**
 * Transition listener that cleans up through removeCallback once the transition ends or is
 * cancelled. The other callbacks do nothing unless overridden; a subclass that overrides
 * onTransitionEnd calls removeCallback itself.
 */
public abstract class DalbenexTransitionListener extends TransitionListenerAdapter {

    /**
     * Detaches this listener and whatever else was set up for the transition.
     */
    public abstract void removeCallback();

    @Override
    public void onTransitionEnd(Transition transition) {
        removeCallback();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        removeCallback();
    }
}
