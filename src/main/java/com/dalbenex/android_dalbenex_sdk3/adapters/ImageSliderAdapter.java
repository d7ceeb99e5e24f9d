/*
 * Pages through product image URLs in a ViewPager, one TouchImageView per page loaded with
 * Picasso, and reports the first image's load and any tap to an OnProductImageListener. The list
 * starts with the constructor's URL when that URL is non-empty. clearAndAddAll replaces the list
 * with sized URLs and notifies the pager. A data set observer then prefetches every URL into
 * Picasso's cache. After page 0 first loads successfully, its drawable is kept so that later
 * rebuilds of that page can show it while the image reloads.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.TouchImageView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {

    private final OnProductImageListener listener;
    private static final String TAG = ImageSliderAdapter.class.getSimpleName();
    /**
     * Backs getCount and instantiateItem. setupDataset refills it in place; it is never
     * reassigned.
     */
    private List<String> dataset = new ArrayList<>();
    private boolean allowZoom;
    /**
     * Drawable of page 0 from its first successful load. It is null until then, and while it is
     * null getView takes the preload path.
     */
    private Drawable prevDrawable = null;
    private Context context;

    public ImageSliderAdapter(@NonNull Context context,
                              @Nullable String imageUrl,
                              @NonNull final OnProductImageListener listener) {
        this.context = context;
        this.listener = listener;

        if (!StringUtils.isEmpty(imageUrl)) {
            dataset.add(imageUrl);
        }

        // Registered in the constructor so that each notifyDataSetChanged, such as the one in
        // setupDataset, calls fetch() for all current URLs and warms Picasso's cache before the
        // pages request them.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                for (String url : dataset) {
                    Picasso.get().load(url).fetch();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = dataset.get(position);
        View view = getView(container, url, position);

        view.setTag(position);
        // The view itself is returned as the page key; isViewFromObject compares it by identity
        // and destroyItem removes it from the container.
        container.addView(view);
        return view;
    }

    private View getView(ViewGroup container, final String url, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.dalbenex_large_product_page_image, container, false);
        final TouchImageView image = view.findViewById(R.id.image);

        // Page 0 before any successful load: onImagePreload fires on both success and error, so
        // the listener hears when the attempt settles either way. Only on success is the drawable
        // kept in prevDrawable.
        if (position == 0 && prevDrawable == null) {
            Picasso.get()
                    .load(url)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            prevDrawable = image.getDrawable();
                            listener.onImagePreload();
                        }

                        @Override
                        public void onError(Exception ex) {
                            listener.onImagePreload();
                        }
                    });
        } else if (position == 0) {
            //pass the previously loaded image as a placeholder while the image is loading
            Picasso.get()
                    .load(url)
                    .placeholder(prevDrawable)
                    .into(image);
        } else {
            // Pages other than 0 show a placeholder icon, and fit() resizes the image to the
            // view's bounds.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.dalbenex_icon_placeholder)
                    .fit()
                    .into(image);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductImageTapped(url);
            }
        });

        // Zoom is applied when the page is built, so setZoomable affects only pages instantiated
        // after the call.
        image.setCanScale(allowZoom);
        return view;
    }

    public String getImageUrlByPosition(final int index) {
        return dataset.get(index);
    }

    public void clearAndAddAll(List<String> imageList) {
        // A list that CollectionUtils treats as null leaves the current images in place.
        if (CollectionUtils.isNullCollection(imageList)) return;
        setupDataset(imageList);
    }

    public void setZoomable(boolean canZoom) {
        allowZoom = canZoom;
    }

    private void setupDataset(List<String> imageList) {
        // Half the screen width in pixels is used as both the height and the width of every sized
        // URL.
        int width = ImageUtils.getHalfWidthOfScreenInPixels(context);

        List<String> imageSet = new ArrayList<>(imageList.size());
        for(String imageUrl: imageList){

            // Full http URLs are kept as they are.
            if (!imageUrl.contains("http")) {
                // Any string without "http" is treated as an image path and turned into a URL
                // sized to width by width.
                imageUrl = ImageUtils.getImageUrlWithHeightAndWidth(imageUrl, width, width);
            }

            imageSet.add(imageUrl);
        }

        // The new list is built separately first and then copied in. This way dataset changes in
        // one step, and the prefetch triggered by the observer sees only the new URLs.
        dataset.clear();
        dataset.addAll(imageSet);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged.
        // It then destroys the pages and builds them again with the new URLs instead of keeping
        // the old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnProductImageListener {
        void onImagePreload();

        void onProductImageTapped(final String imageUrl);
    }
}
