/*
 * Supplies page parameters and analytics for a team landing page, reading the team and league
 * names from launch intent extras. getPageParams fills both fields and returns them with the page
 * type. doPageVisitTracking and getTrackingPageType report the same page type, and the tracking
 * event uses whatever names getPageParams last stored.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;

import java.util.HashMap;
import java.util.Map;

public class TeamActivity extends BaseApiDrivenActivity {

    /**
     * Set only in getPageParams; until it runs they are null, and doPageVisitTracking reads them
     * as they stand.
     */
    private String teamName;
    private String leagueName;
    
    private static final String TAG = "TeamActivity";

    public static final String TRACKING_PAGE_TYPE_TLP = "tlp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Map<String, String> getPageParams() {
        // Reset on every call so stale names never carry over when an extra is absent. Example: an
        // intent with only TEAM_NAME gives a set teamname and an empty leaguename.
        teamName = "";
        leagueName = "";

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("TEAM_NAME")) {
                teamName = intent.getStringExtra("TEAM_NAME");
            }
            if (intent.hasExtra("TEAM_LEAGUE")) {
                leagueName = intent.getStringExtra("TEAM_LEAGUE");
            }
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", TRACKING_PAGE_TYPE_TLP);
        paramsMap.put("teamname", teamName);
        paramsMap.put("leaguename", leagueName);
        return paramsMap;
    }

    @Override
    void doPageVisitTracking() {
        // Any failure while building or sending the event is caught and logged, so tracking cannot
        // break the page.
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(TrackingManager.createPageNameBreadCrumb(leagueName, teamName));
            event.setPageType(TRACKING_PAGE_TYPE_TLP);
            event.setPageLayout(getPageMap().getTrackingData());
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            event.setLeagueName(leagueName);
            event.setTeamName(teamName);
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    @Nullable
    @Override
    String getTrackingPageType() {
        return TRACKING_PAGE_TYPE_TLP;
    }
}
