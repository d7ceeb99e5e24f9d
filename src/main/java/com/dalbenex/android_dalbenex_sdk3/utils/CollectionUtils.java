/*
 * Static predicates on adapter positions and lists; the position checks and the null check log a
 * verbose message whenever they return true.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.support.v7.widget.RecyclerView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;

import java.util.List;

public class CollectionUtils {
    private static final String TAG = "CollectionUtils";

    static public <T> boolean isInvalidRecyclerViewPosition(int pos) {
        // RecyclerView.NO_POSITION is what the recycler reports for a holder whose item is no
        // longer in the adapter.
        if (pos == RecyclerView.NO_POSITION) {
            FanLog.v(TAG, "The position is invalid - the item in this position has been removed from the adapter");
            return true;
        }

        return false;
    }

    /**
     * Valid positions run from 0 to size - 1: with size 3, position 2 is in range while 3 and -1
     * are not, and with size 0 every position is out of range.
     */
    static public <T> boolean isPositionOutOfRange(int pos, int size) {
        if (pos < 0) {
            FanLog.v(TAG, "The position is negative - the position must be non-negative and smaller than the size of the dataset");
            return true;
        } else if (pos >= size) {
            FanLog.v(TAG, "The position is out of range - the position must be non-negative and smaller than the size of the dataset");
            return true;
        }
        return false;
    }

    static public <T> boolean isNullCollection( List<T> collection) {
        if (collection == null) {
            FanLog.v(TAG, "The collection is null");
            return true;
        }
        return false;
    }

    /**
     * Null counts as empty here; notEmptyCollection below is its exact negation, and neither logs.
     */
    static public <T> boolean isEmptyCollection( List<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        return false;
    }

    static public <T> boolean notEmptyCollection( List<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            return true;
        }
        return false;
    }

}
