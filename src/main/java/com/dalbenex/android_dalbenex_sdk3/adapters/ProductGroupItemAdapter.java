/*
 * Shows a list of PageSection items as image-and-title tiles in a RecyclerView and reports taps
 * back to a listener. onCreateViewHolder inflates each tile and attaches one click handler to its
 * dimmer view. At tap time that handler looks up the section in the shared dataset by the holder's
 * current adapter position. onBindViewHolder pushes the section's image URL and title into the
 * holder. The listener is set separately through setupItemClickListener and may stay null, in
 * which case taps do nothing.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;

public class ProductGroupItemAdapter extends BaseDalbenexAdapter<PageSection> {
    private static final String TAG = ProductGroupItemAdapter.class.getSimpleName();
    /**
     * Set after construction and may be null, so the click handler checks it before calling.
     */
    private ProductGroupItemListener listener;

    public ProductGroupItemAdapter(List<PageSection> dataset) {
        super(dataset);
    }

    public void setupItemClickListener(ProductGroupItemListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public BaseDalbenexAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_api_driven_product_group_item, parent, false);
        final ProductGroupViewHolder viewHolder = new ProductGroupViewHolder(view);
        // The handler is attached once per holder, not on every bind, so it reads the position
        // when the tap happens rather than capturing the position the holder was bound with.
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // Skips taps on a holder whose position is no longer valid, so dataset.get is
                // never called with it.
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)){
                    return;
                }
                PageSection section = dataset.get(adapterPosition);
                if (listener != null) {
                    // The title is passed as the group name, which the listener interface allows
                    // to be null.
                    listener.onClick(section.getLinkUrl(), section.getTitle());
                }

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseDalbenexAdapter.BaseViewHolder holder, int position) {
        PageSection pageSection = dataset.get(position);
        ((ProductGroupViewHolder) holder).bind(pageSection.getImageUrl(), pageSection.getTitle());
    }

    static class ProductGroupViewHolder extends BaseDalbenexAdapter.BaseViewHolder{
        private View dimmerView;
        private ImageView imageView;
        private TextView nameView;

        ProductGroupViewHolder(View view) {
            super(view);
            dimmerView = view.findViewById(R.id.product_group_dimmer);
            imageView = (ImageView) view.findViewById(R.id.product_group_image);
            nameView = (TextView) view.findViewById(R.id.product_group_name);
        }

        void bind(String imageUrl, String title){
            ImageUtils.loadImageInto(imageUrl, imageView);
            nameView.setText(title);
        }

        void setOnClickListener(View.OnClickListener listener) {
            // Clicks are taken on the dimmer view only, not on the whole item view.
            this.dimmerView.setOnClickListener(listener);
        }
    }

    public interface ProductGroupItemListener {
        void onClick(String linkUrl, @Nullable String groupName);
    }

}
