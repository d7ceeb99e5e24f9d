/*
 * Shows the package items of an order as rows with a thumbnail, name, custom text, size and
 * quantity. A flag set at construction chooses between list mode and detail mode. In detail mode
 * the package item id and tracking key are appended to labels taken from the row layout. The
 * thumbnail size is computed once from the first parent context and reused to build every image
 * URL. The RecyclerView creates a holder before it binds one, so imageSizePx is already set when
 * URLs are built.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.PackageItem;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;

public class OrderItemAdapter extends BaseDalbenexAdapter<PackageItem> {

    /**
     * Zero means not yet computed. It is filled on the first onCreateViewHolder and then kept for
     * all rows, and both URL dimensions use this one value.
     */
    private int imageSizePx = 0;
    /**
     * Fixed for the adapter's lifetime. It picks the product name variant and decides whether the
     * id and tracking rows are shown.
     */
    private boolean isOrderDetail;

    public OrderItemAdapter(List<PackageItem> dataset, boolean isOrderDetail) {
        super(dataset);
        this.isOrderDetail = isOrderDetail;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_order_item, parent, false);
        // Computed only once, because the thumbnail width depends on the context and not on the
        // row.
        if (imageSizePx == 0) imageSizePx = ImageUtils.getImageWidthForThumbnailInPixels(parent.getContext());
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // When CollectionUtils reports the position as invalid, binding is skipped and the reused
        // holder keeps its previous content.
        if (CollectionUtils.isInvalidRecyclerViewPosition(position)) return;

        PackageItem packageItem = dataset.get(position);

        OrderItemViewHolder vh = (OrderItemViewHolder) holder;

        // For the DetailedOrderView, the full product name is displayed; for the list view
        // the shortname is displayed
        String productName = isOrderDetail ? packageItem.getProductName() : packageItem.getProductShortName();

        // Requests a square image of imageSizePx by imageSizePx for the item's image path.
        String url = ImageUtils.getImageUrlWithHeightAndWidth(packageItem.getImagePath(), imageSizePx, imageSizePx);
        vh.bind(isOrderDetail, packageItem.getPackageItemId(), packageItem.getTrackingKey(),
                url, productName, packageItem.getProductCustomText(), packageItem.getProductSize(),
                packageItem.getProductQuantity());
    }


    static class OrderItemViewHolder extends BaseViewHolder {
        private ImageView productImageView;
        private DalbenexStyledTextView productNameView;
        private DalbenexStyledTextView customOptionTextView;
        private DalbenexStyledTextView quantityView;
        private DalbenexStyledTextView optionView; // this holds the size of the product.
        private DalbenexStyledTextView trackingKeyTextView;
        private DalbenexStyledTextView productIdTextView;
        private CharSequence trackingKeyLabel;
        private CharSequence productIdLabel;


        OrderItemViewHolder(View itemView) {
            super(itemView);

            productImageView = itemView.findViewById(R.id.product_image);
            productNameView = itemView.findViewById(R.id.product_name);
            customOptionTextView = itemView.findViewById(R.id.custom_option_text);
            quantityView = itemView.findViewById(R.id.quantity);
            optionView = itemView.findViewById(R.id.option);
            trackingKeyTextView = itemView.findViewById(R.id.order_detail_tracking_key);
            productIdTextView = itemView.findViewById(R.id.order_detail_package_id);
            // The layout's text for these two views is captured once at creation, before any bind
            // changes it, so that each bind can reset to it. Reading the text later would pick up
            // an id or key appended by an earlier bind.
            trackingKeyLabel = trackingKeyTextView.getText();
            productIdLabel = productIdTextView.getText();
        }

        void bind(boolean isOrderDetailPage, Long packageItemId, String trackingKey, String imageUrl, String productName,
                  String customText, String size, int quantity) {

            ImageUtils.loadImageInto(imageUrl, productImageView);
            productNameView.setText(productName);

            customOptionTextView.setText(customText);
            // The quantity is converted to text rather than passed to setText as an int.
            quantityView.setText(String.valueOf(quantity));
            optionView.setText(size);

            // These are only shown for the DetailedOrderView
            if (isOrderDetailPage) {
                // Nothing here hides these views in list mode, so they keep the visibility set in
                // the layout. Because the mode is fixed per adapter, a holder never switches
                // between modes.
                productIdTextView.setVisibility(View.VISIBLE);
                trackingKeyTextView.setVisibility(View.VISIBLE);
                // The text the view had from the layout, such as a label, is restored and kept in
                // front of the value. packageItemId must be non-null here, since Long.toString
                // takes a primitive long.
                productIdTextView.setText(productIdLabel);
                trackingKeyTextView.setText(trackingKeyLabel);
                productIdTextView.append(Long.toString(packageItemId));
                // A null tracking key shows the no-tracking string resource after the label
                // instead of a key.
                trackingKeyTextView.append(trackingKey == null ?
                        trackingKeyTextView.getResources().getString(R.string.dalbenex_order_detail_no_tracking) : trackingKey);
            }
        }
    }
}
