/*
 * Shows one saved order, whose id arrives in the launching intent's "id" extra. onCreate binds the
 * views and installs an empty item adapter. It then shows the progress dimmer and asks the order
 * data manager for the order. When the callback delivers, the UI-thread runnable stores the order
 * in orderToDisplay, flattens every package's items into the adapter and calls
 * initOrderDetailFields. That method fills the header, cost rows, addresses and account-balance
 * row and hides the rows that do not apply. A load error is logged to the crash reporter and shown
 * as a snackbar that carries the retry callback.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.OrderItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.OrderAddress;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.OrderFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.OrderDetailCostFieldView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.OrderInfoLabelTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseDalbenexActivity {

    private static final String TAG = "OrderDetailActivity";

    /**
     * Assigned in onCreate from the shared OrderFusedDataManager instance, only if not already
     * set.
     */
    private OrderFusedDataManager orderFusedDataManager;

    /**
     * Written only inside the UI-thread runnable of the load callback and read by the init
     * methods, so all access stays on the main thread; stays null until the order arrives.
     */
    private SavedOrder orderToDisplay;
    /**
     * Created with an empty list in onCreate and filled once with the items flattened from all
     * packages of the loaded order.
     */
    private OrderItemAdapter orderItemAdapter;
    private CurrencyUtils currencyUtils;

    /**
     * views
     */
    private OrderInfoLabelTextView orderNumber;
    private OrderInfoLabelTextView orderDate;
    private OrderInfoLabelTextView orderStatus;
    private DalbenexStyledTextView billingAddressDetails;
    private DalbenexStyledTextView deliveryAddressDetails;

    private DalbenexStyledTextView earnedFanCash;

    private OrderDetailCostFieldView merchandiseTotalAmount;
    private OrderDetailCostFieldView totalShippingAmount;
    private OrderDetailCostFieldView salesTaxAmount;
    private OrderDetailCostFieldView amountDueValue;
    private OrderDetailCostFieldView subTotalAmount;
    private OrderDetailCostFieldView fanCashAmount;
    private OrderDetailCostFieldView coupon;
    private OrderDetailCostFieldView totalOrderValueAmount;
    private OrderDetailCostFieldView lessAccountBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbar().setTitle(getResources().getString(R.string.dalbenex_order_detail_activity));
        addActivityLayout(R.layout.dalbenex_layout_order_detail_activity);

        if (orderFusedDataManager == null) {
            orderFusedDataManager = OrderFusedDataManager.getInstance();
        }

        currencyUtils = new CurrencyUtils();
        // getStringExtra returns null when the extra is absent; the value is passed unchanged to
        // getOrder.
        final String orderId = getIntent().getStringExtra("id");

        orderNumber = (OrderInfoLabelTextView) findViewById(R.id.order_number);
        orderDate = (OrderInfoLabelTextView) findViewById(R.id.order_date);
        orderStatus = (OrderInfoLabelTextView) findViewById(R.id.order_status);
        billingAddressDetails = (DalbenexStyledTextView) findViewById(R.id.billing_address_details);
        deliveryAddressDetails = (DalbenexStyledTextView) findViewById(R.id.delivery_address_details);

        // entire subtotal area
        merchandiseTotalAmount = (OrderDetailCostFieldView) findViewById(R.id.order_detail_merchandise_total_amount);
        totalShippingAmount = (OrderDetailCostFieldView) findViewById(R.id.order_detail_total_shipping_amount);
        salesTaxAmount = (OrderDetailCostFieldView) findViewById(R.id.sales_tax_amount);
        totalOrderValueAmount = (OrderDetailCostFieldView) findViewById(R.id.total_order_value_amount);
        amountDueValue = (OrderDetailCostFieldView) findViewById(R.id.amount_due_value);
        subTotalAmount = (OrderDetailCostFieldView) findViewById(R.id.sub_total_amount);
        fanCashAmount = (OrderDetailCostFieldView) findViewById(R.id.fancash_amount);
        lessAccountBalance = (OrderDetailCostFieldView) findViewById(R.id.less_account_balance);
        earnedFanCash = (DalbenexStyledTextView) findViewById(R.id.earned_fan_cash);
        coupon = (OrderDetailCostFieldView) findViewById(R.id.coupon);

        RecyclerView packageRecyclerView = (RecyclerView) findViewById(R.id.order_detail_package_recyclerview);
        // The adapter is attached before any data exists so the list renders empty until the
        // callback replaces its dataset.
        orderItemAdapter = new OrderItemAdapter(new ArrayList<>(), true);
        packageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        packageRecyclerView.setAdapter(orderItemAdapter);
        // Stops the item list from handling its own nested scrolling.
        packageRecyclerView.setNestedScrollingEnabled(false);

        // The dimmer stays up until the success runnable hides it after the fields are filled.
        showOrHideDimmerWithProgressBar(true);

        orderFusedDataManager.getOrder(orderId, new DataManagerCallback<SavedOrder>() {
            @Override
            public void onBackgroundTasksComplete(final SavedOrder data) {
                // Must do this on UI thread
                ThreadUtils.runOnUiThread(OrderDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        orderToDisplay = data;
                        // Items from all packages are merged into one list, e.g. packages holding
                        // 2 and 3 items give the adapter 5 rows. Null packages and packages with
                        // an empty item collection are skipped, but getPackages itself must not
                        // return null.
                        List packageItems = new ArrayList<>();
                        if (data != null) {
                            for (Package p : data.getPackages()) {
                                if (p != null && !CollectionUtils.isEmptyCollection(p.getPackageItems())) {
                                    packageItems.addAll(p.getPackageItems());
                                }
                            }
                        }
                        // Called even when data is null, which leaves the adapter with an empty
                        // list.
                        orderItemAdapter.setDataset(packageItems);
                        initOrderDetailFields();
                        showOrHideDimmerWithProgressBar(false);
                    }
                });
            }

            @Override
            public void onError(String error, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                // Only a fixed message goes to the crash reporter; the server error text is shown
                // to the user through the snackbar together with the retry callback.
                FabricWrapper.logAppError(new FabricAppErrorEvent("Error getting order detail"));
                showErrorSnackbarOnUIThread(error, retryOnErrorCallback);
            }
        });

        // Runs right after the asynchronous load is started and does not wait for its result.
        doActivityVisitTracking();
    }

    /**
     * adds the formatted data to each field
     */
    private void initOrderDetailFields() {
        // When no order was returned, every field keeps its layout default and only the dimmer is
        // removed by the caller.
        if (orderToDisplay != null) {
            orderNumber.setValue(orderToDisplay.getOrderId());
            orderDate.setValue(orderToDisplay.getOrderDate());
            orderStatus.setValue(orderToDisplay.getOrderStatus());
            CurrencyUtils currencyUtils = new CurrencyUtils();
            merchandiseTotalAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderSubTotal()));
            subTotalAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderSubtotalAfterDiscounts()));
            totalShippingAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderShippingTotal()));
            totalOrderValueAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getTotalOrderValue()));
            fanCashAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderTotalPaidByFanCash()));

            // Amount due is the order total, rendered bold to set it apart from the other cost
            // rows.
            amountDueValue.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderTotal()));
            amountDueValue.setBold();

            // compareTo ignores scale, so 0.00 counts as zero and the earned row stays in its
            // layout default state. This getter, the coupon, tax and account-balance getters must
            // return non-null BigDecimals.
            if (orderToDisplay.getOrderFanCashEarned().compareTo(BigDecimal.ZERO) > 0) {
                earnedFanCash.setVisibility(View.VISIBLE);
                // The formatted amount fills the string resource's placeholder and the result is
                // parsed as HTML, so the resource may carry markup such as bold tags.
                earnedFanCash.setText(Html.fromHtml(getString(R.string.dalbenex_earned_fan_cash_order_details,
                        currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderFanCashEarned()))));
            }

            // A positive coupon amount shows the row; zero or negative hides it with GONE, so it
            // takes no space.
            if (orderToDisplay.getCouponAmount().compareTo(BigDecimal.ZERO) > 0) {
                coupon.setVisibility(View.VISIBLE);
                coupon.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getCouponAmount()));
            } else {
                coupon.setVisibility(View.GONE);
            }

            if (orderToDisplay.getOrderTaxTotal().compareTo(BigDecimal.ZERO) > 0) {
                // A non-empty tax message from the order replaces the generic sales-tax label, for
                // example a region-specific tax name.
                if (!StringUtils.isEmpty(orderToDisplay.getTaxMessage())) {
                    salesTaxAmount.setLabel(orderToDisplay.getTaxMessage());
                } else {
                    salesTaxAmount.setLabel(getString(R.string.dalbenex_sales_tax));
                }
                salesTaxAmount.setValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(orderToDisplay.getOrderTaxTotal()));
                salesTaxAmount.setVisibility(View.VISIBLE);
            } else {
                salesTaxAmount.setVisibility(View.GONE);
            }

            // Both helpers read orderToDisplay directly and depend on the null check above having
            // passed.
            setBillingAndDeliveryAddress();

            setGiftCardBalance();
        }
    }

    /**
     * Each address is rendered as the name line built from the name format resource followed by
     * getFullAddress. A null address leaves its text view unchanged, so billing and delivery are
     * handled independently.
     */
    private void setBillingAndDeliveryAddress() {
        OrderAddress billingOrderAddress = orderToDisplay.getBillingOrderAddress();
        OrderAddress shippingOrderAddress = orderToDisplay.getShippingOrderAddress();

        if (billingOrderAddress != null) {
            // The resource formats first and last name; any separator between the name and the
            // address must come from that resource, since append adds nothing.
            StringBuilder stringBuilder = new StringBuilder(getString(R.string.dalbenex_address_name, billingOrderAddress.getFirstName(), billingOrderAddress.getLastName()));

            stringBuilder.append(billingOrderAddress.getFullAddress());

            billingAddressDetails.setText(stringBuilder.toString());
        }

        if (shippingOrderAddress != null) {
            StringBuilder stringBuilder = new StringBuilder(getString(R.string.dalbenex_address_name, shippingOrderAddress.getFirstName(), shippingOrderAddress.getLastName()));

            stringBuilder.append(shippingOrderAddress.getFullAddress());

            deliveryAddressDetails.setText(stringBuilder.toString());
        }

    }

    /**
     * sets the value of the gift card balance label. sets the text and makes it visible only if the value is
     * greater than 0
     */
    private void setGiftCardBalance() {

        BigDecimal lessDecimal = orderToDisplay.getOrderTotalPaidByAccountBalance();

        // A zero or negative balance leaves the row in its layout default state.
        if (orderToDisplay.getOrderTotalPaidByAccountBalance().compareTo(BigDecimal.ZERO) > 0) {
            // The formatted amount is placed into a dedicated resource string rather than shown as
            // a bare number.
            lessAccountBalance.setValue(getString(R.string.dalbenex_less_account_balance_value, new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(lessDecimal)));
            // The text color comes from the site settings' sale color, not from the layout.
            lessAccountBalance.setColor(SiteSettingsFusedDataManager.getInstance().getSaleTextColor());
            lessAccountBalance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar icons are hidden on every resume, not just on first creation.
        getToolbar().hideAllIcons();
    }

    /**
     * Sends a page-visit analytics event for the order status page.
     */
    private void doActivityVisitTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb("Order Status"));
            event.setPageType("myaccount");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);

        } catch (Exception e) {
            // Analytics failures are logged at verbose level and swallowed so they cannot
            // interrupt onCreate.
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}
