package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the departments browse response. The list is null when "Sections" is absent.
 */
public class BrowseResultsContainer extends BaseNetworkingModel {
    @SerializedName(Fields.SECTIONS)
    protected List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    protected static class Fields {
        public static final String SECTIONS = "Sections";
    }
}
