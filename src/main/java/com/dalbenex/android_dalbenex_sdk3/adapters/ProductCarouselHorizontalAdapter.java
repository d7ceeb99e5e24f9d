/*
 * Shows products in a horizontal carousel, with each cell as wide as a fraction of the screen
 * width. That fraction is read from a float dimension resource in the holder's constructor and
 * applied to both the image and the cell container. Taps read the holder's current adapter
 * position and report the product and its image view to the listener. The thumbnail edge is
 * measured on the first onCreateViewHolder and then reused to size every image URL built while
 * binding.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class ProductCarouselHorizontalAdapter extends BaseDalbenexAdapter<Product> {

    /**
     * Thumbnail edge in pixels used when building image URLs; 0 means not yet measured.
     */
    private int imageSizePx = 0;

    private final ProductCarouselListener listener;

    public ProductCarouselHorizontalAdapter(List<Product> items, ProductCarouselListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public CarouselItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_layout_product_carousel_item, parent, false);

        // Measured only once; later holders reuse the cached value.
        if (imageSizePx == 0) {
            imageSizePx = ImageUtils.getImageWidthForThumbnailInPixels(parent.getContext());
        }

        final CarouselItemViewHolder holder =  new CarouselItemViewHolder(rootView);

        // Attached once per holder, with the position resolved at tap time because the holder is
        // recycled across positions.
        holder.productContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Ignore taps while the holder has no valid adapter position.
                if (CollectionUtils.isInvalidRecyclerViewPosition(pos)) {
                    return;
                }

                // Reads from the base adapter's list, so a position valid at tap time maps to the
                // product currently shown.
                Product item = dataset.get(pos);
                listener.onCarouselItemTapped(item, holder.imageView);
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        // The item count is simply the size of the base adapter's list.
        return dataset.size();
    }

    @Override
    public void onBindViewHolder(BaseDalbenexAdapter.BaseViewHolder holder, int position) {
        // Binding uses the short name, with the image URL sized to the cached thumbnail edge on
        // both sides.
        Product model = dataset.get(position);
        CarouselItemViewHolder vh = (CarouselItemViewHolder) holder;
        String imageUrl = ImageUtils.getImageUrlWithHeightAndWidth(model.getPrimaryImageUrl(), imageSizePx, imageSizePx);
        vh.bind(model.getShortName(), imageUrl, model.getRetailPrice(), model.getSalePrice());
    }

    private static final class CarouselItemViewHolder extends BaseDalbenexAdapter.BaseViewHolder {

        private Context context;

        private DalbenexSquareImageView imageView;
        private DalbenexStyledTextView name;
        private DalbenexStyledTextView priceText;
        private DalbenexStyledTextView salePriceText;
        private View productContainer;

        CarouselItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            // Calculate the width for the view depending on screen width.
            TypedValue dalbenexHorizontalProductCarouselImageRatio = new TypedValue();
            // getFloat reads a raw float, so the resource must be declared as a float-typed
            // dimension item. The true argument resolves references to another resource.
            context.getResources().getValue(R.dimen.dalbenex_horizontal_product_carousel_image_ratio,
                    dalbenexHorizontalProductCarouselImageRatio, true);

            int cellWidth = ImageUtils.getScaledWidthOfScreenInPixels(context,
                    dalbenexHorizontalProductCarouselImageRatio.getFloat());

            // Find controls.
            productContainer = itemView.findViewById(R.id.product_container);
            priceText = (DalbenexStyledTextView) itemView.findViewById(R.id.product_price);
            salePriceText = (DalbenexStyledTextView) itemView.findViewById(R.id.product_sale_price);
            name = (DalbenexStyledTextView) itemView.findViewById(R.id.product_name);
            imageView = (DalbenexSquareImageView) itemView.findViewById(R.id.product_image);

            // Set the control sizes.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The image width is set to the computed cell width, and the params are assigned again
            // so the change takes effect.
            layoutParams.width = cellWidth;
            imageView.setLayoutParams(layoutParams);

            // The cast holds only while productContainer is the root of the inflated layout,
            // because only the root gets RecyclerView params from inflating against the parent.
            RecyclerView.LayoutParams productContainerLayoutParams
                    = (RecyclerView.LayoutParams) productContainer.getLayoutParams();
            productContainerLayoutParams.width = cellWidth;
            productContainer.setLayoutParams(productContainerLayoutParams);
        }

        void bind(String title, String imageUrl, BigDecimal price, BigDecimal salePrice) {
            name.setText(title);
            // Shows the placeholder until the image loads, and fit() scales it to the view's
            // measured bounds.
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.dalbenex_icon_placeholder)
                    .fit()
                    .into(imageView);
            // The shared helper decides how the price and sale price views show the pair.
            ProductViewUtils.setupProductPrice(priceText, salePriceText, price, salePrice);
        }
    }

    /**
     * This adapter only calls onCarouselItemTapped. The shared image view passed with it is the
     * product image of the tapped cell.
     */
    public interface ProductCarouselListener {
        void onTitleTapped();
        void onCarouselItemTapped(Product item, View shareImageView);
    }
}
