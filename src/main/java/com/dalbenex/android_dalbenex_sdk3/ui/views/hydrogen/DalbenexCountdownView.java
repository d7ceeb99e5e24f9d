/*
 * Chronometer whose start is gated by banner timing data, comparing the time left before the
 * banner's end with a window given in hours.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;

import java.util.concurrent.TimeUnit;

/**
 * Chronometer that only begins counting when it's within the start counting time
 */
public class DalbenexCountdownView extends Chronometer {

    public DalbenexCountdownView(Context context) {
        super(context);

    }

    public DalbenexCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DalbenexCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Example: an end three hours away and a window of five hours give 3h < 5h, so the timer
     * starts. An end that has already passed gives a negative difference, so it also starts.
     * Otherwise nothing happens, and a running timer is not stopped.
     */
    public void startTimerIfDataSays(CountdownSliverBannerInformation data) {
        long timeUntilEnd = data.getEndTimeUtcMs() - System.currentTimeMillis();
        if(timeUntilEnd < TimeUnit.HOURS.toMillis(data.getShowTimerAtTimeInHours())) {
            start();
        }
    }
}
