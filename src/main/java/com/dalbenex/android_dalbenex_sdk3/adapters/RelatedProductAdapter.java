/*
 * Shows related products as carousel tiles with an image, a name and prices, and forwards a tapped
 * product together with its image view to a RelatedProductListener. The listener is required at
 * construction and is called without a null check. Each holder works out its requested image size
 * once, as half the screen width. bind then asks for that size in the image URL before Picasso
 * fits the image into the square image view. How the regular and sale prices are shown is left to
 * ProductViewUtils.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexSquareImageView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

public class RelatedProductAdapter extends BaseDalbenexAdapter<Product> {
    private RelatedProductListener listener;

    public RelatedProductAdapter(List<Product> products, RelatedProductListener listener) {
        super(products);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_product_carousel_item, parent, false);

        final RelatedProductViewHolder relatedProductViewHolder = new RelatedProductViewHolder(view);

        // The whole product container takes the click; the handler is set once per holder and
        // reads the position when the tap happens.
        relatedProductViewHolder.productContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = relatedProductViewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)) {
                    return;
                }
                Product product = dataset.get(adapterPosition);
                // The holder's image view is handed over with the product, so the receiver has the
                // tapped tile's image view.
                listener.onProductSelected(product, relatedProductViewHolder.imageView);
            }
        });

        return relatedProductViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Product product = dataset.get(position);
        ((RelatedProductViewHolder) holder).bind(product.getName(), product.getPrimaryImageUrl(), product.getRetailPrice(), product.getSalePrice());
    }

    public interface RelatedProductListener{
        void onProductSelected(Product product,View imageView);
    }

    private static final class RelatedProductViewHolder extends BaseViewHolder {
        private View productContainer;
        private DalbenexStyledTextView priceText;
        private DalbenexStyledTextView salePriceText;
        private DalbenexStyledTextView name;
        private DalbenexSquareImageView imageView;

        private Context context;
        /**
         * Pixel size requested for both the width and the height of the image, computed once per
         * holder as half the screen width.
         */
        private int imageSize;

        RelatedProductViewHolder(View view) {
            super(view);

            this.productContainer = view.findViewById(R.id.product_container);
            this.priceText = (DalbenexStyledTextView) view.findViewById(R.id.product_price);
            this.salePriceText = (DalbenexStyledTextView) view.findViewById(R.id.product_sale_price);
            this.name = (DalbenexStyledTextView) view.findViewById(R.id.product_name);
            this.imageView = (DalbenexSquareImageView) view.findViewById(R.id.product_image);

            this.context = view.getContext();
            this.imageSize = ImageUtils.getHalfWidthOfScreenInPixels(this.context);
        }

        void bind(String name, String imageUrl, BigDecimal price, BigDecimal salePrice){
            this.name.setText(name);

            // Asks for an image of imageSize by imageSize, matching the square view; fit() then
            // scales the loaded image to the view's actual bounds.
            String imageUrlWithParameters = ImageUtils.getImageUrlWithHeightAndWidth(imageUrl, imageSize, imageSize);
            Picasso.get()
                    .load(imageUrlWithParameters)
                    .placeholder(R.drawable.dalbenex_icon_placeholder)
                    .fit()
                    .into(this.imageView);

            // Both price views and both amounts are handed over, so the helper decides how the
            // regular and sale prices appear together.
            ProductViewUtils.setupProductPrice(this.priceText, this.salePriceText, price, salePrice);
        }
    }
}
