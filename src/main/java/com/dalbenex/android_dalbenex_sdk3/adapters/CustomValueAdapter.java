package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;

import java.util.List;

/**
 * Value spinner whose index 0 is a header built from headerName.
 */
public class CustomValueAdapter extends BaseSpinnerAdapter<CustomValue> implements SpinnerAdapter {
    /**
     * Returned by findItemPositionByValue when nothing matches; never a real position.
     */
    public static final int UNKNOWN_POSITION = -1;

    public CustomValueAdapter(List<CustomValue> dataSet, String headerName) {
        super(dataSet);
        // add a header
        addItem(new CustomValue(headerName), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TextView textView = getTextView(convertView, context);

        // add values to each view item
        textView.setText(getItem(position).getDisplayName());
        return textView;
    }

    /**
     * Finds a value in the data set, that matches to search param.
     * @param value - value that needs to be found
     * @return Index of value in the data set or
     *         UNKNOWN_POSITION -> -1 if not exists.
     */
    public int findItemPositionByValue(String value) {
        // The header at index 0 is searched too, and the first match wins when names repeat. value
        // must be non-null because it is the receiver of equalsIgnoreCase.
        for (int i = 0; i < dataSet.size(); i++) {
            if (value.equalsIgnoreCase(dataSet.get(i).getDisplayName())) {
                return i;
            }
        }
        return UNKNOWN_POSITION;
    }
}
