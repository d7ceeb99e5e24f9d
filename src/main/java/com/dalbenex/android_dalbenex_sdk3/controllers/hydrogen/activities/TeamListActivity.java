package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.TeamItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.League;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.StickyHeaderItemDecoration;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the teams of the league named by the LEAGUE_NAME extra: favorites first, then the others
 * under letter headers that stick to the top while scrolling. A row opens its team; the star adds
 * or removes the team from the favorites and the list is regrouped.
 */
public class TeamListActivity extends BaseDalbenexActivity {

    private TeamItemAdapter teamItemAdapter;

    /**
     * The teams last shown, sorted by name, kept to regroup them after a favorite changes.
     */
    private List<Team> teams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_layout_team_list_activity);

        String leagueName = getIntent().getStringExtra(Navigator.LEAGUE_NAME);
        getToolbar().setTitle(leagueName);

        RecyclerView teamList = (RecyclerView) findViewById(R.id.team_list_recycler_view);
        teamItemAdapter = new TeamItemAdapter(this, teams, new TeamItemAdapter.FavoriteListener() {
            @Override
            public void onFavoriteTapped(Team team) {
                // The toggle comes first, so tracking and the regrouped list see the new state.
                MiscFusedDataManager.getInstance().toggleFavorite(team);
                TrackingManager.doFavoriteTracking(TeamListActivity.this, team, team.isFavorite());
                if (team.isFavorite()) {
                    FirebaseWrapper.doFavoriteAddedFirebaseLog();
                }
                teamItemAdapter.clearAndAddAll(teams);
            }
        });
        teamList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        teamList.setAdapter(teamItemAdapter);
        teamList.addItemDecoration(new StickyHeaderItemDecoration(new StickyHeaderItemDecoration.StickyHeaderInterface() {
            @Override
            public boolean isHeader(int itemPosition) {
                return teamItemAdapter.isSection(itemPosition);
            }

            @Override
            public View getStickyHeaderView(ViewGroup parent) {
                return teamItemAdapter.getSectionView(parent);
            }

            @Override
            public void bindStickyHeaderValue(View headerView, int position) {
                teamItemAdapter.bindSectionValue(headerView, position);
            }
        }));

        showOrHideDimmerWithProgressBar(true);
        final MiscFusedDataManager miscFusedDataManager = MiscFusedDataManager.getInstance();
        League league = miscFusedDataManager.getLeague(leagueName);
        // Saved teams come first when there are any; the API result replaces them when the
        // number of teams changed.
        miscFusedDataManager.getTeamsFromLeague(league, null, false, new DataManagerCallback<List<Team>>() {
            @Override
            public void onInitialData(List<Team> data) {
                super.onInitialData(data);
                showTeamsOnUiThread(data);
            }

            @Override
            public void onBackgroundTasksComplete(List<Team> data) {
                showTeamsOnUiThread(data);
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
            }
        });
    }

    private void showTeamsOnUiThread(final List<Team> data) {
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                showOrHideDimmerWithProgressBar(false);
                if (data == null) {
                    return;
                }
                teams = new ArrayList<>(data);
                teamItemAdapter.clearAndAddAll(teams);
            }
        });
    }
}
