/*
 * Shows a titled, horizontally scrolling list of teams backed by one adapter. init inflates the
 * layout and attaches a horizontal layout manager and an adapter over an empty list;
 * setupTeamCarousel then supplies title, teams and click listener, and refreshTeamCarousel later
 * swaps only the teams, keeping the title and listener.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.TeamCarouselHorizontalAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

import java.util.ArrayList;
import java.util.List;

public class TeamCarouselHorizontalView extends BaseApiDrivenView {

    private DalbenexStyledTextView titleView;
    private RecyclerView teamRecyclerView;
    private TeamCarouselHorizontalAdapter teamItemAdapter;

    public TeamCarouselHorizontalView(Context context) {
        super(context);
        init();
    }

    public TeamCarouselHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeamCarouselHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_team_carousel, this);
        titleView = findViewById(R.id.team_carousel_title);
        teamRecyclerView = findViewById(R.id.team_recycler_view);
        // Horizontal orientation with reverseLayout false lays items out from the start edge and
        // scrolls sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        teamRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is attached at once over an empty list so the recycler has one before data
        // arrives; later calls hand new data to this same adapter instead of creating another.
        teamItemAdapter = new TeamCarouselHorizontalAdapter(new ArrayList<>());
        teamRecyclerView.setAdapter(teamItemAdapter);
    }

    /**
     * May be called again; each call passes the new title, list and listener to the same title
     * view and adapter.
     */
    public void setupTeamCarousel(@NonNull List<Team> teams, String title, TeamCarouselHorizontalAdapter.TeamListener teamListener){
        titleView.setText(title);
        teamItemAdapter.setDataset(teams);
        teamItemAdapter.setOnClickListener(teamListener);
    }

    public void refreshTeamCarousel(@NonNull List<Team> teams){
        if (teamItemAdapter == null) {
            return;
        }
        teamItemAdapter.setDataset(teams);
    }
}
