/*
 * Supplies country names to a spinner as single-line text views, for both the closed selection and
 * the drop-down list. A flag fixed at construction picks black or a disabled color for every row,
 * and drop-down rows also get small padding on all four sides.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;

import java.util.List;

public class CountryAdapter extends BaseSpinnerAdapter<Country> {

    private static final String TAG = "CountryAdapter";
    /**
     * The constructor always overwrites this, so the initial true never takes effect.
     */
    private boolean textEnabled = true;

    public CountryAdapter(List<Country> dataSet, boolean textEnabled) {
        super(dataSet);
        this.textEnabled = textEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        Country country = getItem(position);
        TextView textView = getTextView(convertView, context);
        // getDimension already returns pixels for the current density, so the size is applied in
        // PX units to avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        textView.setTextColor(ContextCompat.getColor(context, textEnabled ? R.color.dalbenex_black : R.color.dalbenex_disable));
        textView.setSingleLine(true);

        // add item value to each view item
        if (country != null) {
            // A null item leaves the view's text unchanged.
            textView.setText(country.getCountryName());
        }
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        Country country = getItem(position);
        TextView textView = getTextView(convertView, context);
        // getDimensionPixelSize rounds the dimension to whole pixels, which setPadding requires.
        int smallMargin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_small_margin);
        textView.setPadding(smallMargin, smallMargin, smallMargin, smallMargin);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        textView.setTextColor(ContextCompat.getColor(context, textEnabled ? R.color.dalbenex_black : R.color.dalbenex_disable));
        textView.setSingleLine(true);

        // add item value to each view item
        if (country != null) {
            textView.setText(country.getCountryName());
        }

        return textView;
    }
}
