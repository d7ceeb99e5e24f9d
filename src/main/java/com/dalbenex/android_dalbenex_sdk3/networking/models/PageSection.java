/*
 * Describes one node of a page tree: text and link fields, a layout string, a favorite flag, an
 * optional ProductPageList of search results, and two nested lists of PageSection children, so a
 * section can contain sections to any depth. Gson fills it using the names in Fields. Parcelable
 * support writes and reads the same twelve values in a fixed order and recurses into child
 * sections through CREATOR. hasItemsOrSearchResults reports whether the section has child items or
 * a non-zero product count.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageSection extends BaseNetworkingModel  implements Parcelable {

    @SerializedName(PageSection.Fields.IDENTIFIER)
    protected String identifier;

    @SerializedName(PageSection.Fields.TITLE)
    protected String title;

    @SerializedName(PageSection.Fields.SUBTITLE)
    protected String subtitle;

    @SerializedName(PageSection.Fields.TEAMNAME)
    protected String teamName;

    @SerializedName(PageSection.Fields.LEAGUENAME)
    protected String leagueName;

    @SerializedName(PageSection.Fields.LINK_URL)
    protected String linkUrl;

    @SerializedName(PageSection.Fields.IMAGE_URL)
    protected String imageUrl;

    /**
     * Children of the same type; hasItemsOrSearchResults treats a null list and an empty list the
     * same way, as no items.
     */
    @SerializedName(PageSection.Fields.ITEMS)
    protected List<PageSection> items;

    @SerializedName(PageSection.Fields.SEARCH_RESULTS)
    protected ProductPageList searchResults;

    /**
     * Primitive, so a JSON object without IsFavorite deserializes as false, and the value can
     * never be null.
     */
    @SerializedName(PageSection.Fields.IS_FAVORITE)
    protected boolean isFavorite;

    @SerializedName(PageSection.Fields.LAYOUT)
    protected String layout;

    @SerializedName(PageSection.Fields.SUGGESTED_TEAMS)
    protected List<PageSection> suggestedTeams;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<PageSection> getItems() {
        return items;
    }

    public void setItems(List<PageSection> items) {
        this.items = items;
    }

    public ProductPageList getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ProductPageList searchResults) {
        this.searchResults = searchResults;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public List<PageSection> getSuggestedTeams() {
        return suggestedTeams;
    }

    public void setSuggestedTeams(List<PageSection> suggestedTeams) {
        this.suggestedTeams = suggestedTeams;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    /**
     * Checks the child list first and falls back to search results only when items is null or
     * empty; for search results it relies on the productCount field, not on the size of the
     * products list. Example: items empty and searchResults with productCount 3 gives true; items
     * null and searchResults null gives false; items with one entry gives true whatever
     * searchResults holds.
     */
    public boolean hasItemsOrSearchResults() {
        boolean result = (false);

        if (this.items != null && this.items.size() > 0) {
            result = (true);
        } else if (this.searchResults != null && this.searchResults.getProductCount() > 0) {
            result = true;
        }

        return result;
    }

    public PageSection() {

    }

    public static class Fields {
        protected static final String IDENTIFIER = "Identifier";
        protected static final String TITLE = "Title";
        protected static final String SUBTITLE = "SubTitle";
        protected static final String TEAMNAME = "TeamName";
        protected static final String LEAGUENAME = "LeagueName";
        protected static final String LINK_URL = "LinkUrl";
        protected static final String IMAGE_URL = "ImageUrl";
        protected static final String ITEMS = "Items";
        protected static final String SEARCH_RESULTS = "SearchResults";
        protected static final String IS_FAVORITE = "IsFavorite";
        protected static final String LAYOUT = "Layout";
        protected static final String SUGGESTED_TEAMS = "SuggestedTeams";
    }

    /**
     * Public string constants in the same form as the layout field, so callers can compare against
     * a named value instead of a literal.
     */
    public static class Layouts {
        public static final String RECENT_TEAMS = "recent_teams";
        public static final String RECENT_PRODUCTS = "recent_products";
        public static final String PRIMARY_LEAGUES = "primary_leagues";
        public static final String SECONDARY_LEAGUES = "secondary_leagues";
        public static final String DEPARTMENT_LIST = "department_list";
        public static final String DEPARTMENT_GRID = "department_grid";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the read order in the Parcel constructor. A new field must be
     * inserted at the same position in both, or every later value is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.teamName);
        dest.writeString(this.leagueName);
        dest.writeString(this.linkUrl);
        dest.writeString(this.imageUrl);
        // Null lists are written as a -1 count and come back as null; each child section is
        // written by this same method, so deep trees recurse.
        dest.writeTypedList(this.items);
        dest.writeParcelable(this.searchResults, flags);
        // The flag travels as a byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.layout);
        dest.writeTypedList(this.suggestedTeams);
    }

    protected PageSection(Parcel in) {
        this.identifier = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.teamName = in.readString();
        this.leagueName = in.readString();
        this.linkUrl = in.readString();
        this.imageUrl = in.readString();
        this.items = in.createTypedArrayList(PageSection.CREATOR);
        // Uses the class loader of ProductPageList so the class name written by writeParcelable
        // can be resolved; a null searchResults comes back as null.
        this.searchResults = in.readParcelable(ProductPageList.class.getClassLoader());
        this.isFavorite = in.readByte() != 0;
        this.layout = in.readString();
        this.suggestedTeams = in.createTypedArrayList(PageSection.CREATOR);
    }

    public static final Parcelable.Creator<PageSection> CREATOR = new Parcelable.Creator<PageSection>() {
        @Override
        public PageSection createFromParcel(Parcel source) {
            return new PageSection(source);
        }

        @Override
        public PageSection[] newArray(int size) {
            return new PageSection[size];
        }
    };
}
