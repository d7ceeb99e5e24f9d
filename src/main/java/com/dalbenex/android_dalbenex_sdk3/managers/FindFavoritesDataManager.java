/*
 * Keeps one shared instance that holds the user's favorite teams and a list of candidate teams for
 * a find-your-favorites screen. The constructor seeds the favorites from the local store, and
 * favoriteTeam and unFavoriteTeam move teams between the candidate list and the favorites.
 * Candidates come from a bundled JSON resource grouped by whole-degree longitude. They are either
 * matched against a search string, or gathered around the LatLng given to setUserLatLng, then
 * scored by league, logo and distance and sorted. Location lookups return an empty list until
 * setUserLatLng has been called. findFavoritesComplete hands the final favorites back to
 * MiscFusedDataManager on a background executor.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.location.Location;
import android.support.annotation.NonNull;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.utils.JsonUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FindFavoritesDataManager {

    private static final String TAG = "FindFavoritesDataManager";

    private static final String COLLEGE = "college";
    private static final String MLB = "mlb";
    private static final String MiLB = "milb";
    private static final String NBA = "nba";
    private static final String NHL = "nhl";
    private static final String NFL = "nfl";

    /**
     * Score parts added or subtracted in calculateTeamPoints for league, logo and distance band.
     */
    private static final int POINT_1 = 1;
    private static final int POINT_2 = 2;
    private static final int POINT_3 = 3;
    private static final int POINT_4 = 4;
    private static final int POINT_5 = 5;
    private static final int POINT_10 = 10;

    /**
     * Distance bands in meters, compared against Location.distanceBetween results in
     * calculateTeamPoints.
     */
    private static final int DISTANCE_RANGE_5000 = 5000;//5 km
    private static final int DISTANCE_RANGE_10000 = 10000;//10 km
    private static final int DISTANCE_RANGE_30000 = 30000;//30 km
    private static final int DISTANCE_RANGE_60000 = 60000;//60 km
    private static final int DISTANCE_RANGE_90000 = 90000;//90 km
    private static final int DISTANCE_RANGE_150000 = 150000;//150 km
    private static final int DISTANCE_RANGE_240000 = 240000;//240 km
    private static final int DISTANCE_RANGE_320000 = 320000;//320 km

    /**
     * Caps how far getTeamsByLocation widens its radius. The multiplier grows 0.75, 1.5, … 5.25,
     * and because 5.25 < 5.5 it takes one more step, so the widest radius is 6.0 × 160934 = 965604
     * m.
     */
    private static final double MAX_MULTIPLIER = 5.5;
    private static final double HUNDRED_MILES_TO_METERS = 160934;
    private static final double MULTIPILER_DISTANCE = 0.75;
    private static final double MULTIPILER_ADD_DISTANCE = 0.75;

    /**
     * Longitude and latitude thresholds used only by getLatLongBasedOnTimezone to pick a default
     * latitude.
     */
    private static final int MERIDIAN_EAST_80th = 80; //80°E
    private static final int MERIDIAN_WEST_10th = -10; //10°W

    private static final int PARALLEL_NORTH_40TH = 40; //40°N
    private static final int PARALLEL_NORTH_51TH = 51; //51°N
    private static final int EQUATOR = 0; //0° Equator

    /**
     * Offsets added to the truncated longitude to choose JSON buckets: -10 through 9, which is 20
     * buckets.
     */
    private static final int LONGITUDE_POS_START = -10;
    private static final int LONGITUDE_POS_END = 10;
    private static final int LONGITUDE_PER_HOURS = 15;//each time zone (one hour of difference)  around 15 degrees of longitude.
    private static final int MILLIS_PER_HOURS = 3600000; // there is 60000 millis in a minute. An hour have 60"minutes". So each hour should be 60000 * 60 = 3600000

    /**
     * Comparator results; returning SORT_DESC (-1) for the higher score puts the best teams first.
     */
    private static final int SORT_SAME = 0;
    private static final int SORT_ASC = 1;
    private static final int SORT_DESC = -1;

    /**
     * MAX_TEAMS is how many nearby teams the radius search tries to reach; MAX_TEAMS_DISPLAY caps
     * every list returned to callers.
     */
    private static final int MAX_TEAMS = 16;
    private static final int MAX_TEAMS_DISPLAY = 10;

    /**
     * Lazily built caches of the JSON resource; the map is keyed by longitude as a decimal string,
     * and the flat list joins all of its buckets.
     */
    private List<TeamLocation> teamsFromJson;
    private Map<String, List<TeamLocation>> teamsByLongitudeFromJson;

    /**
     * Current candidates, replaced by each location or search lookup and trimmed by favoriteTeam.
     */
    private List<TeamLocation> teamList;
    private String currentSearchString;
    /**
     * favoriteList is the working set the user edits. favoritesFromLocalDb is the snapshot taken
     * at construction and is only compared against, never edited.
     */
    private List<TeamLocation> favoriteList;
    private List<TeamLocation> favoritesFromLocalDb;
    private LatLng currentUserLatLng;

    private static FindFavoritesDataManager instance;

    /**
     * favoriteList receives the snapshot's elements in its own list object, so adding or removing
     * favorites leaves favoritesFromLocalDb unchanged.
     */
    private FindFavoritesDataManager() {
        teamList = new ArrayList<>();
        favoriteList = new ArrayList<>();
        favoritesFromLocalDb = new ArrayList<>();

        List<Team> teamListFromLocalDb = MiscFusedDataManager.getInstance().getFavoriteTeams();
        if(!teamListFromLocalDb.isEmpty()){
            favoritesFromLocalDb = DalbenexModelConverter.convertTeams(teamListFromLocalDb, true);
            favoriteList.addAll(favoritesFromLocalDb);
        }
    }

    public static FindFavoritesDataManager getInstance() {
        if (instance == null) {
            instance = new FindFavoritesDataManager();
        }

        return instance;
    }

    /**
     * Drops the instance so the next getInstance builds a new one and reloads favorites from the
     * local store.
     */
    public static synchronized void finish(){
        instance = null;
    }

    public List<TeamLocation> getFavoriteList() {
        return new ArrayList<>(favoriteList); //create a new list, from where all the logic should be done (NOT ON THE ORIGINAL favoriteList)
    }

    /**
     * True when the current favorites differ by team name from the snapshot loaded at
     * construction.
     */
    public boolean hasUpdatesOnFavorites(){
        return !areTheTeamLocationListsEqual(favoriteList, favoritesFromLocalDb);
    }

    /**
     * Order does not matter and names are compared case-insensitively. Sizes must match, and then
     * every entry of the first list must have a name match in the second; with duplicates, [A, A]
     * and [A, B] therefore count as equal.
     */
    public static boolean areTheTeamLocationListsEqual(List<TeamLocation> favoriteList, List<TeamLocation> favoritesFromLocalDb) {

        if(favoriteList == null || favoritesFromLocalDb == null || favoriteList.size() != favoritesFromLocalDb.size()){
            return false;
        }

        for(TeamLocation favorite : favoriteList){
            if(!doesTheListContainTheTeam(favoritesFromLocalDb, favorite)){
                return false;
            }
        }

        return true;
    }

    /**
     * Two entries with blank names match each other; otherwise names are compared ignoring case.
     */
    private static boolean doesTheListContainTheTeam(@NonNull List<TeamLocation> favoritesFromLocalDb, @NonNull TeamLocation favorite) {
        for(TeamLocation localTeamLocation : favoritesFromLocalDb) {

            boolean bool = false;

            if(StringUtils.isBlank(localTeamLocation.getTeam()) && StringUtils.isBlank(favorite.getTeam())){
                bool = true;
            }

            if(bool || localTeamLocation.getTeam().equalsIgnoreCase(favorite.getTeam())){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the team from the candidates so it is not shown both as a candidate and as a
     * favorite.
     */
    public void favoriteTeam(TeamLocation item) {
        //remove from the data list and save to the new favorite list
        teamList.remove(item);
        favoriteList.add(item);
    }

    /**
     * With no search active, the candidate list is rebuilt from the stored location, and its
     * return value is not needed because teamList is replaced as a side effect. With a search
     * active, the team is put back at the top only if its name still contains the search term.
     */
    public void unFavoriteTeam(TeamLocation item) {
        //remove from the favorite list
        favoriteList.remove(item);

        if (StringUtils.isBlank(currentSearchString)) {
            getTeamsByCurrentUserLocation();
        } else {
            if (item.getTeam().toLowerCase().contains(currentSearchString.toLowerCase())) {
                teamList.add(0, item);
            }
        }
    }

    public void setUserLatLng(LatLng latLng) {
        this.currentUserLatLng = latLng;
    }

    /**
     * Replaces the candidates with the scored, sorted teams near the stored location and returns
     * at most 10 of them. Without a location, teamList is left as it was.
     */
    public List<TeamLocation> getTeamsByCurrentUserLocation() {

        if (currentUserLatLng == null) {
            FanLog.w(TAG, "There's no information about current user latlng");

            return new ArrayList<>();
        }

        teamList.clear();
        teamList = getTeamsByLocation(currentUserLatLng);
        return getTeamsToDisplay();
    }

    /**
     * A blank term switches back to location mode. Otherwise it does a case-insensitive substring
     * scan over every team in the resource, skipping favorites and teams outside the store's
     * league, in the order the buckets were flattened; these results are neither scored nor
     * sorted.
     */
    public List<TeamLocation> getTeamsBySearchString(String searchTerm) {
        currentSearchString = searchTerm;

        if (StringUtils.isBlank(currentSearchString)) {
            return getTeamsByCurrentUserLocation();
        }

        teamList.clear();

        for (TeamLocation teamLocation : getTeamsFromJson()) {
            if (teamLocation.getTeam().toLowerCase().contains(searchTerm.toLowerCase()) && shouldAddThisTeam(teamLocation)) {
                teamList.add(teamLocation);
            }
        }

        return getTeamsToDisplay();
    }

    /**
     * True only in location mode, when there is at least one candidate.
     */
    public boolean showTeamsNearMe() {
        return (StringUtils.isBlank(currentSearchString) && teamList.size() > 0);
    }

    public List<TeamLocation> getTeamsToDisplay() {
        if (teamList.size() == 0) {
            return new ArrayList<>();
        }

        // Copies the first min(size, 10) candidates, so 16 candidates yield 10 and 4 yield 4;
        // callers never get teamList itself.
        return new ArrayList<>(teamList.subList(0, teamList.size() <= MAX_TEAMS_DISPLAY ? teamList.size() : MAX_TEAMS_DISPLAY));
    }

    /**
     * Runs on an executor thread, so the callback is invoked off the calling thread.
     */
    public void findFavoritesComplete(final boolean isOnboarding, final DataManagerCallback<List<TeamLocation>> dataManagerCallback) {
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                // During onboarding, local favorites are read again, and any team absent both from
                // the construction snapshot and from the working list is added. These are teams
                // saved to the local store after this instance was created.
                if(isOnboarding) {
                    List<Team> teamListFromLocalDb = MiscFusedDataManager.getInstance().getFavoriteTeams();
                    List<TeamLocation> teamLocationListFromLocalDb = DalbenexModelConverter.convertTeams(teamListFromLocalDb, true);

                    for (TeamLocation localTeamLocation : teamLocationListFromLocalDb) {
                        if(!doesTheListContainTheTeam(favoritesFromLocalDb, localTeamLocation)
                                && !doesTheListContainTheTeam(favoriteList, localTeamLocation)) {
                            favoriteList.add(localTeamLocation);
                        }
                    }
                }

                MiscFusedDataManager.getInstance().updateFavoritesFromFindYourFavorites(favoriteList);
                dataManagerCallback.onBackgroundTasksComplete(getFavoriteList());
            }
        });
    }

    /**
     * Integer math runs before the result becomes a double, so longitude is whole degrees. UTC-5:
     * -18000000 × 15 / 3600000 = -75, which is not > -10, giving latitude 40. UTC+1 gives 15 and
     * latitude 51. UTC+5:30 gives 82.5, truncated to 82, which is > 80, giving latitude 0.
     * getRawOffset leaves out daylight saving.
     */
    @NonNull
    public static LatLng getLatLongBasedOnTimezone() {
        // latitude goes from the equator (0°) to the poles (±90°)
        // each time zone covers around 15 degrees of longitude, so the raw offset in hours times 15 gives an approximate longitude

        double loc = (TimeZone.getDefault().getRawOffset() * LONGITUDE_PER_HOURS) / MILLIS_PER_HOURS;

        double lat = 0;
        if (loc > MERIDIAN_EAST_80th) {
            lat = EQUATOR;
        } else if (loc > MERIDIAN_WEST_10th) {
            lat = PARALLEL_NORTH_51TH;
        } else {
            lat = PARALLEL_NORTH_40TH;
        }

        return new LatLng(lat, loc);
    }

    /**
     * Parses the raw resource once per instance with Gson into buckets keyed by longitude string.
     */
    private Map<String, List<TeamLocation>> getTeamsByLongitudeFromJson() {
        if(teamsByLongitudeFromJson == null) {
            String teamsStr = JsonUtils.readJsonFromResource(R.raw.dalbenex_teams_by_location);

            Gson gson = new Gson();
            Type teamType = new TypeToken<Map<String, List<TeamLocation>>>() {
            }.getType();
            teamsByLongitudeFromJson = gson.fromJson(teamsStr, teamType);
        }

        return teamsByLongitudeFromJson;
    }

    /**
     * Flattens all buckets once; the search path reuses this list on every call.
     */
    private List<TeamLocation> getTeamsFromJson() {
        if (teamsFromJson == null) {
            Map<String, List<TeamLocation>> teamsByLongitudeFromJson = getTeamsByLongitudeFromJson();

            teamsFromJson = new ArrayList<>();
            for (Map.Entry<String, List<TeamLocation>> teamsLongitude : teamsByLongitudeFromJson.entrySet()) {
                teamsFromJson.addAll(teamsLongitude.getValue());
            }
        }

        return teamsFromJson;
    }

    /**
     * The cast truncates toward zero, so longitude -73.9 becomes -73 and buckets "-83" through
     * "-64" are read. The first radius is 0.75 × 160934 = 120700.5 m; it then grows by the same
     * step until at least 16 teams qualify or the cap is reached. The list returned can hold more
     * than 16 teams.
     */
    private List<TeamLocation> getTeamsByLocation(@NonNull LatLng latLng) {
        List<TeamLocation> allTeams = new ArrayList<>();
        List<TeamLocation> resultTeams;

        Map<String, List<TeamLocation>> teamsByLongitudeFromJson = getTeamsByLongitudeFromJson();
        for (int startPos = LONGITUDE_POS_START; startPos < LONGITUDE_POS_END; startPos++) {
            List<TeamLocation> teams = teamsByLongitudeFromJson.get(String.valueOf((int) latLng.longitude + startPos));

            if (teams != null) {
                allTeams.addAll(teams);
            }
        }

        resultTeams = teamsWithinMaxDistance(latLng, allTeams, HUNDRED_MILES_TO_METERS * MULTIPILER_DISTANCE);

        //widen the search radius in steps of 75 miles until enough teams are found
        double acMultiplier = MULTIPILER_DISTANCE;
        while (resultTeams.size() < MAX_TEAMS && acMultiplier < MAX_MULTIPLIER) {
            acMultiplier += MULTIPILER_ADD_DISTANCE;
            resultTeams = teamsWithinMaxDistance(latLng, allTeams, (HUNDRED_MILES_TO_METERS * acMultiplier));
        }

        return sortTeamListDesc(resultTeams);
    }

    /**
     * Distances are in meters and must be strictly below the limit. Teams are scored before
     * filtering, and the scores are written onto the cached TeamLocation objects, so they persist
     * until the next location lookup rescores them.
     */
    private List<TeamLocation> teamsWithinMaxDistance(LatLng latLng, List<TeamLocation> allTeams, double maxDistanceMeter) {
        List<TeamLocation> teams = new ArrayList<>();
        for (TeamLocation team : allTeams) {
            float[] results = new float[1];
            Location.distanceBetween(latLng.latitude, latLng.longitude, team.getLatitude(), team.getLongitude(), results);

            if (results[0] < maxDistanceMeter) {
                calculateTeamPoints(results[0], team);
                if (shouldAddThisTeam(team)) {
                    teams.add(team);
                }
            }
        }

        return teams;
    }

    /**
     * Example: an NFL team with a logo at 20 km scores 5 + 10 + 3 = 18. An MLB team without a logo
     * at 200 km scores 4 − 2 = 2. Distances from 90 km to 150 km inclusive add nothing, and
     * leagues not listed, such as milb, add 0.
     */
    private void calculateTeamPoints(float distanceBetween, TeamLocation team) {
        int points = 0;

        switch (team.getLeague().toLowerCase()) {
            case NFL:
                points += POINT_5;
                break;
            case MLB:
                points += POINT_4;
                break;
            case NBA:
                points += POINT_3;
                break;
            case NHL:
                points += POINT_2;
                break;
            case COLLEGE:
                points += POINT_1;
                break;
            default:
                break;
        }

        if (team.getTeamLogoResId() != null) {
            points += POINT_10;
        }

        if (distanceBetween < DISTANCE_RANGE_5000) {
            points += POINT_5;
        } else if (distanceBetween < DISTANCE_RANGE_10000) {
            points += POINT_4;
        } else if (distanceBetween < DISTANCE_RANGE_30000) {
            points += POINT_3;
        } else if (distanceBetween < DISTANCE_RANGE_60000) {
            points += POINT_2;
        } else if (distanceBetween < DISTANCE_RANGE_90000) {
            points += POINT_1;
        } else if (distanceBetween > DISTANCE_RANGE_320000) {
            points -= POINT_4;
        } else if (distanceBetween > DISTANCE_RANGE_240000) {
            points -= POINT_3;
        } else if (distanceBetween > DISTANCE_RANGE_150000) {
            points -= POINT_2;
        }

        team.setPoints(points);
        team.setDistance(distanceBetween);
    }

    /**
     * Matches by team name ignoring case, so a favorite blocks any candidate of the same name.
     */
    private boolean isTeamAddedIntoList(TeamLocation teamLocation, List<TeamLocation> list) {
        for (TeamLocation n : list) {
            if (n.getTeam().equalsIgnoreCase(teamLocation.getTeam())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each league check only applies when the store's league name contains that league's code. An
     * mlb store also admits milb teams, an empty league name admits every league, and college
     * teams pass only when no league code is found.
     */
    private boolean shouldAddThisTeam(TeamLocation team) {
        String leagueName = StoreTokenFusedDataManager.getInstance().getLeagueName().toLowerCase();

        boolean addCheck1 = !isTeamAddedIntoList(team, favoriteList);

        //when the store belongs to a league, only teams of that league are added
        boolean addCheck2 = !leagueName.contains(NBA) || team.getLeague().equalsIgnoreCase(NBA);
        boolean addCheck3 = !leagueName.contains(MLB) || (team.getLeague().equalsIgnoreCase(MiLB) || team.getLeague().equalsIgnoreCase(MLB));
        boolean addCheck4 = !leagueName.contains(NHL) || team.getLeague().equalsIgnoreCase(NHL);
        boolean addCheck5 = !leagueName.contains(NFL) || team.getLeague().equalsIgnoreCase(NFL);

        return addCheck1 && addCheck2 && addCheck3 && addCheck4 && addCheck5;
    }

    /**
     * Sorts in place by points descending, then distance ascending, and returns the same list.
     */
    private List<TeamLocation> sortTeamListDesc(List<TeamLocation> teams) {
        Collections.sort(teams, new Comparator<TeamLocation>() {
            @Override
            public int compare(TeamLocation n1, TeamLocation n2) {
                if (n1.getPoints() > n2.getPoints()) {
                    return SORT_DESC;
                } else if (n1.getPoints() < n2.getPoints()) {
                    return SORT_ASC;
                } else {
                    if (n1.getDistance() < n2.getDistance()) {
                        return SORT_DESC;
                    } else if (n1.getDistance() > n2.getDistance()) {
                        return SORT_ASC;
                    } else {
                        return SORT_SAME;
                    }
                }
            }
        });

        return teams;
    }
}
