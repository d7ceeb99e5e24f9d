/*
 * Lists saved payment cards in a RecyclerView. Each row is a card view showing the nickname,
 * expiry date, last four digits and a default marker, plus an edit button whose visibility is set
 * for the whole adapter at construction. Two separate listeners receive taps: one for the card row
 * and one for its edit button. Both handlers are attached once per holder in onCreateViewHolder
 * and find the tapped card at click time through getItemPosition, so they follow the holder as it
 * is rebound to other cards.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CreditCardItemView;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCardListCard;

import java.util.ArrayList;
import java.util.List;

public class DisplayCreditCardItemAdapter extends BaseDalbenexAdapter<DisplayCreditCardListCard> {

    public static final String TAG = "DisplayCreditCardItemAdapter";

    public interface CreditCardAdapterClickListener {
        void onCreditCardItemClicked(DisplayCreditCardListCard displayCreditCardListCard);
    }

    public interface CreditCardEditButtonAdapterClickListener {
        void onCreditCardEditClicked(DisplayCreditCardListCard displayCreditCardListCard);
    }

    /**
     * Applied the same way to every row on each bind; no setter exists, so it keeps its
     * constructor value.
     */
    private boolean enableEditButton;
    /**
     * Each listener must be set before its control is tapped, because the handlers call it without
     * a null check.
     */
    private CreditCardAdapterClickListener creditCardAdapterClickListener;
    private CreditCardEditButtonAdapterClickListener creditCardEditButtonAdapterClickListener;

    public DisplayCreditCardItemAdapter(ArrayList<DisplayCreditCardListCard> dataSet, boolean enableEditButton) {
        super(dataSet);
        this.enableEditButton = enableEditButton;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_credit_card_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        setupViewHolderListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DisplayCreditCardListCard displayCreditCardListCard = dataset.get(position);
        // Only plain values are passed, so the holder keeps no reference to the card object.
        viewHolder.bindData(enableEditButton, displayCreditCardListCard.isDefault(), displayCreditCardListCard.getCardNickName(),
                displayCreditCardListCard.getExpirationDate(), displayCreditCardListCard.getLastFourDigits());
    }

    /**
     * Clears the dataset, then hands the refill to clearAndAddAll with the new list.
     */
    public void setData(List<DisplayCreditCardListCard> DisplayCreditCardListCardList) {
        clear();
        clearAndAddAll(DisplayCreditCardListCardList);
    }

    public void setCreditCardAdapterClickListener(CreditCardAdapterClickListener creditCardAdapterClickListener) {
        this.creditCardAdapterClickListener = creditCardAdapterClickListener;
    }

    public void setCreditCardEditButtonAdapterClickListener(CreditCardEditButtonAdapterClickListener creditCardEditButtonAdapterClickListener) {
        this.creditCardEditButtonAdapterClickListener = creditCardEditButtonAdapterClickListener;
    }

    private void setupViewHolderListeners(final ViewHolder holder) {
        holder.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCreditCardListCard displayCreditCardListCard = getItemPosition(holder);
                // A null lookup means the holder no longer matches a card, and the tap is ignored.
                if (displayCreditCardListCard != null) {
                    creditCardAdapterClickListener.onCreditCardItemClicked(displayCreditCardListCard);
                }
            }
        });

        // The edit handler is attached whether or not enableEditButton is set; bindData handles
        // the button's visibility separately.
        holder.setEditButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCreditCardListCard displayCreditCardListCard = getItemPosition(holder);
                if (displayCreditCardListCard != null) {
                    creditCardEditButtonAdapterClickListener.onCreditCardEditClicked(displayCreditCardListCard);
                }
            }
        });
    }

    private static class ViewHolder extends BaseViewHolder {
        private Context context;
        private CreditCardItemView creditCardItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            creditCardItemView = itemView.findViewById(R.id.credit_card_item_view);
        }

        public void bindData(boolean enableEditButton, boolean isDefaultCard, String cardNickname,
                             String cardExpirationDate, String LastFourCardDigits) {
            // Every visual field is set on each bind, so nothing from a previously bound card
            // stays on a recycled row.
            creditCardItemView.setDefaultCardTextVisibility(isDefaultCard);
            creditCardItemView.setCardNickname(cardNickname);
            creditCardItemView.setCardExpirationDate(cardExpirationDate);
            creditCardItemView.setLastFourcardDigits(LastFourCardDigits);
            creditCardItemView.toggleEditButtonVisibility(enableEditButton);
        }

        public void setContainerClickListener(View.OnClickListener onClickListener) {
            // The row click goes to the card view itself, while the edit button gets its own
            // listener through setEditButtonOnClickListener.
            creditCardItemView.setOnClickListener(onClickListener);
        }

        public void setEditButtonClickListener(View.OnClickListener onClickListener) {
            creditCardItemView.setEditButtonOnClickListener(onClickListener);
        }
    }
}
