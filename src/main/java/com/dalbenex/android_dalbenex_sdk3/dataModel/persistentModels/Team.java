/*
 * Represents a team as a collection with a banner URL, league name, league reference and top-100
 * flag. Its categories and favorite state are not stored on the object; they are looked up by
 * team_id using getId, and its logo resource id comes from ImageUtils using the league name and
 * team name.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.orm.annotation.Ignore;

import java.util.List;

public class Team extends DalbenexCollection {
    private String bannerUrl;
    private String leagueName;
    private League league;
    @Ignore
    private List<Category> categories;
    private boolean isTop100;

    public Team() {
    }

    public Team(String name){
        setName(name);
    }

    // accessors
    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public League getLeague() {
        return league;
    }

    public void setLeague(League league) {
        this.league = league;
    }

    public List<Category> getCategories() {
        if (categories == null || categories.size() == 0) {
            // Requeries whenever the cached list is null or empty, so a team with no categories
            // runs this query on every call, and setting an empty list does not stop the reload.
            categories = Category.find(Category.class, "team_id = ?", Long.toString(getId()));
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public boolean isTop100() {
        return isTop100;
    }

    public void setTop100(boolean isTop100) {
        this.isTop100 = isTop100;
    }

    public boolean isFavorite() {
        // Runs a count query on every call with no caching, so the result always reflects the
        // current Favorite rows.
        return Favorite.count(Favorite.class, "team_id = ?", String.valueOf(getId())) > 0;
    }

    @Nullable
    public Integer getTeamLogoResId() {
        // Uses the leagueName string, not the league reference, and may return null.
        return ImageUtils.getTeamLogoResIdFromResources(leagueName, getName());
    }
}
