/*
 * A RecyclerView that lists linked sites in a vertical LinearLayoutManager. setup copies the list
 * and hands it to a LinkedSiteAdapter. The adapter is created the first time a non-empty list
 * arrives, and later calls refill it through clearAndAddAll. Each row is inflated from a site
 * layout and shows a logo and a domain. Rows with missing data are blanked, and any pending image
 * request for them is cancelled.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.BaseDalbenexAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.UserLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Module used to show a list of sites that the current user is linked through.
 */
public class LoyaltyLinkedSiteModule extends RecyclerView {

    /**
     * Null until the first non-empty setup call; after that the same instance is refilled, not
     * replaced.
     */
    private LinkedSiteAdapter adapter;

    public LoyaltyLinkedSiteModule(Context context) {
        super(context);
        init();
    }

    public LoyaltyLinkedSiteModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoyaltyLinkedSiteModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A LinearLayoutManager built with only a context lays items out vertically.
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setup(List<UserLinkedSite> linkedSiteList) {
        // When the list counts as empty, setup returns at once and the rows already shown stay on
        // screen.
        if (CollectionUtils.isEmptyCollection(linkedSiteList)) {
            return;
        }
        // A shallow copy: the adapter keeps its own list, so the caller adding or removing items
        // does not affect it, but the UserLinkedSite objects are shared.
        List<UserLinkedSite> safeList = new ArrayList<>(linkedSiteList);
        if (adapter == null) {
            adapter = new LinkedSiteAdapter(safeList);
            setAdapter(adapter);
        } else {
            adapter.clearAndAddAll(safeList);
        }
    }

    /**
     * Declared static, so the adapter holds no reference to the enclosing view.
     */
    private static class LinkedSiteAdapter extends BaseDalbenexAdapter<UserLinkedSite> {

        LinkedSiteAdapter(List<UserLinkedSite> startingDataset) {
            super(startingDataset);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches item views itself. Passing
            // parent still gives the inflated view matching layout params.
            View v = inflater.inflate(R.layout.dalbenex_loyalty_linked_site_layout, parent, false);
            return new LinkedSiteViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
                return;
            }
            LinkedSiteViewHolder vh = (LinkedSiteViewHolder) holder;
            UserLinkedSite site = dataset.get(position);
            // A row needs a non-null site with both a logo URL and a domain. Otherwise bind is
            // skipped and the holder's logo and domain are cleared.
            if (site != null && !StringUtils.isEmpty(site.getStaticLogoUrl()) && !StringUtils.isEmpty(site.getDomain())) {
                vh.bind(site.getStaticLogoUrl(), site.getDomain());
            } else {
                // A recycled holder may still have an image load running from an earlier binding.
                // Cancelling it stops that result from filling a row that is being blanked.
                Picasso.get().cancelRequest(vh.logoIconView);
                vh.logoIconView.setImageDrawable(null);
                vh.siteUrlView.setText(null);
            }
        }

        static class LinkedSiteViewHolder extends BaseViewHolder {

            private ImageView logoIconView;
            private TextView siteUrlView;

            LinkedSiteViewHolder(View itemView) {
                super(itemView);
                logoIconView = itemView.findViewById(R.id.site_logo);
                siteUrlView = itemView.findViewById(R.id.site_url);
            }

            /**
             * url is the domain text shown beside the logo. It is set directly and is not loaded.
             */
            void bind(String logoUrl, String url) {
                ImageUtils.loadImageInto(logoUrl, null, null, logoIconView);
                siteUrlView.setText(url);
            }
        }
    }
}
