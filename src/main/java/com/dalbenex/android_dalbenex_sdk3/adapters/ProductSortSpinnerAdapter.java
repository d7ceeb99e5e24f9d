/*
 * Renders each sort option String as a single-line, end-aligned TextView for the closed spinner,
 * with text size and padding taken from dimension resources.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

import java.util.List;

/**
 * This is the product list spinner adapter that contains the sort options the user can choose from
 */

public class ProductSortSpinnerAdapter extends BaseSpinnerAdapter<String> {
    public ProductSortSpinnerAdapter(List<String> dataset) {
        super(dataset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView, parent.getContext());
        view.setText(getItem(position));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling
        // the value a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.dalbenex_default_medium_text_size));
        int amount = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_double_standard_margin);
        // Horizontal padding is the full double margin and vertical padding is half of it by
        // integer division; for example, 33px gives 33 on the left and right and 16 on the top and
        // bottom.
        view.setPadding(amount, amount/2, amount, amount/2);
        view.setSingleLine(true);
        view.setGravity(Gravity.END);

        return view;
    }

}
