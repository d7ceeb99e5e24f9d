/*
 * Shows an optional loyalty message and an optional action button, both inflated from one layout.
 * Every constructor runs init, which inflates the layout into this view and caches the two
 * children, so setup can be called any time after construction. setup decides what is visible from
 * which of the texts are null.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class LoyaltyMessagingModule extends LinearLayout {

    private TextView messageView;
    private DalbenexButton actionButton;

    public LoyaltyMessagingModule(Context context) {
        super(context);

        init();
    }

    public LoyaltyMessagingModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LoyaltyMessagingModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public LoyaltyMessagingModule(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_loyalty_messaging_layout, this);

        messageView = (TextView)findViewById(R.id.message_view);
        actionButton = (DalbenexButton) findViewById(R.id.action_button);
    }

    /**
     * Each null text hides its view and leaves its old text in place. For example, a null message
     * with non-null action text shows only the button. The click listener is attached even when
     * the button is hidden.
     */
    public void setup(Spanned message, Spanned actionText, View.OnClickListener onButtonClicked) {
        ViewUtils.showOrHideViews((message != null), messageView);

        if (message != null) {
            messageView.setText(message);
        }

        ViewUtils.showOrHideViews((actionText != null), actionButton);

        if (actionText != null) {
            actionButton.setText(actionText);
        }

        actionButton.setOnClickListener(onButtonClicked);
    }
}
