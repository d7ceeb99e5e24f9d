/*
 * Lists ordered items in a RecyclerView, fed either by cart items or by order items from the
 * network. The dataset is one raw list holding one kind or the other, and each setter swaps it in.
 * onBindViewHolder picks a branch by the runtime type of each element. Both branches reduce the
 * model to the same eight values and hand them to the holder's bind method, which fills the row
 * and shows or hides the size, custom option and message views. The thumbnail edge is measured on
 * the first onCreateViewHolder and then reused to build every image URL during binding.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderReviewItemAdapter extends RecyclerView.Adapter<OrderReviewItemAdapter.OrderReviewItemViewHolder> {

    /**
     * Thumbnail edge in pixels, used for both width and height of image URLs; 0 means not yet
     * measured. It is filled lazily in onCreateViewHolder because that is where a Context first
     * becomes available.
     */
    private int imageSizePx = 0;

    /**
     * Kept raw so it can hold either CartItem or MapiOrderItem elements. It starts as an empty
     * list and neither setter ever stores null, so it is never null.
     */
    private List dataset = new ArrayList();

    /**
     * A null list is ignored and the previous dataset stays. The list is kept by reference.
     */
    public void setCartItems(List<CartItem> cartItems) {
        if (cartItems != null) {
            dataset = cartItems;
            // The whole list is replaced, so a full refresh is sent rather than per-item changes.
            notifyDataSetChanged();
        }
    }

    /**
     * Same rules as setCartItems: null is ignored and the list is kept by reference.
     */
    public void setOrderItems(List<MapiOrderItem> orderItems) {
        if (orderItems != null) {
            dataset = orderItems;
            notifyDataSetChanged();
        }
    }

    @Override
    public OrderReviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Measured only once; later holders reuse the cached size, so a change in screen metrics
        // after the first creation is not picked up.
        if (imageSizePx == 0) {
            imageSizePx = ImageUtils.getImageWidthForThumbnailInPixels(parent.getContext());
        }

        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_item_ordered_layout, parent, false);
        return new OrderReviewItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(OrderReviewItemViewHolder holder, int position) {
        // An element that is neither a CartItem nor a MapiOrderItem matches no branch, and the
        // holder is not bound.
        Object model = dataset.get(position);

        if (model instanceof CartItem) {
            CartItem cartItem = (CartItem) model;
            Item catalogItem = cartItem.getItem();

            // A cart item without a catalog item or product gets no bind call.
            if (catalogItem != null && catalogItem.getProduct() != null) {
                Product product = catalogItem.getProduct();
                String imageUrl = ImageUtils
                        .getImageUrlWithHeightAndWidth(product.getPrimaryImageUrl(), imageSizePx, imageSizePx);

                String customOptionsText = DalbenexModelConverter
                        .convertCartCustomOptionsToCustomOptionDisplayText(cartItem.getCustomOptions());

                // The message depends only on the product's flag and comes from the shared site
                // settings singleton.
                String itemGtgtMessage = SiteSettingsFusedDataManager.getInstance().getGtgtMessageForCartOrCheckoutIfEnabled(product.getIsGtgt());

                // Prices and size come from the catalog item, while quantity and custom options
                // come from the cart item.
                holder.bind(imageUrl, product.getShortName(), catalogItem.getRetailPrice(), catalogItem.getSalePrice(),
                            cartItem.getQuantity(), catalogItem.getSize(), customOptionsText, itemGtgtMessage);
            }
        } else if (model instanceof MapiOrderItem) {
            MapiOrderItem orderItem = (MapiOrderItem) model;

            String imageUrl = ImageUtils.getImageUrlWithHeightAndWidth(orderItem.getProductImageURL(), imageSizePx, imageSizePx);

            String orderItemGtgtMessage = SiteSettingsFusedDataManager.getInstance().getGtgtMessageForCartOrCheckoutIfEnabled(orderItem.getIsGtgt());

            // Both prices are turned into BigDecimal so that both branches pass bind the same
            // price type. The custom options text arrives already formatted here, whereas the cart
            // branch must convert it.
            holder.bind(imageUrl, orderItem.getProductShortName(),
                        new BigDecimal(orderItem.getRetailPrice()), new BigDecimal(orderItem.getSalePrice()), orderItem.getQuantity(),
                        orderItem.getSize(), orderItem.getCustomOptionsDisplayText(), orderItemGtgtMessage);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the helper reports the list as empty, and its size otherwise.
        return CollectionUtils.isEmptyCollection(dataset) ? 0 : dataset.size();
    }

    /**
     * Holds the views of one ordered-item row. The casts assume the ids in
     * dalbenex_item_ordered_layout are these view types.
     */
    static class OrderReviewItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView productImage;
        private final DalbenexStyledTextView productNameText;
        private final DalbenexStyledTextView quantityText;
        private final DalbenexStyledTextView optionText;
        private final DalbenexStyledTextView optionLabelText;
        private final DalbenexStyledTextView customOptionText;
        private final DalbenexStyledTextView retailPriceText;
        private final DalbenexStyledTextView salePriceText;
        private final DalbenexStyledTextView gtgtMessageText;

        /**
         * Looks up every child view once per holder, so bind does no view searches. Each cast
         * fails with ClassCastException if the layout uses another view type for that id.
         */
        OrderReviewItemViewHolder(View rootView) {
            super(rootView);
            productImage = (ImageView) rootView.findViewById(R.id.product_image);
            productNameText = (DalbenexStyledTextView) rootView.findViewById(R.id.product_name);
            quantityText = (DalbenexStyledTextView) rootView.findViewById(R.id.quantity_text);
            optionText = (DalbenexStyledTextView) rootView.findViewById(R.id.option_text);
            optionLabelText = (DalbenexStyledTextView) rootView.findViewById(R.id.option_label_text);
            customOptionText = (DalbenexStyledTextView) rootView.findViewById(R.id.custom_option_text);
            retailPriceText = (DalbenexStyledTextView) rootView.findViewById(R.id.product_price);
            salePriceText = (DalbenexStyledTextView) rootView.findViewById(R.id.product_sale_price);
            gtgtMessageText = (DalbenexStyledTextView) rootView.findViewById(R.id.gtgt_message_text);
        }

        void bind(String imageUrl, String productName, BigDecimal retailPrice, BigDecimal salePrice,
                  int quantity, String size, String customOptionsText, String gtgtMessage) {
            // The URL is passed through addProtocolToUrlStub before loading, so a stub without a
            // protocol can still be loaded.
            ImageUtils.loadImageInto(ImageUtils.addProtocolToUrlStub(imageUrl), productImage);
            productNameText.setText(productName);
            // Quantity is shown as plain integer text, for example 3 becomes "3".
            quantityText.setText(Integer.toString(quantity));

            // The retail and sale price pair is formatted by the shared helper, which also decides
            // how the two price views look.
            ProductViewUtils.setupProductPrice(retailPriceText, salePriceText, retailPrice, salePrice);

            // Set and show/hide the item size view components.
            ViewUtils.showOrHideViews(!StringUtils.isBlank(size), optionLabelText, optionText);

            // Use the item size if it is not blank.
            if (!StringUtils.isBlank(size)) {
                // When size is blank, the label and value are hidden above, and the old text is
                // left in place but not visible.
                optionText.setText(size);
            }

            // Set and show/hide the item custom option view components.
            // A blank value makes the view invisible so it still keeps its space in the layout.
            if (StringUtils.isBlank(customOptionsText)) {
                customOptionText.setVisibility(View.INVISIBLE);
            } else {

                // Show the custom options.
                customOptionText.setVisibility(View.VISIBLE);

                // Change custom options text.
                customOptionText.setText(customOptionsText);
            }

            // Set and show/hide the gt.gt message component.
            // A blank value makes the view invisible so it still keeps its space in the layout.
            if (StringUtils.isBlank(gtgtMessage)) {
                gtgtMessageText.setVisibility(View.INVISIBLE);
            } else {

                gtgtMessageText.setVisibility(View.VISIBLE);
                gtgtMessageText.setText(gtgtMessage);
            }
        }
    }
}
