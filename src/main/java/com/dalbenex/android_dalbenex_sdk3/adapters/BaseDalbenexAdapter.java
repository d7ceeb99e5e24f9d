package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's list adapters. The list given to the constructor or to setDataset is kept by
 * reference and may be null, which shows no rows. The add and remove methods change that list in
 * place and redraw the rows; clearAndAddAll puts a copy of the given items in its place.
 */
public abstract class BaseDalbenexAdapter<T> extends RecyclerView.Adapter<BaseDalbenexAdapter.BaseViewHolder> {

    protected List<T> dataset;

    public BaseDalbenexAdapter(@Nullable List<T> dataset) {
        this.dataset = dataset;
    }

    @Override
    public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }

    public List<T> getDataset() {
        return dataset;
    }

    public void setDataset(@Nullable List<T> dataset) {
        this.dataset = dataset;
        notifyDataSetChanged();
    }

    /**
     * The items are copied first, so passing the adapter's own list keeps its rows. A null list
     * empties the adapter.
     */
    public void clearAndAddAll(@Nullable List<T> items) {
        List<T> newDataset = new ArrayList<>();
        if (items != null) {
            newDataset.addAll(items);
        }
        dataset = newDataset;
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows. A null list adds nothing.
     */
    public void addAll(@Nullable List<T> items) {
        if (items == null) {
            return;
        }
        getOrCreateDataset().addAll(items);
        notifyDataSetChanged();
    }

    public void add(T item) {
        getOrCreateDataset().add(item);
        notifyItemInserted(dataset.size() - 1);
    }

    /**
     * Removes the first entry equal to item; an item that is not listed changes nothing.
     */
    public void remove(T item) {
        if (dataset == null) {
            return;
        }
        int position = dataset.indexOf(item);
        if (position < 0) {
            return;
        }
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        if (dataset != null) {
            dataset.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the item the holder currently shows, read from its adapter position at call time, or
     * null while the holder has no valid position.
     */
    @Nullable
    public T getItemPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (CollectionUtils.isInvalidRecyclerViewPosition(position) || position >= getItemCount()) {
            return null;
        }
        return dataset.get(position);
    }

    private List<T> getOrCreateDataset() {
        if (dataset == null) {
            dataset = new ArrayList<>();
        }
        return dataset;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
