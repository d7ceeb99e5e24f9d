/*
 * Lists shipping methods in a RecyclerView, with each row drawn by a shipping method view that
 * receives the whole display object. setData swaps the dataset through the base clearAndAddAll.
 * Each holder gets one click handler at creation; the handler finds its current item at tap time
 * and passes it to the listener set through setDisplayShippingMethodClickListener.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CheckoutShippingMethodView;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

import java.util.ArrayList;
import java.util.List;

public class DisplayShippingMethodAdapter extends BaseDalbenexAdapter<DisplayShippingMethod> {

    public DisplayShippingMethodAdapter(ArrayList<DisplayShippingMethod> dataSet) {
        super(dataSet);
    }

    /**
     * Must be set before a row is tapped, because the handler calls it without a null check.
     */
    private DisplayShippingMethodAdapterClickListener clickListener;

    public interface DisplayShippingMethodAdapterClickListener {
        void onDisplayShippingMethodClicked(DisplayShippingMethod displayShippingMethodListCard);
    }

    public void setData(List<DisplayShippingMethod> displayShippingMethodListCardList) {
        // The whole replacement, including any refresh of the list, is left to clearAndAddAll.
        clearAndAddAll(displayShippingMethodListCardList);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_shipping_method_selection_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        setupViewHolderListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DisplayShippingMethod displayShippingMethodListCard = dataset.get(position);
        viewHolder.bindData(displayShippingMethodListCard);
    }

    private void setupViewHolderListeners(final ViewHolder holder) {
        holder.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the item at tap time keeps the callback correct after the holder is
                // rebound; a null result drops the tap.
                DisplayShippingMethod displayShippingMethodListCard = getItemPosition(holder);
                if (displayShippingMethodListCard != null) {
                    clickListener.onDisplayShippingMethodClicked(displayShippingMethodListCard);
                }
            }
        });
    }

    public void setDisplayShippingMethodClickListener(DisplayShippingMethodAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private static class ViewHolder extends BaseViewHolder {
        private CheckoutShippingMethodView container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.shipping_method_item);
            // Called once per holder in the constructor because both options are the same for
            // every row, which leaves bindData to set only the data.
            container.setupViews(true, true);
        }

        void bindData(DisplayShippingMethod displayShippingMethod) {
            container.setupShippingMethodData(displayShippingMethod);
        }

        private void setContainerClickListener(View.OnClickListener onClickListener) {
            // The listener is attached to the shipping method view found in the row, not to the
            // row's root view.
            container.setOnClickListener(onClickListener);
        }
    }
}
