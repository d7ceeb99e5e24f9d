/*
 * Lists the user's saved orders and opens an order's detail screen when one is tapped. onCreate
 * wires the list, its adapter and the empty-state button, which goes home. It then asks the order
 * data manager for the history with the progress dimmer shown. Cached initial data, when
 * non-empty, is shown first. The background result then replaces it through setSavedOrders on the
 * UI thread. setSavedOrders decides from the adapter's item count whether the list or the "no
 * orders" message is visible.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.OrderHistoryItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.OrderFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends BaseDalbenexActivity {

    private static final String TAG = "OrderHistoryActivity";

    /**
     * Set in onCreate to the shared manager instance, only if not already assigned.
     */
    private OrderFusedDataManager orderFusedDataManager;

    private OrderHistoryItemAdapter orderHistoryItemAdapter;

    /**
     * Views
     */
    private RecyclerView savedOrdersList;
    private DalbenexButton noOrderHistoryButton;
    private DalbenexStyledTextView noOrderHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbar().setTitle(getResources().getString(R.string.dalbenex_order_history_activity));
        getToolbar().hideAllIcons();
        addActivityLayout(R.layout.dalbenex_layout_order_history_activity);

        if (orderFusedDataManager == null) {
            orderFusedDataManager = OrderFusedDataManager.getInstance();
        }

        savedOrdersList = (RecyclerView) findViewById(R.id.orders);
        noOrderHistoryButton = (DalbenexButton) findViewById(R.id.no_order_history_button);
        noOrderHistory = (DalbenexStyledTextView) findViewById(R.id.no_order_history);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        savedOrdersList.setLayoutManager(layoutManager);
        // Starts empty; each setSavedOrders call clears it and adds the new list.
        orderHistoryItemAdapter = new OrderHistoryItemAdapter(new ArrayList<SavedOrder>());
        savedOrdersList.setAdapter(orderHistoryItemAdapter);
        // A tap passes the tapped order's id to the detail screen launcher.
        orderHistoryItemAdapter.setOrderHistoryItemClickListener(new OrderHistoryItemAdapter.OrderHistoryItemClickListener() {
            @Override
            public void onOrderHistoryItemClicked(SavedOrder order) {
                // handle order item click
                Navigator.launchOrderDetail(OrderHistoryActivity.this, order.getOrderId());
            }
        });

        noOrderHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // take the user back to homepage
                Navigator.launchHome(OrderHistoryActivity.this);
            }
        });


        // get the correct data
        showOrHideDimmerWithProgressBar(true);
        // Two callbacks can deliver data: onInitialData for what is already available and
        // onBackgroundTasksComplete for the refreshed result, which always wins because it is
        // applied last.
        orderFusedDataManager.getOrderHistoryList(new DataManagerCallback<List<SavedOrder>>() {

            @Override
            public void onInitialData(List<SavedOrder> data) {
                super.onInitialData(data);
                // An empty initial list is ignored, keeping the spinner up and avoiding a brief
                // "no orders" message before the real result arrives.
                if (data.size() > 0) {
                    setSavedOrders(data);
                    showOrHideDimmerWithProgressBar(false);
                }
            }

            @Override
            public void onBackgroundTasksComplete(final List<SavedOrder> data) {
                // Must do this on UI thread
                ThreadUtils.runOnUiThread(OrderHistoryActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Replaces whatever the initial data showed, including with an empty list,
                        // which then switches to the empty-state views.
                        setSavedOrders(data);
                    }
                });
            }

            @Override
            public void onError(String error, RetryOnErrorCallback retryOnErrorCallback) {
                // Errors only show a snackbar; the dimmer and list state are not changed here.
                showErrorSnackbarOnUIThread(error, retryOnErrorCallback);
            }
        });

        doActivityVisitTracking();
    }

    /**
     * Visibility follows the adapter's count after the replace, e.g. an empty list gives 0, hiding
     * the list and showing the no-history text and button.
     */
    private void setSavedOrders(List<SavedOrder> savedOrder) {
        orderHistoryItemAdapter.clearAndAddAll(savedOrder);
        toggleOrderHistoryList(orderHistoryItemAdapter.getItemCount() > 0);
    }

    /**
     * hides or shows the "order history" elements or the messaging that indicates no orders in the users history
     */
    private void toggleOrderHistoryList(boolean expandOrderHistoryElements) {

        ViewUtils.showOrHideViews(expandOrderHistoryElements, savedOrdersList);
        // The two states are mutually exclusive: the empty-state button and text are shown exactly
        // when the list is hidden.
        ViewUtils.showOrHideViews(!expandOrderHistoryElements, noOrderHistoryButton, noOrderHistory);
        // Hiding the dimmer here also covers the background result path, which does not hide it
        // itself.
        showOrHideDimmerWithProgressBar(false);
    }

    /**
     * Sends a page-visit analytics event; any exception while building or sending it is logged and
     * swallowed.
     */
    private void doActivityVisitTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("Order History"));
            event.setPageType("myaccount");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);

        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}
