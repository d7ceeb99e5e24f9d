/*
 * Lets the user pick a league and then one of its teams, writing each choice into the host
 * activity's current search. When the view is created it restores any league and team already in
 * that search. It fetches the league list, and the selected league's teams, through the shared
 * data manager, and redraws as initial and background-refreshed results arrive. Two collapsible
 * lists (league rows in a LinearLayout, teams in a RecyclerView) sit under two headers. The
 * teamsOpen and leaguesOpen flags decide which list shows and are reapplied on the UI thread after
 * each change; only those flags go into saved instance state.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.helium.adapters.HeliumTeamAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.DalbenexCollection;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.League;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSnackbar;
import com.dalbenex.android_dalbenex_sdk3.ui.views.helium.TextAndIcon;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseLeagueTeamFragment extends BaseHeliumFragment {
    private static final String TAG = "chooseLeagueTeam";
    /**
     * Upper bound on how many teams are requested for the selected league.
     */
    private static final int MAX_TEAMS = 50;

    private List<League> loadedLeagues;
    private League selectedLeague;
    private Team selectedTeam;
    private List<Team> teamsForSelectedLeague;
    private HeliumTeamAdapter teamAdapter;
    private LinearLayout leaguesContainer;
    private RecyclerView teamsContainer;
    private TextAndIcon leagueHeader;
    private TextAndIcon teamHeader;

    private static final String TEAM_OPEN = "teamOpen";
    private static final String LEAGUE_OPEN = "leagueOpen";

    /**
     * Visibility flags for the two lists; they only take effect when
     * toggleTeamAndLeagueListVisibility runs.
     */
    private boolean teamsOpen;
    private boolean leaguesOpen;

    /**
     * Must run after the activity has set up its current search, or it throws; onCreateView calls
     * it before any view is inflated.
     */
    private void getSavedStateFromActivity() {
        if (activity.getCurrentSearch() == null) {
            throw new IllegalStateException("Ensure current search is initialized before calling getSavedStateFromActivity");
        }

        // Both names are read into locals before either selection calls updateSearch, so the team
        // name used below is the one from before the league update.
        String leagueName = activity.getCurrentSearch().getLeagueName();
        String teamName = activity.getCurrentSearch().getTeamName();
        if (leagueName != null) {
            setSelectedLeagueAndGetTeams(MiscFusedDataManager.getInstance().getLeague(leagueName));
        }

        if (teamName != null) {
            setSelectedTeamAndUpdateSearch(MiscFusedDataManager.getInstance().getLocalTeam(teamName));
        }

        // Leagues are fetched only when none are held yet, so a recreated view with retained
        // leagues skips the request.
        if (loadedLeagues == null || loadedLeagues.isEmpty()) {
            MiscFusedDataManager.getInstance().getLeagues(new DataManagerCallback<List<League>>() {
                @Override
                public void onInitialData(List<League> result) {
                    super.onInitialData(result);
                    loadedLeagues = result;
                    drawLeagues();
                }

                @Override
                public void onBackgroundTasksComplete(List<League> result) {
                    loadedLeagues = result;
                    // Redraws when the container isn't built yet or the row count differs from the
                    // fresh result; a same-size list with different names is not redrawn here.
                    if (leaguesContainer == null || result.size() != leaguesContainer.getChildCount()) {
                        drawLeagues();
                    }
                }

                @Override
                public void onError(String errorMessage, RetryOnErrorCallback callback) {
                    showError(errorMessage, callback);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getSavedStateFromActivity();

        // Restored flags replace any values the data callbacks may already have set during
        // getSavedStateFromActivity.
        if (savedInstanceState != null) {
            leaguesOpen = savedInstanceState.getBoolean(LEAGUE_OPEN, false);
            teamsOpen = savedInstanceState.getBoolean(TEAM_OPEN, false);
        }
        View result = inflater.inflate(R.layout.dalbenex_choose_league_and_team_fragment_layout, container, false);

        leaguesContainer = (LinearLayout) result.findViewById(R.id.leagues);
        teamsContainer = (RecyclerView) result.findViewById(R.id.teams);
        // The adapter starts empty and a new one is built with each view, so cached teams are
        // copied into it further down.
        teamAdapter = new HeliumTeamAdapter(new ArrayList<Team>(), new HeliumTeamAdapter.TeamListener() {
            @Override
            public void onTeamTapped(Team team) {
                teamsOpen = false;
                setSelectedTeamAndUpdateSearch(team);
                drawTeamHeader();
                toggleTeamAndLeagueListVisibility();
            }
        });
        teamsContainer.setAdapter(teamAdapter);
        teamsContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        teamsContainer.setNestedScrollingEnabled(false);

        leagueHeader = (TextAndIcon) result.findViewById(R.id.league_header);
        teamHeader = (TextAndIcon) result.findViewById(R.id.team_header);

        leagueHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening one list always closes the other, so at most one list is open after a
                // header tap.
                leaguesOpen = !leaguesOpen;
                teamsOpen = false;
                toggleTeamAndLeagueListVisibility();
            }
        });

        teamHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamsOpen = !teamsOpen;
                leaguesOpen = false;
                toggleTeamAndLeagueListVisibility();
            }
        });

        // With no league chosen the league list is forced open, overriding a restored closed
        // state.
        if (selectedLeague == null) {
            leaguesOpen = true;
            toggleTeamAndLeagueListVisibility();
        }

        // Leagues that arrived before the container existed are drawn now that it does.
        if (loadedLeagues != null && loadedLeagues.size() > 0) {
            drawLeagues();
        }

        if (teamsForSelectedLeague != null && teamsForSelectedLeague.size() > 0) {
            teamAdapter.clear();
            teamAdapter.addAll(teamsForSelectedLeague);
        }

        drawLeagueHeader();
        drawTeamHeader();

        // Applies the final combination of restored, forced and loaded flags to both lists.
        toggleTeamAndLeagueListVisibility();

        return result;
    }

    /**
     * Reconciles league rows in place, keeping a row whose tag matches the league name at its
     * index and inserting a new row otherwise, then trimming surplus rows from the end. Example:
     * rows [A,B,C] with loaded [A,C] gives A kept, C inserted at 1 → [A,C,B,C], then trimmed to
     * [A,C].
     */
    private void drawLeagues() {
        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < loadedLeagues.size(); i++) {
                    final League currentLeague = loadedLeagues.get(i);
                    addViewToLayoutForLeagueOrTeam(leaguesContainer, i, currentLeague, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Choosing a league empties the team list at once, starts the team
                            // fetch, switches to the team list and clears the team choice;
                            // clearing with null leaves the activity's search untouched.
                            teamAdapter.clear();
                            setSelectedLeagueAndGetTeams(currentLeague);
                            drawLeagueHeader();
                            leaguesOpen = false;
                            teamsOpen = true;
                            toggleTeamAndLeagueListVisibility();
                            setSelectedTeamAndUpdateSearch(null);
                            drawTeamHeader();
                            teamHeader.setText(getString(R.string.dalbenex_teams));
                            teamHeader.getInternalImageView().setVisibility(View.GONE);
                        }
                    });
                }
                if (leaguesContainer.getChildCount() > loadedLeagues.size()) {
                    leaguesContainer.removeViews(loadedLeagues.size(), leaguesContainer.getChildCount() - loadedLeagues.size());
                }
                toggleTeamAndLeagueListVisibility();
            }
        });
    }

    /**
     * Matching is by the tag that createTextAndIconForCurrentCollection sets to the collection
     * name; an existing row at the index that doesn't match is pushed down rather than replaced.
     */
    void addViewToLayoutForLeagueOrTeam(LinearLayout targetLayout, int index, DalbenexCollection collection, View.OnClickListener l) {
        String name = collection.getName();
        if (targetLayout.getChildAt(index) == null
                || !targetLayout.getChildAt(index).getTag().equals(name)) {
            targetLayout.addView(createTextAndIconForCurrentCollection(collection, l), index);
        }
    }

    /**
     * Touches the adapter directly, so callers post it to the UI thread.
     */
    private void drawTeams() {
        teamAdapter.clear();
        teamAdapter.addAll(teamsForSelectedLeague);
        toggleTeamAndLeagueListVisibility();
    }

    /**
     * Expects a non-null league because its name is read immediately; the search update carries
     * only the league name.
     */
    private void setSelectedLeagueAndGetTeams(League league) {
        selectedLeague = league;
        SearchParameters.SBuilder builder = new SearchParameters.SBuilder();
        builder.setLeagueName(selectedLeague.getName());
        activity.updateSearch(builder.build());
        getTeamsForSavedLeague();
    }

    private void getTeamsForSavedLeague() {
        // Results may arrive off the UI thread, which is why drawing is posted through
        // ThreadUtils.
        MiscFusedDataManager.getInstance().getTeamsFromLeague(selectedLeague, MAX_TEAMS, false, new DataManagerCallback<List<Team>>() {
            @Override
            public void onInitialData(List<Team> result) {
                super.onInitialData(result);
                teamsForSelectedLeague = result;
                // An empty league closes the team list instead of showing an empty one.
                if (result.isEmpty()) {
                    teamsOpen = false;
                    toggleTeamAndLeagueListVisibility();
                } else {
                    teamsOpen = true;
                    ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            drawTeams();
                        }
                    });
                }
            }

            @Override
            public void onBackgroundTasksComplete(List<Team> result) {
                teamsForSelectedLeague = result;

                // Redraws only when the count differs from the teams currently in the team
                // adapter.
                if (result.size() != teamAdapter.getItemCount()) {
                    teamsOpen = true;
                    ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            drawTeams();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage, RetryOnErrorCallback callback) {
                showError(errorMessage, callback);
            }
        });
    }

    /**
     * Shown on the picker's own screen, as BaseDalbenexActivity shows its errors.
     */
    private void showError(final String errorMessage, final RetryOnErrorCallback callback) {
        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                DalbenexSnackbar.make((ViewGroup) activity.findViewById(R.id.main_fragment_container), errorMessage,
                        callback == null ? -3 : Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.dalbenex_retry_action, callback == null ? null : new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onRetry();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * With no league the header shows the generic label and hides its icon; otherwise it shows the
     * name and loads the league image into the icon.
     */
    private void drawLeagueHeader() {
        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (selectedLeague == null) {
                    leagueHeader.setText(getString(R.string.dalbenex_leagues));
                    leagueHeader.getInternalImageView().setVisibility(View.GONE);
                } else {
                    leagueHeader.setText(selectedLeague.getName());
                    leagueHeader.getInternalImageView().setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(ImageUtils.addProtocolToUrlStub(selectedLeague.getImageUrl()))
                            .fit()
                            .into(leagueHeader.getInternalImageView());
                }
            }
        });
    }

    /**
     * A null team only clears the local field, so the search keeps whatever team name it held.
     */
    private void setSelectedTeamAndUpdateSearch(Team team) {
        selectedTeam = team;
        if (selectedTeam != null) {
            SearchParameters.SBuilder builder = new SearchParameters.SBuilder();
            builder.setTeamName(selectedTeam.getName());
            activity.updateSearch(builder.build());
        }
    }

    /**
     * When the selected team has no image URL the icon's visibility is left as it was before.
     */
    private void drawTeamHeader() {
        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (selectedTeam == null) {
                    teamHeader.setText(getString(R.string.dalbenex_teams));
                    teamHeader.getInternalImageView().setVisibility(View.GONE);
                } else {
                    teamHeader.setText(selectedTeam.getName());
                    if (selectedTeam.getImageUrl() != null) {
                        teamHeader.getInternalImageView().setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(ImageUtils.addProtocolToUrlStub(selectedTeam.getImageUrl()))
                                .fit()
                                .into(teamHeader.getInternalImageView());
                    }
                }
            }
        });
    }

    /**
     * The image is loaded only when a URL exists; the tag is what later reconciliation compares
     * against.
     */
    TextAndIcon createTextAndIconForCurrentCollection(DalbenexCollection collection, View.OnClickListener listener) {
        String name = collection.getName();

        TextAndIcon result = new TextAndIcon(getContext());

        if (collection.getImageUrl() != null) {
            String imageUrl = ImageUtils.addProtocolToUrlStub(collection.getImageUrl());
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .into(result.getInternalImageView());
        }

        result.setTag(name);
        result.setText(name);
        result.setOnClickListener(listener);
        return result;
    }

    /**
     * Posted to the UI thread so it can be called from data callbacks as well as click handlers.
     */
    private void toggleTeamAndLeagueListVisibility() {
        ThreadUtils.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                ViewUtils.showOrHideViews(teamsOpen, teamsContainer);
                ViewUtils.showOrHideViews(leaguesOpen, leaguesContainer);
            }
        });
    }

    /**
     * Only the open flags are saved; the selections themselves are rebuilt from the activity's
     * current search.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(TEAM_OPEN, teamsOpen);
        outState.putBoolean(LEAGUE_OPEN, leaguesOpen);
    }
}
