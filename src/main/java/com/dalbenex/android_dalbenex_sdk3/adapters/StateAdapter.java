/*
 * Spinner adapter that shows each State by name in a single-line TextView, greyed out when it is
 * constructed with textEnabled set to false. getView styles the closed spinner, and
 * getDropDownView styles each drop-down row the same way, adding small padding on all sides. When
 * the item at a position is null, the text is not set.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;

import java.util.List;

public class StateAdapter extends BaseSpinnerAdapter<State> {

    private static final String TAG = StateAdapter.class.getSimpleName();

    /**
     * Fixed at construction; it chooses black or the disabled colour for both the closed text and
     * the drop-down text.
     */
    private boolean textEnabled;

    public StateAdapter(List<State> dataset, boolean textEnabled) {
        super(dataset);
        this.textEnabled = textEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        State state = getItem(position);
        TextView textView = getTextView(convertView, context);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        textView.setTextColor(ContextCompat.getColor(context, textEnabled ? R.color.dalbenex_black : R.color.dalbenex_disable));
        textView.setSingleLine(true);

        if (state != null) {
            textView.setText(state.getStateName());
        }

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        State state = getItem(position);
        TextView textView = getTextView(convertView, context);
        int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_small_margin);
        // Drop-down rows get equal padding on every side; the closed view has none set here.
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        textView.setTextColor(ContextCompat.getColor(context, textEnabled ? R.color.dalbenex_black : R.color.dalbenex_disable));
        textView.setSingleLine(true);

        if (state != null) {
            textView.setText(state.getStateName());
        }

        return textView;
    }

}
