/*
 * Lists the user's saved addresses in a RecyclerView and lets them pick or edit one, while
 * AddressListViewModel holds the data and decides what each click means. The intent extras
 * IS_CHECKOUT and CHOOSE_ADDRESS configure the model before anything loads. Observers are
 * registered first, then getAddresses starts the load while a progress dimmer covers the list. The
 * view model answers clicks either with an edit-address navigation event or with a chosen address
 * that ends this activity with RESULT_OK. Results from screens started here return through
 * onActivityResult to the model.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.DisplayAddressListAddressAdapter;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.AddressListViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressList;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressListAddress;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressNavigation;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseDalbenexActivity {
    /**
     * Intent extra key read from results returned to this activity in onActivityResult.
     */
    public static final String CURRENT_SELECTED_ADDRESS = "CURRENT_SELECTED_ADDRESS";

    private static final String TAG = "AddressActivity";
    private AddressFusedDataManager addressFusedDataManager;
    private DisplayAddressListAddressAdapter displayAddressListAddressAdapter;
    private DalbenexButton newAddressButton;
    private AddressListViewModel addressListViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setTitle(getResources().getString(R.string.dalbenex_address_activity));
        addActivityLayout(R.layout.dalbenex_layout_address_activity);
        addressListViewModel = ViewModelProviders.of(this).get(AddressListViewModel.class);
        // Both flags default to false when the extra is absent, which gives the plain address-book
        // mode.
        addressListViewModel.setIsCheckout(getIntent().getBooleanExtra("IS_CHECKOUT", false));
        addressListViewModel.setPickAddressFromCreditCardActivity(getIntent().getBooleanExtra("CHOOSE_ADDRESS", false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView addressHolder = findViewById(R.id.addresses);
        addressHolder.setLayoutManager(layoutManager);
        // The adapter starts empty; rows arrive through updateAddressesOnUi once the model emits a
        // list.
        displayAddressListAddressAdapter = new DisplayAddressListAddressAdapter(new ArrayList<DisplayAddressListAddress>());
        addressHolder.setAdapter(displayAddressListAddressAdapter);

        newAddressButton = findViewById(R.id.new_address_button);
        // Fetched only if not already set, using the shared instance from getInstance.
        if (addressFusedDataManager == null) {
            addressFusedDataManager = AddressFusedDataManager.getInstance();
        }
        // Must follow creation of the adapter and lookup of the button, because initClickListeners
        // uses both fields.
        initClickListeners();
        // The dimmer stays up until a LOADING or READY list arrives.
        showOrHideDimmerWithProgressBar(true);
        addressListViewModel.getAddressListLiveData().observe(this, new Observer<DisplayAddressList>() {
            @Override
            public void onChanged(@Nullable DisplayAddressList displayAddressList) {
                if (displayAddressList != null) {
                    final List<DisplayAddressListAddress> displayAddressListAddresses = displayAddressList.getAddressList();
                    switch (displayAddressList.getDisplayState()) {
                        // LOADING and READY are handled the same way: the list received so far
                        // replaces the adapter's data and the dimmer is hidden.
                        case LOADING:
                            updateAddressesOnUi(displayAddressListAddresses);
                            break;
                        case READY:
                            updateAddressesOnUi(displayAddressListAddresses);
                            break;
                        case ERROR:
                            // The error path hides the progress bar but leaves the current rows in
                            // place.
                            showErrorSnackbarAndHideProgressBarOnUIThread(displayAddressList.getErrorMessage(), null);
                            break;
                    }
                } else {
                    // A null list closes the screen after showing the error snackbar.
                    showErrorSnackbar(getResources().getString(R.string.dalbenex_account_address_error), null);
                    finish();
                }
            }
        });
        addressListViewModel.getFromCreditCardChooseAddressLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String address) {
                // Any emission, even a null address, finishes this activity with RESULT_OK, with
                // the address stored under the extra key "selected address".
                Intent intent = new Intent();
                intent.putExtra("selected address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addressListViewModel.getChooseAddressLiveData().observe(this,
                new Observer<ObservableEventWrapper<DisplayAddressNavigation>>() {
                    @Override
                    public void onChanged(@Nullable ObservableEventWrapper observableEventWrapper) {
                        if (observableEventWrapper != null) {
                            DisplayAddressNavigation displayAddressNavigation =
                                    (DisplayAddressNavigation) observableEventWrapper.getContentIfNotHandled();
                            if (displayAddressNavigation != null) {
                                Navigator.launchEditAddress(AddressActivity.this,
                                        displayAddressNavigation.isCheckout(),
                                        displayAddressNavigation.getAddressName());
                            }
                        }
                    }
                });
        // Starts the load only after every observer is attached.
        addressListViewModel.getAddresses();
        if (addressListViewModel.isCheckout()) {
            // In checkout mode the toolbar shows a back icon.
            getToolbar().showBackIcon();
        }
        doOmnitureTracking();
    }

    private void updateAddressesOnUi(final List<DisplayAddressListAddress> displayAddressListAddresses) {
        // Moves to the UI thread through ThreadUtils before touching views, since setData and the
        // dimmer are view operations.
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                showOrHideDimmerWithProgressBar(false);
                displayAddressListAddressAdapter.setData(displayAddressListAddresses);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears every toolbar icon each time the screen resumes.
        getToolbar().hideAllIcons();
    }


    private void initClickListeners() {
        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new address is requested by passing null instead of an address.
                addressListViewModel.onAddressChosen(null);
            }
        });
        displayAddressListAddressAdapter.setDisplayAddressListClickListener(new DisplayAddressListAddressAdapter.DisplayAddressListAddressAdapterClickListener() {
            @Override
            public void onDisplayAddressClicked(DisplayAddressListAddress address) {
                addressListViewModel.onDisplayAddressClicked(address);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored; the selected address can still
        // be null if the extra is missing.
        if (resultCode == RESULT_OK && data != null) {
            String selectedAddress = data.getStringExtra(CURRENT_SELECTED_ADDRESS);
            addressListViewModel.onReturnFromPickAddressFromCreditCardActivity(selectedAddress);
        }
    }

    private void doOmnitureTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            // The checkout flag is read from the intent again here rather than from the view
            // model. For example, IS_CHECKOUT true gives page type checkoutaddressinfo with a
            // breadcrumb built from checkout and address.
            String pageType = "";
            String pageName = "";
            if (getIntent().getBooleanExtra("IS_CHECKOUT", false)) {
                pageType = "checkoutaddressinfo";
                pageName = TrackingManager.createPageNameBreadCrumb("checkout", "address");
            } else {
                pageType = "myaccount";
                pageName = TrackingManager.createPageNameBreadCrumb("my account", "address book");
            }
            event.setPageType(pageType);
            event.setPageName(pageName);
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);
        } catch (Exception e) {
            // Failures are only logged, so tracking never stops the screen from opening.
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}
