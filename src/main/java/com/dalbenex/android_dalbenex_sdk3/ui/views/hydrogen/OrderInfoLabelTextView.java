/*
 * Row with a fixed label from the orderLabel XML attribute and a value that callers set later. All
 * constructors run init, which inflates the layout, reads the attribute, caches the value view and
 * recycles the attributes.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

public class OrderInfoLabelTextView extends LinearLayout {
    private TextView value;

    public OrderInfoLabelTextView(Context context) {
        super(context);

        init(context, null);
    }

    public OrderInfoLabelTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public OrderInfoLabelTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.dalbenex_layout_order_info_label_text_view, this);
        // With null attrs, as from the one-argument constructor, the attribute is absent, so
        // labelText is null and the label shows no text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrderInfoLabelTextView);

        String labelText = typedArray.getString(R.styleable.OrderInfoLabelTextView_orderLabel);

        setOrientation(HORIZONTAL);

        TextView label = (TextView) findViewById(R.id.label);
        value = (TextView) findViewById(R.id.value);

        label.setText(labelText);

        typedArray.recycle();
    }

    public void setValue(String valueText) {
        value.setText(valueText);
    }
}
