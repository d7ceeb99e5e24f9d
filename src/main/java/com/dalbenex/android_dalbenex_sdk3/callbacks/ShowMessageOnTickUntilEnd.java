/*
 * On each tick, sets the chronometer text to the retriever's current message. Once the end time
 * has passed, it stops the chronometer and notifies the TimerEndListener, if one was set.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.widget.Chronometer;

/**
 * Shows timer messages and stops the chronometer when complete
 */
public class ShowMessageOnTickUntilEnd implements Chronometer.OnChronometerTickListener {
	public interface TimerEndListener {
		void onTimerEnd();
	}

	private final DalbenexCountdownTimerMessageRetriever messageRetriever;

	private TimerEndListener onTimerEnd;

	private final long endTimeUtcMs;
	public ShowMessageOnTickUntilEnd(DalbenexCountdownTimerMessageRetriever messageRetriever, long endTimeUtcMs) {
		this.endTimeUtcMs = endTimeUtcMs;
		this.messageRetriever = messageRetriever;
	}

	public void setOnTimerEndListener(TimerEndListener onTimerEnd) {
		this.onTimerEnd = onTimerEnd;
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		// The text is set before the end check, so the tick that stops the timer still shows the
		// message for a negative remaining time.
		chronometer.setText(messageRetriever.getMessage());
		// Judged from this class's own endTimeUtcMs, read separately from the retriever's end
		// time.
		if (endTimeUtcMs - System.currentTimeMillis() < 0) {
			chronometer.stop();
			// Null when setOnTimerEndListener was never called.
			if (onTimerEnd != null) {
				onTimerEnd.onTimerEnd();
			}
		}
	}
}
