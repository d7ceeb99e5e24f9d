/*
 * Lets the user pick favorite teams from a searchable list, shows the chosen teams in a horizontal
 * strip, and finishes with RESULT_OK from Done or RESULT_CANCELED from Skip. Team data and
 * favorite state live in the FindFavoritesDataManager singleton. After each favorite or
 * unfavorite, the team list is reloaded from the manager and the favorites adapter is updated to
 * match. On first creation the activity asks for location permission once. Whatever the answer,
 * showLocalTeams lists teams near the last known device location or, failing that, near a point
 * derived from the timezone, unless a search query is already typed.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.FindFavoritesFavoriteAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.FindFavoritesTeamAdapter;
import com.dalbenex.android_dalbenex_sdk3.managers.FindFavoritesDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.PermissionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class FindFavoritesActivity extends BaseDalbenexActivity {
    private static final String TAG = "FindFavoritesActivity";

    /**
     * Fine and coarse location are requested together and checked together before the device
     * location is read.
     */
    private final static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 1;

    public static final int REQUEST_CODE_FIND_FAVORITES = 1;

    /**
     * Bundle key under which hasRequestedPermission survives recreation, so that a rotation does
     * not prompt for location again.
     */
    private final static String PERMISSION_REQUESTED = "permission_requested";

    private FindFavoritesFavoriteAdapter favoriteAdapter;
    private FindFavoritesTeamAdapter teamAdapter;
    private Button skipButton;
    private RelativeLayout container;
    private TextView emptyFavoritesView;
    private SearchView searchView;
    private TextView teamsNearMe;

    /**
     * Set as soon as the permission flow starts and saved in onSaveInstanceState; when true,
     * onCreate skips the request.
     */
    private boolean hasRequestedPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_layout_find_favorites_activity);
        toggleAppBarLayout(false);
        setLeftDrawerLockMode(true);

        // The flag is restored only for a recreated activity that saved it; a fresh launch keeps
        // false and triggers the permission request at the end of onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey(PERMISSION_REQUESTED)) {
            hasRequestedPermission = savedInstanceState.getBoolean(PERMISSION_REQUESTED);
        }

        container = (RelativeLayout) findViewById(R.id.find_favorites_container);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.team_list);
        RecyclerView favoritesRecycler = (RecyclerView) findViewById(R.id.favorite_list);
        skipButton = (Button) findViewById(R.id.skip_button);
        Button doneButton = (Button) findViewById(R.id.done_button);
        FrameLayout actionContainer = (FrameLayout) findViewById(R.id.action_container);
        emptyFavoritesView = (TextView) findViewById(R.id.empty_favorites);
        searchView = (SearchView) findViewById(R.id.team_search_box);
        teamsNearMe = (TextView) findViewById(R.id.teams_near_me);

        actionContainer.setBackgroundColor(SiteSettingsFusedDataManager.getInstance().getSecondaryColor());

        // Skip calls FindFavoritesDataManager.finish() before returning RESULT_CANCELED, whereas
        // Done leaves the manager alone.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFavoritesDataManager.finish();

                setResult(RESULT_CANCELED);
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the search box or any child of it has focus, the first tap on Done only
                // hides the keyboard and moves focus to the container; a second tap then finishes
                // with RESULT_OK.
                if (!searchView.isFocused() && searchView.getFocusedChild() == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    KeyboardUtils.hideKeyboard(FindFavoritesActivity.this);
                    container.requestFocus();
                }
            }
        });

        // Both callbacks filter the list, on every keystroke and on submit; returning true marks
        // the event as handled so the SearchView does not act on it further.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchTeams(query);

                KeyboardUtils.hideKeyboard(FindFavoritesActivity.this);
                container.requestFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchTeams(newText);

                return true;
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Both adapters start from the manager's current lists, so favorites chosen earlier appear
        // as soon as the screen opens.
        teamAdapter = new FindFavoritesTeamAdapter(FindFavoritesDataManager.getInstance().getTeamsToDisplay());
        recycler.setAdapter(teamAdapter);

        final LinearLayoutManager favoritesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        favoritesRecycler.setLayoutManager(favoritesLayoutManager);

        favoriteAdapter = new FindFavoritesFavoriteAdapter(FindFavoritesDataManager.getInstance().getFavoriteList());
        favoritesRecycler.setAdapter(favoriteAdapter);

        teamAdapter.setFavoriteListener(new FindFavoritesTeamAdapter.FavoriteListener() {
            @Override
            public void onFavoriteTapped(TeamLocation teamLocation) {
                // The manager is updated first and the team list is then refetched from it, so the
                // list shows whatever the manager now wants displayed; the tapped team is then
                // appended to the favorites strip.
                FindFavoritesDataManager.getInstance().favoriteTeam(teamLocation);

                teamAdapter.clearAndAddAll(FindFavoritesDataManager.getInstance().getTeamsToDisplay());
                favoriteAdapter.add(teamLocation);

                toggleEmptyTeamsViewAndSkipButton();

                // Scrolls the strip to the new team; for example, with three favorites already
                // shown, the new one sits at index 3 and is brought into view. Nothing scrolls if
                // the team is not in the dataset.
                if (favoriteAdapter.getDataset() != null &&
                    favoriteAdapter.getDataset().indexOf(teamLocation) >= 0) {
                    favoritesLayoutManager.scrollToPosition(favoriteAdapter.getDataset().indexOf(teamLocation));
                }
            }
        });

        favoriteAdapter.setUnFavoriteListener(new FindFavoritesFavoriteAdapter.UnFavoriteListener() {
            @Override
            public void onUnFavoriteTapped(TeamLocation teamLocation) {
                // Mirrors the favorite path: the manager is updated first, then the team list is
                // refetched and the team is removed from the strip.
                FindFavoritesDataManager.getInstance().unFavoriteTeam(teamLocation);

                teamAdapter.clearAndAddAll(FindFavoritesDataManager.getInstance().getTeamsToDisplay());
                favoriteAdapter.remove(teamLocation);

                toggleEmptyTeamsViewAndSkipButton();
            }
        });

        // Run once here so the empty message and the Skip state match the favorites loaded at
        // startup.
        toggleEmptyTeamsViewAndSkipButton();

        if (!hasRequestedPermission) {
            requestForLocationPermission();
        }
    }

    /**
     * Shows the empty-favorites message when the strip has no dataset or no items. Skip stays
     * enabled only while the manager reports no changes to favorites, so it is disabled once a
     * team is added or removed.
     */
    private void toggleEmptyTeamsViewAndSkipButton() {
        boolean showEmptyView = favoriteAdapter == null ||
                                favoriteAdapter.getDataset() == null ||
                                favoriteAdapter.getDataset().size() == 0;

        emptyFavoritesView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        skipButton.setEnabled(!FindFavoritesDataManager.getInstance().hasUpdatesOnFavorites());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                showLocalTeams();
                break;
            default:
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestForLocationPermission() {
        // The flag is set before the system dialog appears, so a recreation while the dialog is
        // open does not request again.
        hasRequestedPermission = true;

        // When both permissions are already held, no dialog is needed and nearby teams load
        // straight away.
        if (!PermissionUtils.permissionsAlreadyGranted(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        } else {
            showLocalTeams();
        }
    }

    private void showLocalTeams() {
        // If a user has input a search query, ignore the request to load teams near them.
        if (!StringUtils.isBlank(searchView.getQuery().toString())) {
            return;
        }

        // The dimmer covers the lookup below and is hidden again just before the adapter is
        // refilled.
        showOrHideDimmerWithProgressBar(true);

        LatLng latLng = null;
        if (PermissionUtils.permissionsAlreadyGranted(this, PERMISSIONS)) {
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // With enabledOnly set to true, getBestProvider picks among currently enabled
                // providers. A blank provider name, a null last location or any exception leaves
                // latLng null.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);

                try {
                    String provider = locationManager.getBestProvider(criteria, true);

                    if (!StringUtils.isBlank(provider)) {
                        @SuppressWarnings("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);

                        if (location != null) {
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    }
                } catch (Exception e) {
                    FanLog.e(TAG, "Unable to retrieve the best provider for LocationManager " +
                                  "- Exception: " + e.getMessage());
                }
            }
        }

        // Reached when permission is missing, no provider qualifies, there is no last fix or the
        // lookup threw, so the manager gets an estimate even without a device location.
        if (latLng == null) {
            latLng = FindFavoritesDataManager.getLatLongBasedOnTimezone();
        }

        FindFavoritesDataManager.getInstance().setUserLatLng(latLng);

        // The manager computes nearby teams from the latLng just stored, so setUserLatLng must
        // come first. The "teams near me" heading shows only when at least one team comes back.
        List<TeamLocation> teamLocations = FindFavoritesDataManager.getInstance().getTeamsByCurrentUserLocation();

        ViewUtils.showOrHideViews(teamLocations.size() > 0, teamsNearMe);
        showOrHideDimmerWithProgressBar(false);
        teamAdapter.clearAndAddAll(teamLocations);
    }

    private void searchTeams(String query) {
        // Every query, including an empty one, goes to the manager. Whether the nearby heading
        // shows is decided by the manager's showTeamsNearMe, not by the result size.
        List<TeamLocation> teamLocations = FindFavoritesDataManager.getInstance().getTeamsBySearchString(query);

        ViewUtils.showOrHideViews(FindFavoritesDataManager.getInstance().showTeamsNearMe(), teamsNearMe);
        teamAdapter.clearAndAddAll(teamLocations);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PERMISSION_REQUESTED, hasRequestedPermission);

        super.onSaveInstanceState(outState);
    }
}
