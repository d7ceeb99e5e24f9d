/*
 * Shows the shipping methods published by a ViewModel in a vertical list with dividers, and
 * returns the tapped one to the caller. The list starts empty, and each LiveData update replaces
 * the adapter's data. A tap puts the selected method under EXTRA_SELECTED_SHIPPING_METHOD, sets
 * RESULT_OK and finishes, so the caller must start this activity for a result to read it.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.DisplayShippingMethodAdapter;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ShippingMethodListViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

import java.util.ArrayList;
import java.util.List;

public class ChooseShippingMethodActivity extends BaseDalbenexActivity {

    /**
     * Public so the calling screen can read the selection from the result intent with the same
     * key.
     */
    public static final String EXTRA_SELECTED_SHIPPING_METHOD = "selected shipping method";
    private static final String TAG = "Choose shipping method";
    private ShippingMethodListViewModel shippingMethodListViewModel;
    private DisplayShippingMethodAdapter displayShippingMethodAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_shipping_method_activity_layout);
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();
        getToolbar().setTitle(getString(R.string.dalbenex_select_shipping_rate));

        // Scoped to this activity, so the same ViewModel and its data outlive configuration
        // changes.
        shippingMethodListViewModel = ViewModelProviders.of(this).get(ShippingMethodListViewModel.class);
        // The observer is registered before the adapter exists; LiveData only delivers to started
        // observers, so the first delivery comes after onCreate has assigned the adapter.
        shippingMethodListViewModel.getShippingMethodListData().observe(this, new Observer<List<DisplayShippingMethod>>() {
            @Override
            public void onChanged(@Nullable List<DisplayShippingMethod> displayShippingMethods) {
                // The list is passed on exactly as delivered, including null.
                displayShippingMethodAdapter.setData(displayShippingMethods);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView shippingRateRecyclerView = findViewById(R.id.shipping_methods);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(shippingRateRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable with the SDK's own.
        itemDecoration.setDrawable(getApplicationContext().getResources().getDrawable(R.drawable.dalbenex_shipping_method_divider));
        shippingRateRecyclerView.addItemDecoration(itemDecoration);
        shippingRateRecyclerView.setLayoutManager(linearLayoutManager);

        // Starts empty so the list can show before the first LiveData delivery.
        displayShippingMethodAdapter = new DisplayShippingMethodAdapter(new ArrayList<DisplayShippingMethod>());
        shippingRateRecyclerView.setAdapter(displayShippingMethodAdapter);

        displayShippingMethodAdapter.setDisplayShippingMethodClickListener(new DisplayShippingMethodAdapter.DisplayShippingMethodAdapterClickListener() {
            @Override
            public void onDisplayShippingMethodClicked(DisplayShippingMethod shippingMethod) {
                Intent returnIntent = new Intent();
                // Only the wrapped shipping method is returned, not the display model.
                returnIntent.putExtra(EXTRA_SELECTED_SHIPPING_METHOD, shippingMethod.getShippingMethod());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
