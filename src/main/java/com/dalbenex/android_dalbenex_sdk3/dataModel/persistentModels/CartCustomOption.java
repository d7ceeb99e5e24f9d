/*
 * Holds one custom option value on a cart line. It is linked to its CartItem by cartItemId, which
 * holds that item's row id, and the CartItem object is loaded on first use and cached in an
 * unstored field.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;

import java.util.List;

public class CartCustomOption extends DalbenexPersistentModel {
    private long key;
    private String value;
    private long cartItemId;

    @Ignore private CartItem cartItem;


    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getCartItemId() {
        return cartItemId;
    }

    public void setCartItemId(long cartItemId) {
        this.cartItemId = cartItemId;
    }

    public CartItem getCartItem() {
        if(cartItem == null){
            // Looks up the cart item by row id with a limit of one. The row must exist, because
            // get(0) on an empty result throws IndexOutOfBoundsException.
            List<CartItem> results = find(CartItem.class, "id = ?", new String[]{Long.toString(this.cartItemId)}, null, null, "1");
            cartItem = results.get(0);
        }
        return cartItem;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
        // The cart item must already be saved. getId() returns a Long, and a null id throws
        // NullPointerException when it is unboxed into cartItemId.
        this.cartItemId = cartItem.getId();
    }
}
