/*
 * Renders one labelled option row with an optional divider and the theme's selectable background.
 * The constructors that take attributes read the option name and divider flag before init inflates
 * the layout, so both take effect at inflation. The context-only constructor leaves the name null
 * and the divider shown. setName can change the label later.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

public class AccountOptionView extends RelativeLayout {

    private TextView option;
    private String dalbenexAccountOptionViewOptionName;
    /**
     * Defaults to true so the divider shows when no attributes are supplied.
     */
    private boolean dalbenexAccountOptionViewShowDivider = true;

    public AccountOptionView(Context context) {
        super(context);
        init(context);
    }

    public AccountOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        init(context);
    }

    public AccountOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        init(context);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountOptionView);
        dalbenexAccountOptionViewOptionName = a.getString(R.styleable.AccountOptionView_dalbenexAccountOptionViewOptionName);
        dalbenexAccountOptionViewShowDivider = a.getBoolean(R.styleable.AccountOptionView_dalbenexAccountOptionViewShowDivider, true);
        a.recycle();
    }

    private void init(Context context) {
        inflate(context, R.layout.dalbenex_layout_account_option_view, this);
        View d = findViewById(R.id.divider);
        option = (TextView) findViewById(R.id.option_name);
        // A null name, from building the view in code or from an absent attribute, leaves the
        // label empty.
        option.setText(dalbenexAccountOptionViewOptionName);
        if(dalbenexAccountOptionViewShowDivider) {
            d.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            d.setVisibility(View.INVISIBLE);
        }

        TypedValue outValue = new TypedValue();

        // Resolving with resolveRefs set to true yields the drawable's resource id, which gives
        // the row the theme's touch feedback background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);
    }

    public void setName(String name) {
        this.option.setText(name);
    }
}
