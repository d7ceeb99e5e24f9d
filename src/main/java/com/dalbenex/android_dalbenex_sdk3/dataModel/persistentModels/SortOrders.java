package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The sort orders offered on product lists, stored as a single row (id 1). The raw body of the
 * sort orders endpoint, a JSON array of sort strings such as ["Top Sellers","Newest"], is kept
 * as it came; entry 0 is the default order.
 */
public class SortOrders extends DalbenexPersistentModel {
    private String sortOrders;

    public SortOrders() {
    }

    public void setSortOrders(String sortOrders) {
        this.sortOrders = sortOrders;
    }

    /**
     * Parsed on each call. Null when nothing has been stored yet.
     */
    public List<String> getSortOrders() {
        return new Gson().fromJson(sortOrders, new TypeToken<List<String>>() {
        }.getType());
    }
}
