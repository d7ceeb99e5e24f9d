/*
 * Row pairing a label with a value, both inflated from one layout and styled together. Attribute
 * reading must run before init, because init copies the XML label into the label view. The
 * one-argument constructor skips attribute reading, so the layout's own label text stays. After
 * construction the setters change either text, the shared color or the bold style.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Horizontal label and value row. The label can come from the dalbenexOrderDetailSubtotalLabel XML
 * attribute.
 */
public class OrderDetailCostFieldView extends LinearLayout {

    private TextView value;
    private TextView label;
    /**
     * Label read from XML, null when the attribute is absent or the view is built in code. Only
     * init reads it, once.
     */
    private String labelValue;

    public OrderDetailCostFieldView(@NonNull Context context) {
        super(context);

        init();
    }

    public OrderDetailCostFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
        init();
    }

    public OrderDetailCostFieldView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs);
        init();
    }

    private void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrderDetailCostFieldView);

        labelValue = typedArray.getString(R.styleable.OrderDetailCostFieldView_dalbenexOrderDetailSubtotalLabel);

        typedArray.recycle();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_order_subtotal_view, this);

        setOrientation(HORIZONTAL);

        value = (TextView) findViewById(R.id.value);
        label = (TextView) findViewById(R.id.label);

        // A null or empty attribute leaves the layout's label as it is rather than blanking it.
        if (labelValue != null && !StringUtils.isEmpty(labelValue)) {
            label.setText(labelValue);
        }
    }

    public void setLabel(String labelText) {
        label.setText(labelText);
    }

    public void setValue(String valueText) {
        value.setText(valueText);
    }

    public void setColor(int color) {
        label.setTextColor(color);
        value.setTextColor(color);
    }

    /**
     * Passing a null typeface makes Android use its default family in bold, so any custom font on
     * either view is replaced.
     */
    public void setBold() {
        label.setTypeface(null, Typeface.BOLD);
        value.setTypeface(null, Typeface.BOLD);
    }
}
