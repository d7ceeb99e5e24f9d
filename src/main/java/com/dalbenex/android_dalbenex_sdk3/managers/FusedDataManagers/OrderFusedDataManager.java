/*
 * Keeps the signed-in user's saved orders in local storage in step with the order API. It returns
 * stored orders at once, refreshes the order history remotely, and rebuilds a single order's
 * packages from its details response. It also converts checkout confirmations and deletes a user's
 * orders along with their addresses, packages and package items. Packages are stored with their
 * order's row id and package items with their package's row id, so a package must be inserted
 * before its items to have that id. The shared instance is dropped by finish and rebuilt on the
 * next getInstance call.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.OrderAddress;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.PackageItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutConfirmation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrder;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPackage;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OrderFusedDataManager extends FusedDataManager {

    private final static String TAG = "OrderFusedDataManager";

    /**
     * Set by getInstance and cleared by finish; both are synchronized on the class.
     */
    private static OrderFusedDataManager instance;

    public static synchronized OrderFusedDataManager getInstance() {
        if (instance == null) {
            instance = new OrderFusedDataManager();
        }

        return instance;
    }

    /**
     * No signed-in user gives a new empty list; otherwise stored orders are selected by the user's
     * id.
     */
    public List<SavedOrder> getSavedOrdersForSignedInUser() {
        Long userID = getSignedInUserId();
        if (userID == null) {
            return new ArrayList<>();
        } else {
            String userIDString = Long.toString(userID);
            return data.findObjectsWhere(SavedOrder.class,
                    "user_id = ?", new String[]{userIDString}, -1);
        }
    }

    /**
     * The stored list is delivered first through onInitialData, and callback is used without a
     * null check. When signed in, fetched orders are converted, sorted, saved, and then re-read
     * from storage, so the final callback sees the stored rows, not the converted list. When not
     * signed in, only the initial data is delivered.
     */
    public void getOrderHistoryList(final DataManagerCallbackInterface<List<SavedOrder>> callback) {
        callback.onInitialData(getSavedOrdersForSignedInUser());


        if (UserFusedDataManager.getInstance().isUserSignedIn()) {
            api.getOrderHistory().enqueue(new DalbenexApiCallback<List<MapiOrder>>() {
                @Override
                public void onResponse(Call<List<MapiOrder>> call, Response<List<MapiOrder>> response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        List<MapiOrder> mapiOrders = response.body();
                        List<SavedOrder> orderHistoryItems = modelConverter.convertOrdersFromMapi(mapiOrders, data);
                        orderHistoryItems = sortSavedOrders(orderHistoryItems);
                        data.updateObjects(orderHistoryItems);
                        callback.onBackgroundTasksComplete(getSavedOrdersForSignedInUser());
                    }
                }
            });
        }
    }

    /**
     * Sorts the list in place and returns the same list. Example: for dates A before B, compareTo
     * gives -1, and negating it places B ahead of A. An unparseable date ends the sort with an
     * IllegalArgumentException.
     */
    private List<SavedOrder> sortSavedOrders(List<SavedOrder> orderHistoryItems) {
        // Sort items so newest items are first
        Collections.sort(orderHistoryItems, new Comparator<SavedOrder>() {
            // Each sort gets its own DateFormat, since DateFormat instances hold parse state and
            // are not thread-safe.
            private DateFormat dateFormat = StringUtils.getOrderHistoryDateFormat();

            @Override
            public int compare(SavedOrder lhs, SavedOrder rhs) {
                try {
                    Date dateLeft = dateFormat.parse(lhs.getOrderDate());
                    Date dateRight = dateFormat.parse(rhs.getOrderDate());

                    return dateLeft.compareTo(dateRight) * -1; // Multiply by -1 for reverse order

                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });

        return orderHistoryItems;
    }

    /**
     * Returns null when no one is signed in, letting callers choose between an empty result and
     * skipping the user id.
     */
    @Nullable
    private Long getSignedInUserId() {
        if (UserFusedDataManager.getInstance().getSignedInUser() == null) {
            return null;
        } else {
            return UserFusedDataManager.getInstance().getSignedInUser().getId();
        }
    }

    /**
     * Each order's billing and shipping addresses and its packages are removed first, while the
     * order objects are still at hand. The orders themselves are then removed in one batch.
     */
    protected void removeOrdersForUser(Long userID) {
        String userIDString = Long.toString(userID);
        List<SavedOrder> orders = data.findObjectsWhere(SavedOrder.class, "user_id = ?", new String[]{userIDString}, -1);
        for (SavedOrder order : orders) {
            OrderAddress billingAddress = order.getBillingOrderAddress();
            if (billingAddress != null) {
                data.removeObject(billingAddress);
            }

            OrderAddress shippingAddress = order.getShippingOrderAddress();
            if (shippingAddress != null) {
                data.removeObject(shippingAddress);
            }

            removePackagesForOrder(order.getId());
        }
        data.removeObjects(orders);
    }

    /**
     * Runs on an executor so the local lookup by server order id stays off the calling thread. A
     * missing body, order or package list, or no stored order, reports the generic error.
     * Otherwise the old packages are replaced and the converted order is saved before the
     * callback. Every error passes a null retry callback.
     */
    public void getOrder(final String orderId, final DataManagerCallbackInterface<SavedOrder> callback) {
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                final SavedOrder savedOrder = data.findObjectWhere(SavedOrder.class, "order_id = ?", orderId);

                api.getOrderDetails(orderId).enqueue(new DalbenexApiCallback<MapiCheckoutConfirmation>() {
                    @Override
                    public void onResponse(Call<MapiCheckoutConfirmation> call, Response<MapiCheckoutConfirmation> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            MapiCheckoutConfirmation mapiCheckoutConfirmation = response.body();

                            if (mapiCheckoutConfirmation == null ||
                                    mapiCheckoutConfirmation.getOrder() == null ||
                                    mapiCheckoutConfirmation.getPackages() == null ||
                                    savedOrder == null) {
                                if (callback != null) {
                                    String errorDescription = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_there_was_a_problem);
                                    callback.onError(errorDescription, null);
                                }
                                return;
                            }

                            // delete old packages, if any
                            removePackagesForOrder(savedOrder.getId());

                            // Passing true inserts each package and its items, so they get row ids
                            // under the stored order's id.
                            List<Package> packageItems = updatePackagesForOrder(savedOrder.getId(),
                                    mapiCheckoutConfirmation.getPackages(), true);

                            SavedOrder updatedOrder = modelConverter.convertOrder(mapiCheckoutConfirmation.getOrder(), data);
                            updatedOrder.setPackages(packageItems);
                            // Update Order
                            data.updateObject(updatedOrder);

                            if (callback != null) {
                                callback.onBackgroundTasksComplete(updatedOrder);
                            }

                        } else { //  uh oh, response wasn't successful.
                            if (callback != null) {
                                MapiServerError error = decodeMapiErrorFromResponse(response);
                                // Prefers the description decoded from the error body and falls
                                // back to the generic message when nothing can be decoded.
                                String errorDescription = (error != null) ? error.getErrorDescription() : DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_there_was_a_problem);
                                callback.onError(errorDescription, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous lookup by internal row id, unlike the asynchronous overload keyed by server
     * order id.
     */
    public SavedOrder getOrder(long internalOrderId) {
        return data.getObjectOfType(SavedOrder.class, internalOrderId);
    }

    /**
     * When writeToDb is false, nothing is stored and items get package id -1. Example: two
     * packages with writeToDb false come back as in-memory objects only. Either way, each item
     * copies its package's tracking key.
     */
    private List<Package> updatePackagesForOrder(long orderId, List<MapiPackage> mapiPackages, boolean writeToDb) {
        List<Package> updatedPackages = new ArrayList<>();
        for (MapiPackage mapiPackage : mapiPackages) {
            Package newPackage = modelConverter.convertPackage(mapiPackage, orderId);
            updatedPackages.add(newPackage);
            if (writeToDb) {
                // Save package to db, so it has a proper ID when saving package items
                data.addObject(newPackage);
            }

            List<PackageItem> packageItems = modelConverter.convertPackageItems(mapiPackage.getPackageItems(), writeToDb ? newPackage.getId() : -1L, data);

            for (PackageItem packageItem : packageItems) {
                packageItem.setTrackingKey(newPackage.getTrackingKey());
            }
            newPackage.setPackageItems(packageItems);
            if (writeToDb) {
                data.addObjects(packageItems);
            }
        }

        return updatedPackages;
    }

    /**
     * Converted addresses are wrapped in OrderAddress only when the response carries an order.
     * With writeToDb, the signed-in user's id, if any, is set and the order is inserted, so its
     * row id becomes the package order id; without it, packages use -1.
     */
    protected SavedOrder getOrderDetailsFromCheckoutConfirmation(MapiCheckoutConfirmation mapiCheckoutConfirmation, boolean writeToDb) {
        SavedOrder savedOrder = modelConverter.convertOrder(mapiCheckoutConfirmation.getOrder(), data);
        if (savedOrder != null && mapiCheckoutConfirmation.getOrder() != null) {
            savedOrder.setBillingOrderAddress(new OrderAddress(modelConverter.convertAddress(mapiCheckoutConfirmation.getOrder().getBillingAddress(), data)));
            savedOrder.setShippingOrderAddress(new OrderAddress(modelConverter.convertAddress(mapiCheckoutConfirmation.getOrder().getShippingAddress(), data)));
        }

        Long orderId = null;
        if (writeToDb) {
            Long userId = getSignedInUserId();
            if (userId != null) {
                savedOrder.setUserId(userId);
            }
            data.addObject(savedOrder);
            orderId = savedOrder.getId();
        }

        List<Package> packages = updatePackagesForOrder(orderId != null ? orderId : -1L, mapiCheckoutConfirmation.getPackages(), writeToDb);
        savedOrder.setPackages(packages);

        return savedOrder;
    }

    /**
     * Items are deleted by package id before the packages themselves, because the item query needs
     * each package's row id.
     */
    private void removePackagesForOrder(long orderId) {
        List<Package> packages = data.findObjectsWhere(Package.class,
                "order_id = ?", new String[]{Long.toString(orderId)}, -1);

        for (Package packageData : packages) {
            data.removeObjects(PackageItem.class, "package_id = ?", Long.toString(packageData.getId()));
        }
        data.removeObjects(packages);
    }

    /**
     * Frees instance
     */
    public static synchronized void finish() {
        instance = null;
    }

}
