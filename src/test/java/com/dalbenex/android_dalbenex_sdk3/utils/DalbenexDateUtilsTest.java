/*
 * Pins the exact strings that the product and banner countdowns give just above and just below one
 * hour.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The countdown texts of the banners and the product page. */
@RunWith(RobolectricTestRunner.class)
public class DalbenexDateUtilsTest {

    @Test
    public void countdownShowsHoursOnlyFromOneHourOn() {
        // 3,725,000 ms is 1 h 2 min 5 s. 125,999 ms shows as 05sec, so part seconds are dropped,
        // not rounded, and 3,599,999 ms stays 59:59.
        assertEquals("01hrs 02mins 05sec", DalbenexDateUtils.formatElapsedTimeProduct(3_725_000L));
        assertEquals("02mins 05sec", DalbenexDateUtils.formatElapsedTimeProduct(125_999L));
        assertEquals(" 1:02:05", DalbenexDateUtils.formatElapsedTimeBanner(3_725_000L));
        assertEquals("59:59", DalbenexDateUtils.formatElapsedTimeBanner(3_599_999L));
    }
}
