/*
 * A stored cart line: the item, its quantity, its state and its position in the cart, plus an
 * optional order id. The Item and the custom options are read from the database on first use and
 * cached in @Ignore fields, which are not stored. productId counts as unknown while it is zero and
 * is then filled from the Item. setItemId resets both the cached Item and productId, so both are
 * looked up again for the new id.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.dalbenex.orm.annotation.Ignore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CartItem extends DalbenexPersistentModel {
    public static final int NO_ID = -1;
    private Long orderId;
    private long productId;
    private long itemId;
    private int quantity;
    private String customOptionUrl;
    private int state;
    private int cartOrder;

    @Ignore private Item item;
    @Ignore private List<CartCustomOption> customOptions;

    /**
     * AtomicBoolean uses identity equality. Because of that, the reflective equals in
     * DalbenexPersistentModel never treats two CartItem instances as equal.
     */
    @Ignore private AtomicBoolean isApiCallInFlight = new AtomicBoolean(false);

    public long getOrderId() {
        // A line that has never been placed in an order has a null orderId, so this returns NO_ID,
        // which is -1.
        return orderId == null ? NO_ID : orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
        item = null; // Next time getItem() is called, we will need to find the object again
        productId = 0;
    }

    public void setItem(Item item) {
        itemId = item.getItemId();
        this.item = item;
        productId = item.getProductId();
    }

    public void setCustomOptionUrl(String customOptionUrl) {
        this.customOptionUrl = customOptionUrl;
    }

    public String getCustomOptionUrl(){
        return this.customOptionUrl;
    }


    /**
     * Allowed values for state are IN_CART 1, BENCHED 2 and CACHED 3. With source retention, the
     * check runs only in lint and leaves nothing at run time. A new row's state is 0, which
     * matches none of these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CartState.IN_CART,
            CartState.BENCHED,
            CartState.CACHED
    })

    public @interface CartState {

        int CACHED = 3;

        int BENCHED = 2;

        int IN_CART = 1;
    }

    public int getState() {
        return state;
    }


    public void setState(int state) {
        this.state = state;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getProductId() {
        // Zero means the product id is not yet known, so it is taken from the Item. If no Item row
        // matches itemId, the value stays 0 and the lookup runs again on the next call.
        if(productId == 0){
            Item item = getItem();
            if(item != null) {
                productId = item.getProductId();
            }
        }
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getCartOrder() {
        return cartOrder;
    }

    public void setCartOrder(int cartOrder) {
         this.cartOrder = cartOrder;
    }

    @Nullable
    public synchronized Item getItem() {
        // Runs under the same lock as getCustomOptions on this instance. When no row matches, item
        // stays null, so the next call queries again.
        if (item == null) {
            List<Item> itemList = find(Item.class, "item_id = ?", Long.toString(itemId));
            if (itemList.size() > 0) {
                item = itemList.get(0);
            }
        }
        return item;
    }

    @Nullable
    public synchronized List<CartCustomOption> getCustomOptions() {
        if (customOptions == null) {
            customOptions = findOneToMany(CartCustomOption.class, "cartItemId", this, getId());
        }
        // An empty list is kept in the cache but returned as null. Callers must therefore check
        // for null rather than for size zero, and the empty list is not queried again.
        if(customOptions == null || customOptions.size() == 0) return null;
        return customOptions;
    }

    /**
     * Returns the same AtomicBoolean every time, so a compareAndSet by one caller is seen by every
     * holder of this CartItem.
     */
    public AtomicBoolean getIsApiCallInFlight(){
        return isApiCallInFlight;
    }

    public void setCustomOptions(List<CartCustomOption> customOptions) {
        this.customOptions = customOptions;
    }
}
