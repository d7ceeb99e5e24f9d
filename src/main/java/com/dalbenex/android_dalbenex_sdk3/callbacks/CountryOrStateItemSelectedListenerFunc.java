/*
 * Generic spinner selection handler. For a valid position, ItemGetter turns the item into a string
 * and the IdempotentUpdater receives it, applying it only when it changed. The
 * ZipCodeValidityUpdater then refreshes the zip validity display, in that order.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.IdempotentUpdater;

public class CountryOrStateItemSelectedListenerFunc implements AdapterView.OnItemSelectedListener {

    public interface ZipCodeValidityUpdater {
        void updateZipValidityDecoration();
    }

    public interface ItemGetter {
        String getItemAtPositionAsString(AdapterView parent, int position);
    }

    private final IdempotentUpdater<String> setter;
    private final ItemGetter itemGetter;
    private final ZipCodeValidityUpdater zipCodeValidityUpdater;

    public CountryOrStateItemSelectedListenerFunc(IdempotentUpdater<String> setter, ItemGetter itemGetter, ZipCodeValidityUpdater zipCodeValidityUpdater) {
        this.setter = setter;
        this.itemGetter = itemGetter;
        this.zipCodeValidityUpdater = zipCodeValidityUpdater;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions that CollectionUtils reports as invalid skip both the update and the zip
        // refresh.
        if (!CollectionUtils.isInvalidRecyclerViewPosition(position)) {
            String value = itemGetter.getItemAtPositionAsString(parent, position);
            setter.setValueIfChanged(value);
            // Runs on every valid selection, even when setValueIfChanged left an unchanged value
            // alone.
            zipCodeValidityUpdater.updateZipValidityDecoration();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
