package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.app.Activity;

import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseSmokeTest {
    @Test
    public void home() {
        Activity home = StoreTestSupport.startStore();
        System.out.println("HOME " + home.getClass() + " " + StoreTestSupport.visibleTexts(home));
    }
}
