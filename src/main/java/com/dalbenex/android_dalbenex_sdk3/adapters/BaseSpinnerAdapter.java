package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the spinner adapters. Rows are plain TextViews. The given list is copied, so a header
 * added with addItem does not reach the caller's list; a null list gives an empty spinner.
 */
public abstract class BaseSpinnerAdapter<T> extends BaseAdapter implements SpinnerAdapter {

    protected List<T> dataSet;

    public BaseSpinnerAdapter(List<T> dataSet) {
        this.dataSet = dataSet == null ? new ArrayList<T>() : new ArrayList<>(dataSet);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public T getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inserts item at index, moving the later entries down by one, and redraws the spinner.
     */
    public void addItem(T item, int index) {
        dataSet.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Dropdown rows take their text from the subclass's closed-spinner row, restyled as start-aligned
     * list rows.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TextView textView = (TextView) getView(position, convertView, parent);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dalbenex_small_margin);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        textView.setTextColor(ContextCompat.getColor(context, R.color.dalbenex_black));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Reuses convertView when it is a TextView, otherwise creates a new one.
     */
    protected TextView getTextView(View convertView, Context context) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        return new TextView(context);
    }
}
