/*
 * Binds a list of teams to recycler rows that show each team's name and an image loaded with
 * Picasso, and reports taps to a TeamListener. The click handler is attached once, when each view
 * holder is created. It looks up the team by the holder's adapter position at tap time, so a
 * recycled holder needs no new listener.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.BaseDalbenexAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.ui.views.helium.TextAndIcon;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HeliumTeamAdapter extends BaseDalbenexAdapter<Team>
{
    private final TeamListener listener;

    public HeliumTeamAdapter(List<Team> dataset, TeamListener listener)
    {
        super(dataset);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        Team team = dataset.get(position);
        TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
        teamViewHolder.setText(team.getName());
        if(team.getImageUrl() != null)
        {
            Picasso.get()
                    .load(ImageUtils.addProtocolToUrlStub(team.getImageUrl()))
                    .fit()
                    .into(teamViewHolder.getImageView());
        }
        else
        {
            // A recycled holder may still have a load pending from an earlier team. Cancelling it
            // and clearing the drawable keeps the old image off a team that has no image.
            Picasso.get().cancelRequest(teamViewHolder.getImageView());
            teamViewHolder.getImageView().setImageDrawable(null);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.helium_team_recycler_view_item, parent, false);
        final TeamViewHolder teamViewHolder = new TeamViewHolder(v);
        teamViewHolder.textAndIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The position is read at tap time rather than captured at creation, because the
                // same holder is reused for different rows.
                int adapterPosition = teamViewHolder.getAdapterPosition();
                // Taps are dropped when the helper rejects the position, so a stale holder never
                // indexes into dataset.
                if(CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition))
                {
                    return;
                }
                Team team = dataset.get(adapterPosition);
                listener.onTeamTapped(team);
            }
        });
        return teamViewHolder;
    }

    /**
     * Holds the row's TextAndIcon view with id data. Its internal image view is the target for
     * Picasso loads.
     */
    private static class TeamViewHolder extends BaseViewHolder
    {
        private TextAndIcon textAndIcon;

        private TeamViewHolder(View itemView)
        {
            super(itemView);
            textAndIcon = (TextAndIcon) itemView.findViewById(R.id.data);
        }

        public void setText(String text)
        {
            textAndIcon.setText(text);
        }

        private ImageView getImageView()
        {
            return textAndIcon.getInternalImageView();
        }
    }

    public interface TeamListener
    {
        void onTeamTapped(Team team);
    }
}
