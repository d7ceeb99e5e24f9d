/*
 * Lists TeamLocation entries as rows with a team logo, a team name and an add icon, and hands the
 * tapped entry to a FavoriteListener. Each holder gets one click listener in onCreateViewHolder.
 * That listener resolves the item from the holder's adapter position at tap time. onBindViewHolder
 * only refreshes the logo and name when a holder is reused for another row. A tap does not change
 * the dataset inside this adapter.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;

public class FindFavoritesTeamAdapter extends BaseDalbenexAdapter<TeamLocation> {

    /**
     * Optional; taps are dropped while it is null, and it can be replaced at any time because it
     * is read on each tap.
     */
    private FavoriteListener favoriteListener;
    private static final String TAG = FindFavoritesTeamAdapter.class.getSimpleName();

    public FindFavoritesTeamAdapter(List<TeamLocation> dataset) {
        super(dataset);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_team_item, parent, false);
        final TeamViewHolder viewHolder = new TeamViewHolder(view);
        viewHolder.setOnFavoriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation, because the
                // same holder is rebound to different rows as the list scrolls.
                int position = viewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
                    return;
                }
                final TeamLocation item = dataset.get(position);
                if (favoriteListener != null) {
                    favoriteListener.onFavoriteTapped(item);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TeamLocation item = dataset.get(position);
        TeamViewHolder vh = (TeamViewHolder) holder;
        vh.bind(item.getTeamLogoResId(), item.getTeam());
    }

    private static class TeamViewHolder extends BaseViewHolder {

        private RelativeLayout teamContainer;
        private ImageView teamLogoView;
        private TextView teamNameView;
        private ImageView addIcon;

        TeamViewHolder(View itemView) {
            super(itemView);
            teamContainer = itemView.findViewById(R.id.team_item_container);
            teamLogoView = itemView.findViewById(R.id.team_logo);
            teamNameView = itemView.findViewById(R.id.team_name);
            addIcon = itemView.findViewById(R.id.favorite_star);

            // Every row shows the same add drawable. It is set once when the holder is created
            // rather than on each bind, since it never depends on the item.
            addIcon.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.dalbenex_ic_add));
        }

        void setOnFavoriteClickListener(View.OnClickListener listener){
            teamContainer.setOnClickListener(listener);
        }

        void bind(final @Nullable Integer teamLogoId, final String teamName) {
            ImageUtils.loadImageInto(null, teamLogoId ,teamLogoView);
            teamNameView.setText(teamName);
        }
    }

    public void setFavoriteListener(FavoriteListener newListener) {
        this.favoriteListener = newListener;
    }

    public interface FavoriteListener {
        void onFavoriteTapped(TeamLocation item);
    }
}
