/*
 * Shows favorite TeamLocation entries as a list of team logos and passes the tapped entry to an
 * UnFavoriteListener. Each row's container gets its click listener once, in onCreateViewHolder.
 * That listener finds the item from the holder's current adapter position when the tap happens, so
 * it stays correct after rows move or the holder is reused. onBindViewHolder only loads the logo.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;

public class FindFavoritesFavoriteAdapter extends BaseDalbenexAdapter<TeamLocation> {

    /**
     * Set through setUnFavoriteListener. It must be set before any row is tapped, because the
     * click handler calls it directly.
     */
    private UnFavoriteListener unfavoriteListener;

    public FindFavoritesFavoriteAdapter(List<TeamLocation> dataset){
        super(dataset);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_layout_find_favorites_favorite_item, parent, false);
        final FavoriteViewHolder viewHolder = new FavoriteViewHolder(view);
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when CollectionUtils reports the holder's position as invalid.
                // This check comes before the position is used to index dataset.
                if (CollectionUtils.isInvalidRecyclerViewPosition(viewHolder.getAdapterPosition())) return;
                TeamLocation teamLocation = dataset.get(viewHolder.getAdapterPosition());
                unfavoriteListener.onUnFavoriteTapped(teamLocation);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
        // Only the logo resource id is bound; these rows show no team name.
        viewHolder.bind(getDataset().get(position).getTeamLogoResId());
    }

    private static class FavoriteViewHolder extends BaseDalbenexAdapter.BaseViewHolder{
        ImageView teamLogo;
        RelativeLayout teamContainer;

        FavoriteViewHolder(View view){
            super(view);
            teamLogo = view.findViewById(R.id.team_logo);
            teamContainer = view.findViewById(R.id.team_container);
        }

        void bind(Integer id){
            ImageUtils.loadImageInto(null, id,teamLogo);
        }

        void setOnClickListener(View.OnClickListener listener){
            teamContainer.setOnClickListener(listener);
        }
    }

    public void setUnFavoriteListener(UnFavoriteListener listener){
        this.unfavoriteListener = listener;
    }

    public interface UnFavoriteListener{
        void onUnFavoriteTapped(TeamLocation item);
    }
}
