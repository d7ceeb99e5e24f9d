package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Content of a DalbenexSnackbar: the message (id snackbar_text) and the action (id
 * snackbar_action). The two fade in after the bar slides in and fade out before it leaves.
 */
public class DalbenexSnackbarContentLayout extends LinearLayout implements DalbenexBaseTransientBar.ContentViewCallback {

    private TextView messageView;
    private TextView actionView;

    public DalbenexSnackbarContentLayout(Context context) {
        super(context);
    }

    public DalbenexSnackbarContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = findViewById(R.id.snackbar_text);
        actionView = findViewById(R.id.snackbar_action);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getActionView() {
        return actionView;
    }

    @Override
    public void animateContentIn(int delay, int duration) {
        fade(messageView, 0f, 1f, delay, duration);
        fade(actionView, 0f, 1f, delay, duration);
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        fade(messageView, 1f, 0f, delay, duration);
        fade(actionView, 1f, 0f, delay, duration);
    }

    /**
     * A hidden action (GONE when no action was set) is not animated.
     */
    private static void fade(TextView view, float fromAlpha, float toAlpha, int delay, int duration) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setAlpha(fromAlpha);
        view.animate().alpha(toAlpha).setDuration(duration).setStartDelay(delay).start();
    }
}
