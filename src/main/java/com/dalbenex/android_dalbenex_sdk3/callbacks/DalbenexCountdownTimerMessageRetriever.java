/*
 * Chooses a countdown banner's text from how far off the end time is. Inside the configured timer
 * window, a retriever formats the remaining time from the clock on every getMessage call; further
 * out, one of three fixed messages is returned. The product variant wraps either kind in a
 * free-shipping string that also inserts the site's coupon code. The tier is fixed when the
 * retriever is made: one made 30 hours out keeps returning getMessageAt24Hours text after fewer
 * than 24 hours remain.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.support.annotation.StringRes;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexDateUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;

import java.util.concurrent.TimeUnit;

/**
 * Base for passing messages to DalbenexCountdownTimer
 *
 * Careful with function reference and anonymous classes due to context.
 */
public abstract class DalbenexCountdownTimerMessageRetriever {
	/**
	 * Called on every chronometer tick, so live implementations recompute from the clock each
	 * time.
	 */
	public abstract CharSequence getMessage();

	public static DalbenexCountdownTimerMessageRetriever getMessageRetrieverForData(CountdownSliverBannerInformation countdownData) {
		final long endTime = countdownData.getEndTimeUtcMs();
		final long nowMs = System.currentTimeMillis();

		// Checked smallest window first, and the first match wins. With getShowTimerAtTimeInHours
		// of 6: 3 h left gives the live timer, 10 h gives getMessageAt12Hours, 30 h gives
		// getMessageAt24Hours, 50 h gives getMessageAt48Hours. A past end time always takes this
		// first branch.
		if (endTime - nowMs < TimeUnit.HOURS.toMillis(countdownData.getShowTimerAtTimeInHours())) {
			return new ColonSeparatedTime(countdownData.getEndTimeUtcMs());
		}
		if (endTime - nowMs < TimeUnit.HOURS.toMillis(24)) {
			return new StaticDalbenexCountdownTimerMessage(countdownData.getMessageAt12Hours());
		}
		if (endTime - nowMs < TimeUnit.HOURS.toMillis(48)) {
			return new StaticDalbenexCountdownTimerMessage(countdownData.getMessageAt24Hours());
		}
		return new StaticDalbenexCountdownTimerMessage(countdownData.getMessageAt48Hours());
	}

	public static ProductFreeShipMessageRetrieverCountdown getProductMessageRetrieverForData(CountdownSliverBannerInformation countdownData) {
		final long endTime = countdownData.getEndTimeUtcMs();
		final long nowMs = System.currentTimeMillis();

		if (endTime - nowMs < TimeUnit.HOURS.toMillis(countdownData.getShowTimerAtTimeInHours())) {
			// The same window check as getMessageRetrieverForData, but it uses the product
			// formatter and the "ends in" string; otherwise the static tier is wrapped with the
			// plain string.
			return new ProductFreeShipMessageRetrieverCountdown(new HrsMinsSecsCountdownTimerMessage(countdownData.getEndTimeUtcMs()), R.string.dalbenex_ships_free_with_code_ends_in_colored);
		}

		DalbenexCountdownTimerMessageRetriever messageRetriever = getMessageRetrieverForData(countdownData);
		return new ProductFreeShipMessageRetrieverCountdown(messageRetriever, R.string.dalbenex_ships_free_with_code_colored);
	}

	/**
	 * Override countdown timer message to show plain text message
	 */
	private static class StaticDalbenexCountdownTimerMessage extends DalbenexCountdownTimerMessageRetriever {
		private final CharSequence message;

		StaticDalbenexCountdownTimerMessage(CharSequence message) {
			this.message = message;
		}

		@Override
		public CharSequence getMessage() {
			return message;
		}
	}

	/**
	 * Shows hours:minutes:seconds for a timer ending in the given countdown data
	 */
	private static class ColonSeparatedTime extends DalbenexCountdownTimerMessageRetriever {
		private final long endTimeUtcMs;
		ColonSeparatedTime(long endTimeUtcMs) {
			this.endTimeUtcMs = endTimeUtcMs;
		}

		@Override
		public CharSequence getMessage() {
			// Recomputed from the wall clock on every call; after the end the difference is
			// negative and goes to the formatter as is.
			long countDownTime = endTimeUtcMs - System.currentTimeMillis();
			return DalbenexDateUtils.formatElapsedTimeBanner(countDownTime == 0 ? 0 : countDownTime);
		}
	}
	/**
	 * Live countdown like ColonSeparatedTime, formatted with formatElapsedTimeProduct.
	 */
	private static class HrsMinsSecsCountdownTimerMessage extends DalbenexCountdownTimerMessageRetriever {
		private final long endTimeUtcMs;

		HrsMinsSecsCountdownTimerMessage(long endTimeUtcMs) {
			this.endTimeUtcMs = endTimeUtcMs;
		}

		@Override
		public CharSequence getMessage() {
			long countDownTime = endTimeUtcMs - System.currentTimeMillis();
			return DalbenexDateUtils.formatElapsedTimeProduct(countDownTime == 0 ? 0 : countDownTime);
		}
	}

	/**
	 * Reads the free-ship coupon from site settings on every getMessage call. The string resource
	 * gets the coupon as its first format argument and the inner message as its second, and the
	 * result is parsed as HTML.
	 */
	private static class ProductFreeShipMessageRetrieverCountdown extends DalbenexCountdownTimerMessageRetriever {
		private final DalbenexCountdownTimerMessageRetriever baseRetriever;
		@SuppressWarnings({"NullableProblems"})
		@StringRes
		private final int freeShipMessageRes;

		private ProductFreeShipMessageRetrieverCountdown(DalbenexCountdownTimerMessageRetriever baseRetriever, @SuppressWarnings("NullableProblems") @StringRes int freeShipMessageRes) {
			this.baseRetriever = baseRetriever;
			this.freeShipMessageRes = freeShipMessageRes;
		}

		@Override
		public CharSequence getMessage() {
			CharSequence originalMessage = baseRetriever.getMessage();
			String shipCouponCode = SiteSettingsFusedDataManager.getInstance().getRawSiteSettings().getFreeShipCoupon();
			return HtmlUtils.fromHtml(DalbenexContextManager.getApplicationContext().getString(freeShipMessageRes, shipCouponCode, originalMessage));
		}
	}
}
