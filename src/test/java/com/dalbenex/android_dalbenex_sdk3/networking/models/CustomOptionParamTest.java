/*
 * Round-trips a CustomOptionParam through a Parcel, then feeds the copy to CartModelConverter and
 * checks that the cart option it becomes keeps the same key and value.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.dalbenex.android_dalbenex_sdk3.converters.CartModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A customisation travels from the product page to the cart inside an Intent, so as a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class CustomOptionParamTest {

    @Test
    public void aParceledOptionKeepsItsKeyAndValueForTheCart() {
        Parcel parcel = Parcel.obtain();
        new CustomOptionParam(1, "2", "10").writeToParcel(parcel, 0);
        // Rewinding is required before reading: without it, createFromParcel would start reading
        // at the end of the data just written.
        parcel.setDataPosition(0);
        CustomOptionParam received = CustomOptionParam.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        List<CartCustomOption> options = CartModelConverter.convertCustomOptionsToCartCustomOptions(
                Collections.singletonList(received), 7);
        // The string key "2" arrives as the number 2. The first constructor argument, 1, survives
        // as the first element of the pair from getValue.
        assertEquals(2, options.get(0).getKey());
        assertEquals("10", options.get(0).getValue());
        assertEquals(1, (int) received.getValue().first);
    }
}
