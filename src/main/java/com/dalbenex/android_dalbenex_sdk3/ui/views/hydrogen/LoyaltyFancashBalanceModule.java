/*
 * Inflates a layout with a title and an amount text view, and fills them in setup. Each value is
 * applied only when present, so a missing one leaves the earlier text on screen.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * Simple display for the current user's fancash balance.
 */
public class LoyaltyFancashBalanceModule extends LinearLayout {

    private TextView fanCashBalanceTitleView;
    private TextView fanCashAmountView;

    public LoyaltyFancashBalanceModule(Context context) {
        super(context);
        init();
    }

    public LoyaltyFancashBalanceModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoyaltyFancashBalanceModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This four-argument LinearLayout constructor exists only from API 21 onwards.
     */
    public LoyaltyFancashBalanceModule(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_loyalty_fancash_balance_layout, this);
        fanCashBalanceTitleView = (TextView) findViewById(R.id.fancash_balance_title);
        fanCashAmountView = (TextView) findViewById(R.id.fancash_amount);
    }

    /**
     * A null title keeps the current title text. A balance that StringUtils.isEmpty rejects keeps
     * the current amount, so neither view is ever cleared by passing nothing.
     */
    public void setup(@Nullable Spanned formattedTitle, @Nullable String fancashBalance) {
        if (formattedTitle != null) {
            fanCashBalanceTitleView.setText(formattedTitle);
        }
        if (!StringUtils.isEmpty(fancashBalance)) {
            fanCashAmountView.setText(fancashBalance);
        }
    }
}
