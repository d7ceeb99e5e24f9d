/*
 * Lists saved addresses in a RecyclerView. Each row shows the full address and a note saying
 * whether it is the default billing address, the default delivery address or both. setData
 * replaces the whole dataset and refreshes every row. Each holder gets its click handler once at
 * creation, and the handler looks up the holder's current item and passes it to the listener set
 * through setDisplayAddressListClickListener.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressListAddress;

import java.util.ArrayList;
import java.util.List;

public class DisplayAddressListAddressAdapter extends BaseDalbenexAdapter<DisplayAddressListAddress> {

    /**
     * Must be set before any row is tapped, because the handler calls it without a null check.
     */
    private DisplayAddressListAddressAdapterClickListener clickListener;

    public DisplayAddressListAddressAdapter(ArrayList<DisplayAddressListAddress> dataSet) {
        super(dataSet);
    }

    /**
     * Clears the dataset, adds every given item, then notifies so the whole list rebinds; the
     * order of the new list becomes the row order.
     */
    public void setData(List<DisplayAddressListAddress> displayAddressListAddressList) {
        clear();
        addAll(displayAddressListAddressList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_address_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        setupViewHolderListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DisplayAddressListAddress address = dataset.get(position);
        // The two flags are passed as separate values, so bindData chooses the note purely from
        // these booleans.
        viewHolder.bindData(address, address.isBilling(), address.isDelivery());
    }

    private void setupViewHolderListeners(final ViewHolder holder) {
        holder.setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves the item at tap time; a null result means the holder no longer maps to
                // an item, and the tap is dropped.
                DisplayAddressListAddress displayAddressListAddress = getItemPosition(holder);
                if (displayAddressListAddress != null) {
                    clickListener.onDisplayAddressClicked(displayAddressListAddress);
                }
            }
        });
    }

    public void setDisplayAddressListClickListener(DisplayAddressListAddressAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DisplayAddressListAddressAdapterClickListener {
        void onDisplayAddressClicked(DisplayAddressListAddress displayAddressListAddress);
    }

    private static class ViewHolder extends BaseViewHolder {
        private Context context;
        private TextView address;
        private TextView defaultDetails;
        private View container;

        private ViewHolder(View itemView) {
            super(itemView);
            // The context is kept so bindData can load strings without asking the view each time.
            this.context = itemView.getContext();
            address = itemView.findViewById(R.id.address);
            defaultDetails = itemView.findViewById(R.id.default_details);
            container = itemView.findViewById(R.id.container);
        }

        void bindData(DisplayAddressListAddress displayAddressListAddress, boolean isBilling, boolean isDelivery) {
            address.setText(displayAddressListAddress.getFullAddress());
            // When both flags are true, the combined note wins. When only one is true, its single
            // note is shown; for example, isBilling false and isDelivery true gives the delivery
            // text.
            if (isBilling && isDelivery) {
                defaultDetails.setVisibility(View.VISIBLE);
                defaultDetails.setText(context.getResources().getString(R.string.dalbenex_default_billing_delivery));
            } else if (isDelivery) {
                defaultDetails.setVisibility(View.VISIBLE);
                defaultDetails.setText(context.getResources().getString(R.string.dalbenex_default_delivery));
            } else if (isBilling) {
                defaultDetails.setVisibility(View.VISIBLE);
                defaultDetails.setText(context.getResources().getString(R.string.dalbenex_default_billing));
            } else {
                // Hidden explicitly because a recycled holder may still show a note from an
                // earlier address.
                defaultDetails.setVisibility(View.GONE);
            }
        }

        private void setContainerClickListener(View.OnClickListener onClickListener) {
            container.setOnClickListener(onClickListener);
        }
    }
}
