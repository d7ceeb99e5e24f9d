package com.dalbenex.android_dalbenex_sdk3.managers;

import android.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;

import java.util.List;

/**
 * A holder for the result of comparing local and remote carts. Every list is null until its setter
 * runs, so readers must check for null.
 */
public class CartUpdates {

    /**
     * List of items that exist on remote cart but not local cart. Should be added to local cart.
     */
    private List<MapiOrderItem> onRemoteNotOnLocal;

    /**
     * List of items exist on local cart but not remote cart and should be added to remote.
     */
    private List<CartItem> notOnRemoteToBeAdded;

    /**
     * For a variant item, UpdateSKU API call will change the variant SKU for that item based on UPC.
     * When it updates local item, if quantity changes, return pair of CartItem and newQuantity pair, should bubble up the newly assigned quantity to remote,
     * otherwise, if no quantity change, the item is a no-op
     */
    private List<Pair<MapiOrderItem, Integer>> toUpdateQuantity;

    /**
     * For a base item, UpdateSKU will just add an item. As such we add a new cartItem to the local cart DB.
     */
    private List<Pair<MapiOrderItem, CartItem>> toUpdateItem;

    /**
     * Our locally cached cart item represents everything user wants on the cart, and remote API returns a fully sanitized collection of items on the cart (not adding unncessary items
     * if already in cart, etc.) As such, unless other data of cart items changes (price, etc) this is a no-op.
     */
    private List<CartItem> noOp;

    /**
     * The getters return the stored list itself, so changes made by a caller show up in this
     * object.
     */
    public List<MapiOrderItem> getOnRemoteNotOnLocal() {
        return onRemoteNotOnLocal;
    }

    public void setOnRemoteNotOnLocal(List<MapiOrderItem> onRemoteNotOnLocal) {
        this.onRemoteNotOnLocal = onRemoteNotOnLocal;
    }

    public List<CartItem> getNotOnRemoteToBeAdded() {
        return notOnRemoteToBeAdded;
    }

    public void setNotOnRemoteToBeAdded(List<CartItem> notOnRemoteToBeAdded) {
        this.notOnRemoteToBeAdded = notOnRemoteToBeAdded;
    }

    /**
     * In each pair, first is the remote order item and second is the new quantity to send to
     * remote.
     */
    public List<Pair<MapiOrderItem, Integer>> getToUpdateQuantity() {
        return toUpdateQuantity;
    }

    public void setToUpdateQuantity(List<Pair<MapiOrderItem, Integer>> toUpdateQuantity) {
        this.toUpdateQuantity = toUpdateQuantity;
    }

    public List<CartItem> getNoOp() {
        return noOp;
    }

    public void setNoOp(List<CartItem> noOp) {
        this.noOp = noOp;
    }

    /**
     * In each pair, first is the remote order item and second is the local cart item it maps to.
     */
    public List<Pair<MapiOrderItem, CartItem>> getToUpdateItem() {
        return toUpdateItem;
    }

    public void setToUpdateItem(List<Pair<MapiOrderItem, CartItem>> toUpdateItem) {
        this.toUpdateItem = toUpdateItem;
    }
}
