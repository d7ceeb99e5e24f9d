/*
 * Holds shipping and tracking data for one package of an order as a persistent model. Its item
 * list loads lazily: getPackageItems queries PackageItem rows on the first call and caches them
 * until setPackageItems replaces the list.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;

import java.util.List;

public class Package extends DalbenexPersistentModel {
    private long orderId;
    private String shippingMethodDescription;
    private String trackingKey;
    private String trackingUrl;
    private long packageId;

    @Ignore
    private List<PackageItem> packageItems;

    public Package ( ) {

    }

    public String getTrackingUrl () {
        return trackingUrl;
    }

    public void setTrackingUrl ( String trackingUrl ) {
        this.trackingUrl = trackingUrl;
    }

    public String getTrackingKey () {
        return trackingKey;
    }

    public void setTrackingKey ( String trackingKey ) {
        this.trackingKey = trackingKey;
    }

    public String getShippingMethodDescription () {
        return shippingMethodDescription;
    }

    public void setShippingMethodDescription ( String shippingMethodDescription ) {
        this.shippingMethodDescription = shippingMethodDescription;
    }

    public long getPackageId () {
        return packageId;
    }

    public void setPackageId ( long packageId ) {
        this.packageId = packageId;
    }

    /**
     * The query matches package_id against the inherited row id from getId(), not against the
     * packageId field. Once a list is cached it is returned without a new query. Setting null
     * through setPackageItems makes the next call query again.
     */
    public List<PackageItem> getPackageItems () {
        if ( packageItems == null ) {
            packageItems = find( PackageItem.class, "package_id = ?", Long.toString( getId() ) );
        }
        return packageItems;
    }

    public void setPackageItems ( List<PackageItem> packageItems ) {
        this.packageItems = packageItems;
    }

    public long getOrderId () {
        return orderId;
    }

    public void setOrderId ( long orderId ) {
        this.orderId = orderId;
    }
}
