/*
 * Shows a balance value with a name label in a vertical, centered layout on a white background.
 * The constructors that take attributes read the label text and a text colour resource from XML
 * before init inflates the layout, because init applies both values. Without attributes, the label
 * falls back to a branded string from StringUtils and the balance uses the default text colour.
 * setBalance updates the value afterwards.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public class AccountCreditView extends LinearLayout {

    private TextView balance;
    private TextView dalbenexAccountCreditViewBalanceName;
    private String dalbenexAccountCreditViewBalanceNameValue;
    /**
     * Holds a colour resource id, not a colour value; init resolves it with getColor.
     */
    private int textColor = R.color.dalbenex_default_text_color;

    public AccountCreditView(Context context) {
        super(context);
        init(context);
    }

    public AccountCreditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        init(context);
    }

    public AccountCreditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        init(context);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountCreditView);
        dalbenexAccountCreditViewBalanceNameValue = a.getString(R.styleable.AccountCreditView_dalbenexAccountCreditViewBalanceName);
        // Falls back to the default colour resource when the attribute is absent or is not a
        // resource reference.
        textColor = a.getResourceId(R.styleable.AccountCreditView_dalbenexAccountCreditViewBalanceTextColor, R.color.dalbenex_default_text_color);
        a.recycle();
    }

    private void init(Context context) {
        inflate(context, R.layout.dalbenex_layout_account_credit_view, this);
        balance = (TextView) findViewById(R.id.balance);
        balance.setTextColor(getResources().getColor(textColor));
        dalbenexAccountCreditViewBalanceName = (TextView) findViewById(R.id.balance_name);
        // The name is null when the attribute is absent or the view was built in code, and that
        // case selects the branded default.
        if (dalbenexAccountCreditViewBalanceNameValue != null) {
            dalbenexAccountCreditViewBalanceName.setText(dalbenexAccountCreditViewBalanceNameValue);
        } else {
            dalbenexAccountCreditViewBalanceName.setText(StringUtils.getColorBrandedFanCashString());
        }

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // Runs after the superclass constructor has applied XML attributes, so it replaces any
        // background given there.
        setBackgroundColor(getResources().getColor(R.color.dalbenex_white));
    }

    public void setBalance(String value) {
        this.balance.setText(value);
    }
}
