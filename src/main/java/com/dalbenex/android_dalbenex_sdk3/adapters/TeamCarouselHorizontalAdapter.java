/*
 * Shows a horizontal carousel of teams followed by one extra tile for finding more favourites. The
 * extra tile is an empty Team appended to the end of the list, and getItemViewType treats the last
 * position as that tile, so the two must stay in step. Tapping a team's logo or name reports that
 * team to TeamListener, while a tap on the last tile calls onFindMoreFavoritesTapped instead. The
 * thumbnail pixel size is computed on the first onCreateViewHolder and reused when binding. The
 * listener must be set with setOnClickListener before any tap, because it is called without a null
 * check.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamCarouselHorizontalAdapter extends RecyclerView.Adapter<TeamCarouselHorizontalAdapter.TeamCarouselViewHolder>{
    private static final int TEAM_VIEW = 1;
    private static final int FIND_FAVORITES_VIEW = 2;

    /**
     * 0 means the size has not been computed yet; it is filled in on the first view creation,
     * which happens before binding.
     */
    private int imageSizePx = 0;

    private List<Team> dataset;

    private TeamListener clickListener;

    public TeamCarouselHorizontalAdapter(List<Team> dataset) {
        this.dataset = new ArrayList<>();

        // When CollectionUtils.isNullCollection accepts the list, the carousel starts empty, with
        // no find-favourites tile.
        if(CollectionUtils.isNullCollection(dataset)){ return; }

        this.dataset = dataset;

        // The given list itself is kept and a placeholder Team is appended to it, so the caller's
        // list grows by one; for example, 3 teams give 4 items, with positions 0 to 2 as teams and
        // 3 as the find-favourites tile.
        this.dataset.add(new Team());
    }

    /**
     * Replaces the list and appends the placeholder to it; a list that isNullCollection accepts
     * leaves the current data and tile unchanged.
     */
    public void setDataset(List<Team> dataset){
        if(CollectionUtils.isNullCollection(dataset)){ return; }
        this.dataset = dataset;
        this.dataset.add(new Team());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the find-favourites tile; for example, with 4 items, position 3
        // returns FIND_FAVORITES_VIEW.
        if(position == dataset.size()-1){
            return FIND_FAVORITES_VIEW;
        }
        return TEAM_VIEW;
    }

    @Override
    public TeamCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_team_carousel_item_view, parent, false);
        // Computed once, from the first parent's context, then reused for every bind.
        if(imageSizePx == 0){
            this.imageSizePx = ImageUtils.getImageWidthForThumbnailInPixels(parent.getContext());
        }

        final TeamCarouselViewHolder viewHolder = new TeamCarouselViewHolder(view);
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)){
                    return;
                }
                // The item type is checked again at tap time so that a tap on the placeholder Team
                // never reaches onTeamTapped.
                if(getItemViewType(adapterPosition) == TEAM_VIEW){
                    Team selectedTeam = dataset.get(adapterPosition);
                    clickListener.onTeamTapped(selectedTeam);
                }else{
                    clickListener.onFindMoreFavoritesTapped();
                }

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeamCarouselViewHolder holder, int position) {
        if(getItemViewType(position) == TEAM_VIEW) {
            Team team = dataset.get(position);
            // Asks for a square image of the cached thumbnail size.
            String imageUrl = ImageUtils.getImageUrlWithHeightAndWidth(team.getImageUrl(), this.imageSizePx, this.imageSizePx);
            holder.bind(imageUrl, team.getTeamLogoResId(), team.getName());
        }else{
            holder.bindFindMoreFavoritesItem();
        }
    }

    public void setOnClickListener(TeamListener clickListener) {
        this.clickListener = clickListener;
    }

    static class TeamCarouselViewHolder extends RecyclerView.ViewHolder {
        ImageView teamLogoView;
        DalbenexStyledTextView teamNameView;

        Context context;

        TeamCarouselViewHolder(View view) {
            super(view);
            teamLogoView = (ImageView) view.findViewById(R.id.team_logo);
            teamNameView = (DalbenexStyledTextView) view.findViewById(R.id.team_name);

            context = view.getContext();
        }

        void bind(String imageUrl, @Nullable Integer resId, String teamName){
            // With no logo resource id, the team name is shown as text in place of the image;
            // otherwise the image URL is loaded, with resId also given to ImageUtils.
            if(resId == null){
                ViewUtils.showOrHideViews(true, teamNameView);
                ViewUtils.showOrHideViews(false, teamLogoView);
                teamNameView.setText(teamName);
            }else{
                ViewUtils.showOrHideViews(false, teamNameView);
                ViewUtils.showOrHideViews(true, teamLogoView);
                ImageUtils.loadImageInto(imageUrl, resId, teamLogoView);
            }
        }

        void bindFindMoreFavoritesItem() {
            // Sets only the logo drawable and does not change which of the logo and the name is
            // visible.
            teamLogoView.setImageDrawable(context.getDrawable(R.drawable.dalbenex_ic_add_favorites));
        }

        void setOnClickListener(View.OnClickListener listener) {
            // Both views take the click, because bind shows only one of them at a time.
            teamLogoView.setOnClickListener(listener);
            teamNameView.setOnClickListener(listener);
        }
    }

    public interface TeamListener {
        void onFindMoreFavoritesTapped();
        void onTeamTapped(Team team);
    }
}
