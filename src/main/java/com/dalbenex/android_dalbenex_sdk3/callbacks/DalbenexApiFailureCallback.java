/*
 * Base Retrofit callback that handles network failures in one place. It logs the call and the
 * throwable, and when a DataManagerCallbackInterface is set it reports a fixed API-failure string
 * along with a retry hook. Subclasses supply onResponse; onFailure is @CallSuper, so overrides
 * must call it.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.support.annotation.CallSuper;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class DalbenexApiFailureCallback<T> implements Callback<T> {
	private static final String TAG = "DalbenexApiFailureCallback";

	protected  DataManagerCallbackInterface<?> callbackInterface;

	/**
	 * Leaves callbackInterface null, so failures are only logged unless a subclass sets the
	 * protected field.
	 */
	protected DalbenexApiFailureCallback() {

	}

	DalbenexApiFailureCallback(DataManagerCallbackInterface<?> callbackInterface) {
		this.callbackInterface = callbackInterface;
	}

	@Override
	@CallSuper
	public void onFailure(final Call<T> call, Throwable t) {
		FanLog.e(TAG, String.format("Call failed: %s%nThrowable: %s", call, t));
		if (callbackInterface != null) {
			callbackInterface.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_api_call_failed), new RetryOnErrorCallback() {
				@Override
				public void onRetry() {
					// A Retrofit Call runs only once, so the retry clones it. The clone is
					// enqueued with this same callback, so another failure offers another retry.
					call.clone().enqueue(DalbenexApiFailureCallback.this);
				}
			});
		}
	}
}
