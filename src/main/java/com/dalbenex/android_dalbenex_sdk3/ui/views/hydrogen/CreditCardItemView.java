/*
 * Row view for a saved payment card, showing a nickname, last digits, expiry date, a default-card
 * label and an edit button. Construction inflates the layout and caches the children. The owner
 * then fills in the text through the setters and wires up the edit button's click handler, with
 * each setter writing straight to one child view.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

public class CreditCardItemView extends RelativeLayout {
    private DalbenexStyledTextView defaultCardText;
    private Button editCardButton;
    private DalbenexStyledTextView cardNickname;
    private DalbenexStyledTextView lastFourcardDigits;
    private DalbenexStyledTextView cardExpirationDate;

    public CreditCardItemView(Context context) {
        super(context);
        init();
    }

    public CreditCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_credit_card_item_view, this);
        defaultCardText = findViewById(R.id.default_card);
        editCardButton = findViewById(R.id.card_edit_button);
        cardNickname = findViewById(R.id.card_nickname);
        lastFourcardDigits = findViewById(R.id.card_digits);
        cardExpirationDate = findViewById(R.id.expiration_date);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a non-default card's row closes up the space the label
     * would take.
     */
    public void setDefaultCardTextVisibility(boolean isDefaultCard) {
        this.defaultCardText.setVisibility(isDefaultCard ? VISIBLE : GONE);
    }

    public void setCardNickname(String cardName) {
        this.cardNickname.setText(cardName);
    }

    public void setLastFourcardDigits(String digits) {
        this.lastFourcardDigits.setText(digits);
    }

    public void setCardExpirationDate(String date) {
        cardExpirationDate.setText(date);
    }

    public void setEditButtonOnClickListener(View.OnClickListener onClickListener) {
        editCardButton.setOnClickListener(onClickListener);
    }

    /**
     * Hiding uses GONE here as well, so the button gives up its space. A listener set earlier
     * stays attached and works again once the button is shown.
     */
    public void toggleEditButtonVisibility(boolean visible) {
        editCardButton.setVisibility(visible ? VISIBLE : GONE);
    }

}
