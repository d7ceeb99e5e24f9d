/*
 * Binds DisplayCartItem rows into holders inflated from one cart-item layout. onCreateViewHolder
 * wires every click and spinner listener once per holder, so bind only has to refresh the views.
 * Each listener looks up its item through getItemPosition when it fires, so a recycled or moved
 * holder reports its current row and a holder without a position reports nothing. Each holder
 * keeps the spinner indexes it last bound or reported, which lets the selection listeners tell a
 * selection set during binding from a user's pick. The quantity choices come from the item's
 * quantities, capped by FusedCartManager.MAX_CART_ITEM_QUANTITY.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the cart screen. One adapter shows one list, told by the view type given to the
 * constructor: 1 for the items in the cart, 2 for the benched ("saved for later") items. Every row
 * reports the view type of its adapter. Cart rows change size and quantity through spinners;
 * benched rows show them fixed and offer "add to cart". Every action goes to the listener with
 * the row's item, read at the time of the action.
 */
public class CartItemAdapter extends BaseDalbenexAdapter<DisplayCartItem> {

    /**
     * Only BENCHED_ITEM_VIEW_TYPE changes how a holder is built; any other value gives a cart row
     * with enabled spinners and no add-to-cart button.
     */
    public static final int CART_ITEM_VIEW_TYPE = 1;
    public static final int BENCHED_ITEM_VIEW_TYPE = 2;

    /**
     * Called only when a listener is set and the row still resolves to an item when the action
     * happens.
     */
    public interface CartItemActions {
        void onRemoveTapped(DisplayCartItem clickedItem);

        /**
         * @param newQuantity the index picked in the quantity spinner, one less than the quantity
         */
        void onNewQuantitySelected(DisplayCartItem clickedItem, int newQuantity);

        /**
         * @param newSize the index of the picked size in the item's sizes
         */
        void onNewSizeSelected(DisplayCartItem clickedItem, int newSize);

        void onProductTapped(DisplayCartItem clickedItem, ImageView productImage);

        void onAddBenchedItemToCart(DisplayCartItem clickedItem);
    }

    /**
     * Returned for every position, so RecyclerView passes this same value back to
     * onCreateViewHolder.
     */
    private final int viewType;

    /**
     * May be null or set after rows exist; each handler reads it when it fires, so a later
     * setActionListener also reaches holders that were already created.
     */
    private CartItemActions actionListener;

    /**
     * Starts with no dataset, so getItemCount is 0 until rows are supplied through the base class
     * methods.
     */
    public CartItemAdapter(int viewType) {
        super(null);
        this.viewType = viewType;
    }

    public void setActionListener(CartItemActions actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public CartItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_cart_item, parent, false);
        final CartItemViewHolder holder = new CartItemViewHolder(view, viewType == BENCHED_ITEM_VIEW_TYPE);

        // One listener serves both the image and the name, and it hands the row's image view to
        // the callback along with the item.
        View.OnClickListener productListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCartItem item = getItemPosition(holder);
                if (item != null && actionListener != null) {
                    actionListener.onProductTapped(item, holder.productImage);
                }
            }
        };
        holder.productImage.setOnClickListener(productListener);
        holder.productName.setOnClickListener(productListener);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCartItem item = getItemPosition(holder);
                if (item != null && actionListener != null) {
                    actionListener.onRemoveTapped(item);
                }
            }
        });

        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayCartItem item = getItemPosition(holder);
                if (item != null && actionListener != null) {
                    actionListener.onAddBenchedItemToCart(item);
                }
            }
        });

        // Binding sets the spinners' selections too; only a pick that differs from the bound one
        // is the user's, so only that one is reported.
        holder.quantitySpinner.setOnItemSelectedListener(new SpinnerPickListener() {
            @Override
            void onPicked(int position) {
                // Ignores the event Spinner fires for the index set in bindQuantities. For
                // example, with bound index 2 (quantity 3), a pick of 2 reports nothing, while a
                // pick of 4 reports index 4, meaning quantity 5.
                if (position == holder.boundQuantityIndex) {
                    return;
                }
                DisplayCartItem item = getItemPosition(holder);
                // The index is stored before the callback, and even when no item resolves, so a
                // repeat of the same selection is not reported twice.
                holder.boundQuantityIndex = position;
                if (item != null && actionListener != null) {
                    actionListener.onNewQuantitySelected(item, position);
                }
            }
        });
        holder.sizeSpinner.setOnItemSelectedListener(new SpinnerPickListener() {
            @Override
            void onPicked(int position) {
                // Same filter as for quantity: the event for the size index set in bindSizes is
                // dropped, and only a different index reaches the listener.
                if (position == holder.boundSizeIndex) {
                    return;
                }
                DisplayCartItem item = getItemPosition(holder);
                holder.boundSizeIndex = position;
                if (item != null && actionListener != null) {
                    actionListener.onNewSizeSelected(item, position);
                }
            }
        });

        return holder;
    }

    /**
     * The cast holds because onCreateViewHolder creates only CartItemViewHolder. RecyclerView
     * binds only positions below getItemCount, which is 0 while dataset is null.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ((CartItemViewHolder) holder).bind(dataset.get(position));
    }

    /**
     * Narrows OnItemSelectedListener to the picked index; a cleared selection is ignored.
     */
    private abstract static class SpinnerPickListener implements AdapterView.OnItemSelectedListener {
        abstract void onPicked(int position);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onPicked(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public static class CartItemViewHolder extends BaseViewHolder {
        private final ImageView productImage;
        private final DalbenexStyledTextView productName;
        private final DalbenexStyledTextView productPrice;
        private final DalbenexStyledTextView salePrice;
        private final DalbenexStyledTextView customOptionText;
        private final DalbenexStyledTextView shippingMessage;
        private final DalbenexStyledTextView junoExclusionMessage;
        private final TextView sizeLabel;
        private final Spinner sizeSpinner;
        private final Spinner quantitySpinner;
        private final Button addToCartButton;
        private final Button removeButton;

        /**
         * INVALID_POSITION until the first bind. After that it holds the index the spinner shows,
         * updated both by binding and by user picks.
         */
        private int boundQuantityIndex = AdapterView.INVALID_POSITION;
        private int boundSizeIndex = AdapterView.INVALID_POSITION;

        /**
         * isBenched stays fixed for the holder's life. This holds because RecyclerView reuses a
         * holder only for its own view type, and every row of one adapter has the same type.
         */
        CartItemViewHolder(View itemView, boolean isBenched) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            salePrice = itemView.findViewById(R.id.product_sale_price);
            customOptionText = itemView.findViewById(R.id.custom_option_text);
            shippingMessage = itemView.findViewById(R.id.shipping_message);
            junoExclusionMessage = itemView.findViewById(R.id.juno_exclusion_message);
            sizeLabel = itemView.findViewById(R.id.size_label);
            sizeSpinner = itemView.findViewById(R.id.size_spinner);
            quantitySpinner = itemView.findViewById(R.id.quantity_spinner);
            addToCartButton = itemView.findViewById(R.id.add_to_cart_button);
            removeButton = itemView.findViewById(R.id.remove_button);

            addToCartButton.setText(R.string.dalbenex_add_to_cart);
            // Set here rather than in bind, since it depends only on the view type.
            addToCartButton.setVisibility(isBenched ? View.VISIBLE : View.GONE);
            // Benched lines keep their size and quantity until they are back in the cart.
            sizeSpinner.setEnabled(!isBenched);
            quantitySpinner.setEnabled(!isBenched);
        }

        /**
         * Every view is set on each call, because a recycled holder still shows its last row.
         */
        void bind(DisplayCartItem item) {
            ImageUtils.loadImageInto(item.getImageUrl(), productImage);
            productName.setText(item.getProductName());

            // The strike-through flag is set or cleared with bit operations, so other paint flags
            // are kept. It must be cleared on the non-sale path because a recycled holder may
            // still carry it.
            productPrice.setText(item.getProductPrice());
            if (item.isOnSale()) {
                salePrice.setText(item.getSalePrice());
                salePrice.setVisibility(View.VISIBLE);
                productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                salePrice.setVisibility(View.GONE);
                productPrice.setPaintFlags(productPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            setTextOrHide(customOptionText, item.getCustomOptionString());
            setTextOrHide(shippingMessage, item.getShippingMessage());
            setTextOrHide(junoExclusionMessage, item.getJunoExclusionMessage());

            // Both spinners are rebound after the text, and each stores its bound index before the
            // selection is set, so the listeners ignore the resulting events.
            bindSizes(item);
            bindQuantities(item);
        }

        /**
         * The sizes are the item's valid sizes; a line without any shows no size picker.
         */
        private void bindSizes(DisplayCartItem item) {
            List<String> sizes = item.getSizes();
            boolean hasSizes = !CollectionUtils.isEmptyCollection(sizes);
            sizeLabel.setVisibility(hasSizes ? View.VISIBLE : View.GONE);
            sizeSpinner.setVisibility(hasSizes ? View.VISIBLE : View.GONE);
            if (!hasSizes) {
                boundSizeIndex = AdapterView.INVALID_POSITION;
                return;
            }
            // indexOf gives -1 when the selected size is not in the list, and max turns that into
            // 0. For example, sizes S, M, L with selected size XL bind index 0.
            int selectedIndex = Math.max(0, sizes.indexOf(item.getSelectedSize()));
            boundSizeIndex = selectedIndex;
            // A new adapter is set on every bind because each item has its own sizes; passing
            // false to setSelection moves to the index without animating.
            sizeSpinner.setAdapter(createSpinnerAdapter(sizes));
            sizeSpinner.setSelection(selectedIndex, false);
        }

        /**
         * Offers 1 up to the quantity on hand, capped at the cart's maximum, and never less than
         * the current quantity.
         */
        private void bindQuantities(DisplayCartItem item) {
            // A quantity below 1 is treated as 1.
            int currentQuantity = Math.max(1, item.getCurrentQuantity());
            // Uses the larger of the on-hand and current quantities, then the cap. For example,
            // max quantity 3 and current quantity 5 give 5 choices, "1" to "5", as long as the cap
            // is at least 5.
            int choices = Math.min(Math.max(item.getMaxQuantity(), currentQuantity), FusedCartManager.MAX_CART_ITEM_QUANTITY);
            List<String> quantities = new ArrayList<>(choices);
            for (int quantity = 1; quantity <= choices; quantity++) {
                quantities.add(String.valueOf(quantity));
            }
            // Converts to a zero-based index and selects the last choice when the cap is below the
            // current quantity. For example, current quantity 5 with 5 choices gives index 4.
            int selectedIndex = Math.min(currentQuantity, choices) - 1;
            boundQuantityIndex = selectedIndex;
            quantitySpinner.setAdapter(createSpinnerAdapter(quantities));
            quantitySpinner.setSelection(selectedIndex, false);
        }

        /**
         * Uses the platform's simple spinner layouts for both the closed spinner and its dropdown
         * rows.
         */
        private ArrayAdapter<String> createSpinnerAdapter(List<String> values) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(itemView.getContext(), android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
        }

        /**
         * Hidden views keep their old text, which is replaced only when there is new text to show.
         */
        private static void setTextOrHide(TextView view, CharSequence text) {
            boolean hasText = !StringUtils.isEmpty(text);
            view.setVisibility(hasText ? View.VISIBLE : View.GONE);
            if (hasText) {
                view.setText(text);
            }
        }
    }
}
