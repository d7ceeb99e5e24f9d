package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;

/**
 * Interface for when a user taps on an item
 */
public interface OnProductItemClickListener {
    /**
     * Method that will be called when an item view is clicked
     *
     * @param parent {@link ViewGroup} of the view which was clicked
     * @param view   Rendered view that was clicked
     * @param item   Associated item for the clicked view
     */
    void onClick(ViewGroup parent, View view, Item item);
}
