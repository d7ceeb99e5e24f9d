package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

import java.util.Calendar;
import java.util.List;

public class ViewedProduct extends DalbenexPersistentModel {
    /**
     * Allows only one row per product id.
     */
    @Unique private long productId;
    private long timeStamp;
    @Ignore private Product product;

    public ViewedProduct() {
    }

    public ViewedProduct(long productId) {
        this.productId = productId;
        // Only this constructor stamps the view time. The no-arg constructor leaves it at 0.
        timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    public long getProductId(){
        return productId;
    }

    public void setProductId(long productId){
        this.productId = productId;
    }

    public Product getProduct() {
        if (product == null) {
            // Null when no Product row has this id (a product the server never gave). A found
            // product is cached for later calls.
            List<Product> products = find(Product.class, "product_id = ?", Long.toString(productId));
            product = products.isEmpty() ? null : products.get(0);
        }
        return product;
    }
}
