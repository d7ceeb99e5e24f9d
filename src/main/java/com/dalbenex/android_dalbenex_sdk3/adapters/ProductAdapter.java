/*
 * Binds product tiles for a product list, where each element pairs a Product with a free-shipping
 * message string. Taps on a tile's container read the holder's current adapter position and pass
 * the product and its image view to the listener. During binding, that image view gets a
 * transition name unique to its position. The shouldDisplayShortName flag, replaced together with
 * the data in clearAndAddAll, chooses between short and full names when a row is bound.
 * updateFreeShipMessageForProducts swaps in a whole new list only when its size matches the
 * current one, and refreshes just the given position range.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexFlowLayout;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexColorSwatchView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexSquareImageView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.SRPPriceFormatter;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends BaseDalbenexAdapter<Pair<Product, String>> {

    /**
     * Log tag used for every FanLog error in this adapter and its holder.
     */
    private static final String TAG = "ProductAdapter";

    /**
     * Passed as the last argument when asking for the buy more save more message; it is fixed at
     * false for every tile.
     */
    private static final boolean SRP_IS_SMART_EXCLUSION = false;

    /**
     * Used as both width and height of the requested image. updateImageWidth does not notify the
     * adapter, so a new width only reaches rows bound after the call.
     */
    private int imageWidth;

    /**
     * Read at bind time. When it is true the tile shows getShortName, and otherwise getName.
     */
    private boolean shouldDisplayShortName;

    private final ProductSelectedListener listener;

    public ProductAdapter(List<Pair<Product, String>> data, int imageWidth, boolean shouldDisplayShortName, ProductSelectedListener listener) {
        super(data);
        this.listener = listener;
        this.imageWidth = imageWidth;
        this.shouldDisplayShortName = shouldDisplayShortName;
    }


    /**
     * The data and the name flag are replaced together. Rows bound from now on read the new flag.
     */
    public void clearAndAddAll(List<Pair<Product, String>> data, boolean shouldDisplayShortName) {
        super.clearAndAddAll(data);
        this.shouldDisplayShortName = shouldDisplayShortName;
    }

    public void updateImageWidth(int newWidth) {
        this.imageWidth = newWidth;
    }

    @Override
    public BaseDalbenexAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_product_list_product_layout, parent, false);
        final ProductViewHolder holder = new ProductViewHolder(root);
        // The listener is attached once per holder, and the position is read at tap time rather
        // than captured here, because the holder is recycled across positions.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Taps are ignored when the helper reports the position as invalid, or when the
                // pair or its product is null.
                if (!CollectionUtils.isInvalidRecyclerViewPosition(pos)
                        && dataset.get(pos) != null
                        && dataset.get(pos).first != null) {
                    Product product = dataset.get(pos).first;
                    View productImageView = holder.getImageView();
                    listener.onProductSelected(product, productImageView);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseDalbenexAdapter.BaseViewHolder bvh, int position) {
        ProductViewHolder holder = (ProductViewHolder) bvh;
        // A null pair, or a pair with a null product, leaves the holder unbound.
        if(!CollectionUtils.isInvalidRecyclerViewPosition(position)
                && dataset.get(position) != null) {

            Pair<Product, String> productFreeShipMessagePair = dataset.get(position);
            if (productFreeShipMessagePair.first != null) {

                Product product = productFreeShipMessagePair.first;
                String freeShipMessage = productFreeShipMessagePair.second;
                // Gives the image a position-based transition name, so the image view passed to
                // the listener can be matched in a shared element transition.
                holder.setTransitionNameForImageView(position);

                String productName = product.getName();
                if (shouldDisplayShortName){
                    productName= product.getShortName();
                }
                // The top seller badge is shown when the product's vibrancy top selling message is
                // not blank.
                holder.bindData(productName, !StringUtils.isBlank(product.getVibrancyTopSellingMessage()), freeShipMessage, imageWidth, product);
            }
        }
    }

    /**
     * start and end are both inclusive. For example, start 4 and end 9 notify 6 items. The whole
     * list is replaced but only that range is refreshed. A size mismatch only logs an error and
     * changes nothing.
     */
    public void updateFreeShipMessageForProducts(List<Pair<Product, String>> updatedDataset, int start, int end) {
        if (dataset.size() == updatedDataset.size()) {
            dataset.clear();
            dataset.addAll(updatedDataset);
            notifyItemRangeChanged(start, end - start + 1);
        } else {
            FanLog.e(TAG, "The number of items in collection must be equal the number of items in dataset");
        }
    }

    /**
     * Holds the views of one product tile. Every field is set once in the constructor, and
     * bindData overwrites or hides each part so that a recycled tile shows nothing of its previous
     * product.
     */
    private static final class ProductViewHolder extends BaseDalbenexAdapter.BaseViewHolder {
        private RelativeLayout container;
        private DalbenexSquareImageView productImage;
        private DalbenexStyledTextView productPriceText;
        private DalbenexStyledTextView productSalePriceText;
        private DalbenexStyledTextView productDiscountPriceText;
        private DalbenexStyledTextView productName;
        private DalbenexStyledTextView vibrancySignal;
        private DalbenexStyledTextView additionalPromotionText;
        private DalbenexFlowLayout colorSwatchContainer;
        private DalbenexStyledTextView freeShipText;
        private DalbenexStyledTextView topSellerText;

        ProductViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.product_container);
            productImage = (DalbenexSquareImageView) itemView.findViewById(R.id.product_image);
            productPriceText = (DalbenexStyledTextView) itemView.findViewById(R.id.product_price);
            productSalePriceText = (DalbenexStyledTextView) itemView.findViewById(R.id.product_sale_price);
            productDiscountPriceText = (DalbenexStyledTextView) itemView.findViewById(R.id.product_discount_price);
            productName = (DalbenexStyledTextView) itemView.findViewById(R.id.product_name);
            vibrancySignal = (DalbenexStyledTextView) itemView.findViewById(R.id.vibrancy_signal);
            additionalPromotionText = (DalbenexStyledTextView) itemView.findViewById(R.id.additional_promotion_message);
            colorSwatchContainer = (DalbenexFlowLayout) itemView.findViewById(R.id.color_swatch_container);
            freeShipText = (DalbenexStyledTextView) itemView.findViewById(R.id.free_ship_message);
            topSellerText = (DalbenexStyledTextView) itemView.findViewById(R.id.top_seller);
        }

        void setOnClickListener(View.OnClickListener listener){
            container.setOnClickListener(listener);
        }

        void setTransitionNameForImageView(int position){
            // For example, position 3 gives the name "image_3".
            productImage.setTransitionName("image_" + position);
        }

        void bindData(String productName, boolean topSeller, String freeShipMessage, int imageWidth, Product product) {

            long productId = product.getProductId();



            // Populate product image.
            String imageUrl = product.getPrimaryImageUrl();

            // An empty URL logs and shows the placeholder instead of the previous image.
            if (!StringUtils.isEmpty(imageUrl)) {
                // Requests a square image of imageWidth pixels per side, shows the placeholder
                // while loading, and fit() scales the image to the view bounds.
                Picasso.get()
                        .load(ImageUtils.getImageUrlWithHeightAndWidth(imageUrl, imageWidth, imageWidth))
                        .placeholder(R.drawable.dalbenex_icon_placeholder)
                        .fit().into(productImage);
            } else {
                FanLog.e(TAG, "Product image url is empty - Product #: " + String.valueOf(productId));
                // Cancels any pending load for this recycled view, so an image of a previous
                // product cannot replace the placeholder later.
                Picasso.get().cancelRequest(productImage);
                productImage.setImageResource(R.drawable.dalbenex_icon_placeholder);
            }

            // Populate product price.
            if (product.getRetailPrice() != null) {
                // The formatter needs a non-null retail price. Without one, the price views are
                // not touched and only an error is logged.
                setupProductPrice(product);
            } else {
                FanLog.e(TAG, "Product price is null - Product #: " + String.valueOf(productId));
            }

            // Handle product vibrancy.
            String productVibrancySignal = product.getInventoryUrgencyMessage();
            boolean showVibrancySignal = !StringUtils.isBlank(productVibrancySignal);
            ViewUtils.showOrHideViews(showVibrancySignal, vibrancySignal);
            if (showVibrancySignal) {
                vibrancySignal.setText(productVibrancySignal);
                // The background colour is resolved from the view's own context each time the
                // signal is shown.
                vibrancySignal.setBackgroundColor(ContextCompat.getColor(vibrancySignal.getContext(), R.color.dalbenex_few_left_background));
            }

            // Handle GT.GT and buy more save more messaging.
            String gtgtBadge = SiteSettingsFusedDataManager.getInstance()
                    .getGtgtBadgeTextForProductIfValid(product);
            // Passes true as the second argument, with the fixed exclusion flag as the third.
            String buyMoreSaveMoreMessage = SiteSettingsFusedDataManager.getInstance()
                    .getBuyMoreSaveMoreMessageIfEnabledAndNotBlank(product, true, SRP_IS_SMART_EXCLUSION);

            // One view serves both promotions. It is shown if either text is non-empty, and the
            // GT.GT badge wins when both are present.
            ViewUtils.showOrHideViews(!StringUtils.isEmpty(gtgtBadge)
                    || !StringUtils.isEmpty(buyMoreSaveMoreMessage), additionalPromotionText);

            if (!StringUtils.isEmpty(gtgtBadge)) {
                additionalPromotionText.setText(gtgtBadge);
                // getDimension returns pixels, so the size is set in PX units to avoid scaling it
                // a second time. The badge uses the small text size and the buy more save more
                // message uses the default size.
                additionalPromotionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DalbenexContextManager.getApplicationContext().getResources().getDimension(R.dimen.dalbenex_default_small_text_size));
            } else if (!StringUtils.isEmpty(buyMoreSaveMoreMessage)) {
                additionalPromotionText.setText(buyMoreSaveMoreMessage);
                additionalPromotionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DalbenexContextManager.getApplicationContext().getResources().getDimension(R.dimen.dalbenex_default_text_size));
            }


            // Handle top sellers.
            ViewUtils.showOrHideViews(topSeller, topSellerText);

            // Populate product name.
            if (!StringUtils.isEmpty(productName)) {
                this.productName.setText(productName);
            } else {
                FanLog.e(TAG, "Product name is empty - Product #:" + String.valueOf(productId));
                // Cleared explicitly so a recycled tile does not keep the previous product's name.
                this.productName.setText("");
            }

            // Handle free ship messaging.
            boolean showFreeship = !StringUtils.isBlank(freeShipMessage);
            // The free-ship view is collapsed by setting its height to 0 rather than changing its
            // visibility. The params are set again afterwards so that the changed height triggers
            // a new layout.
            ViewGroup.LayoutParams lp = freeShipText.getLayoutParams();
            if (!showFreeship) {
                lp.height = 0;
            } else {
                // The message is parsed as HTML, so markup in it is rendered rather than shown as
                // text.
                freeShipText.setText(HtmlUtils.fromHtml(freeShipMessage));
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            freeShipText.setLayoutParams(lp);


            // Handle color swatches.
            List<ColorSwatch> colorSwatches = product.getColorSwatches();

            // Old swatches are removed first because the holder is reused. Without this, swatches
            // from earlier products would pile up.
            colorSwatchContainer.removeAllViews();
            if (colorSwatches != null && colorSwatches.size() > 0) {
                for (ColorSwatch colorSwatch : colorSwatches) {
                    DalbenexColorSwatchView colorSwatchView
                            = getColorSwatchView(colorSwatchContainer.getContext(), colorSwatch.getLinkedProductId(), colorSwatch.getHexColorCode());
                    colorSwatchContainer.addView(colorSwatchView);
                }
            }
        }

        private void setupProductPrice(Product product) {
            // Skips price setup when the container has no context, because the formatter needs
            // one.
            if (getContainer().getContext() == null) {
                return;
            }

            SRPPriceFormatter priceFormatter
                    = new SRPPriceFormatter(product, null, getContainer().getContext());
            ProductViewUtils.setupProductPrice(priceFormatter, productDiscountPriceText, productPriceText, productSalePriceText);
        }

        private DalbenexColorSwatchView getColorSwatchView(Context context, long linkedProductId, String hexColorCode) {
            DalbenexColorSwatchView colorSwatch = (DalbenexColorSwatchView)
                    LayoutInflater.from(context).inflate(R.layout.dalbenex_product_list_color_swatch_view, colorSwatchContainer, false);
            colorSwatch.setTag(String.valueOf(linkedProductId));
            colorSwatch.setFillColor(DalbenexColorParser.parseColor(hexColorCode));
            return colorSwatch;
        }

        public View getImageView() { return productImage; }
        public View getContainer() { return container; }
    }

    /**
     * Receives the tapped product together with its image view, which carries the position-based
     * transition name.
     */
    public interface ProductSelectedListener {
        void onProductSelected(Product product, View imageView);
    }
}
