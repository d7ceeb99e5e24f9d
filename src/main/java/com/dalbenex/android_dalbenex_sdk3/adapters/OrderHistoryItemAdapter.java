/*
 * Shows saved orders as rows with id, date, formatted total and status, and passes a tapped order
 * to an OrderHistoryItemClickListener. onCreateViewHolder inflates a row and wires its container
 * click once. onBindViewHolder fills the fields for the order at the bound position and skips null
 * entries. At tap time, the base adapter's getItemPosition resolves the order from the holder. The
 * listener is called only when both that order and the listener are non-null.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;

import java.util.List;

public class OrderHistoryItemAdapter extends BaseDalbenexAdapter<SavedOrder> {
    public static final String TAG = OrderHistoryItemAdapter.class.getSimpleName();

    /**
     * Optional; it may be set or replaced at any time, because the click handler reads it on every
     * tap.
     */
    private OrderHistoryItemClickListener orderHistoryItemClickListener;

    public OrderHistoryItemAdapter(List<SavedOrder> dataset) {
        super(dataset);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_layout_order_history_item, parent, false);

        OrderHistoryItemViewHolder holder = new OrderHistoryItemViewHolder(view);

        // Wired here rather than in onBindViewHolder, so each holder gets exactly one listener,
        // and that listener keeps working after the holder is rebound to another row.
        setupViewHolderClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position){
        OrderHistoryItemViewHolder orderHistoryItemViewHolder = (OrderHistoryItemViewHolder) holder;
        SavedOrder item = dataset.get(position);

        // For a null entry bindData is not called, so the views keep whatever text they showed
        // before.
        if (item != null) {
            orderHistoryItemViewHolder.bindData(item);
        }
    }

    private void setupViewHolderClickListener(final OrderHistoryItemViewHolder orderHistoryItemViewHolder) {
        orderHistoryItemViewHolder.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the base adapter's getItemPosition, which takes a holder and returns a
                // SavedOrder rather than a position. A null result, or a missing listener, makes
                // the tap do nothing.
                SavedOrder savedOrder = getItemPosition(orderHistoryItemViewHolder);
                if (savedOrder != null && orderHistoryItemClickListener != null) {
                    orderHistoryItemClickListener.onOrderHistoryItemClicked(savedOrder);
                }
            }
        });
    }

    private static class OrderHistoryItemViewHolder extends BaseViewHolder {

        private View container;
        private TextView orderId;
        private TextView orderDate;
        private TextView orderTotal;
        private TextView orderStatus;

        OrderHistoryItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.order_history_item_container);
            orderId = itemView.findViewById(R.id.order_id);
            orderDate = itemView.findViewById(R.id.order_date);
            orderTotal = itemView.findViewById(R.id.order_total);
            orderStatus = itemView.findViewById(R.id.order_status);
        }

        void bindData(SavedOrder order) {
            orderId.setText(order.getOrderId());
            orderDate.setText(order.getOrderDate());
            // A new CurrencyUtils instance formats the total on every bind.
            orderTotal.setText(new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(order.getOrderTotal()));
            orderStatus.setText(order.getOrderStatus());
        }

        void setContainerClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }
    }

    public void setOrderHistoryItemClickListener(OrderHistoryItemClickListener orderHistoryItemClickListener) {
        this.orderHistoryItemClickListener = orderHistoryItemClickListener;
    }

    public interface OrderHistoryItemClickListener {
        void onOrderHistoryItemClicked(SavedOrder order);
    }
}
