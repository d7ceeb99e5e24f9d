package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing unless overridden, so a caller overrides only the
 * ones it needs.
 */
public abstract class DalbenexAnimatorListener extends AnimatorListenerAdapter {
}
