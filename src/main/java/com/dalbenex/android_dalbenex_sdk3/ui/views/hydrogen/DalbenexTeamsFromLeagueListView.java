/*
 * Inflates a list container and appends one TeamListItem for each PageSection passed to setTeams.
 * Each row shows the section's title and loads its image, with a placeholder logo looked up from
 * the configured league name and the title. A tap on a row passes that row's link URL to the
 * current TeamClickedListener.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;

public class DalbenexTeamsFromLeagueListView extends BaseApiDrivenView {

    private LinearLayout teamContainer;
    /**
     * Read when a row is tapped, not when rows are built, so it can be set before or after
     * setTeams. While it is null, taps do nothing.
     */
    private TeamClickedListener listener;

    public void setTeamClickedListener(TeamClickedListener listener) {
        this.listener = listener;
    }

    public DalbenexTeamsFromLeagueListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DalbenexTeamsFromLeagueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DalbenexTeamsFromLeagueListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_teams_list, this);
        this.teamContainer = (LinearLayout)findViewById(R.id.team_list_container);
    }

    /**
     * Rows are appended to teamContainer and old ones are never removed, so each call adds to
     * whatever earlier calls built.
     */
    public void setTeams(List<PageSection> teams) {
        for(PageSection curTeam : teams) {
            // Captured per row as a final local, so each row's click handler reports its own
            // section's link.
            final String linkUrl = curTeam.getLinkUrl();
            TeamListItem curTeamView = new TeamListItem(getContext());
            curTeamView.setTeamName(curTeam.getTitle());
            Integer placeholder = ImageUtils.getTeamLogoResIdFromResources(ConfigUtils.getLeagueName(), curTeam.getTitle());
            ImageUtils.loadImageInto(curTeam.getImageUrl(), placeholder, curTeamView.getLogoView());
            curTeamView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTeamTapped(linkUrl);
                            }
                        }
                    }
            );
            this.teamContainer.addView(curTeamView);
        }
    }

    public interface TeamClickedListener {
        void onTeamTapped(String teamLandingUrl);
    }
}
