/*
 * A text view that shows a formatted loyalty progress message passed to setup.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * Standard view to display information about the user's current progress in the Dalbenex Loyalty program.
 */
public class LoyaltyInformationModule extends AppCompatTextView {

    public LoyaltyInformationModule(Context context) {
        super(context);
    }

    public LoyaltyInformationModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoyaltyInformationModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null message leaves the existing text in place and does not clear it.
     */
    public void setup(@Nullable Spanned formattedMessage) {
        if (formattedMessage != null) {
            setText(formattedMessage);
        }
    }
}
