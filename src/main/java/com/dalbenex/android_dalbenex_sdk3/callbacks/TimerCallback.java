/*
 * Routes the result of a countdown-banner data request to one of two display paths that subclasses
 * supply. A result with an end time still ahead goes to hasValidData. A missing result, an expired
 * end time or any request error leads to showMessageWithoutTimer.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

public abstract class TimerCallback extends DataManagerCallback<CountdownSliverBannerInformation>
{
    @Override
    public void onBackgroundTasksComplete(CountdownSliverBannerInformation result)
    {
        // Time left is the end time minus now, in milliseconds; an end 500 ms in the past gives
        // -500 and drops the timer, while exactly 0 still counts as valid.
        if (result == null || result.getEndTimeUtcMs() - System.currentTimeMillis() < 0)
        {
            showMessageWithoutTimer();
        }
        else
        {
            hasValidData(result);
        }
    }

    @Override
    public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback)
    {
        showMessageWithoutTimer();
    }

    public abstract void showMessageWithoutTimer();

    public abstract void hasValidData(CountdownSliverBannerInformation result);
}
