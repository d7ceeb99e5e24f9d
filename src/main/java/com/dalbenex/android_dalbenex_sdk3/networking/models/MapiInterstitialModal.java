/*
 * Holds settings for an interstitial modal: a show-on-load flag, an auto-close time in
 * milliseconds, a link, a title, alt text and three image strings. Gson fills each field from the
 * keys in the nested Fields class, and the class adds no logic beyond getters and setters.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiInterstitialModal extends BaseNetworkingModel
{
    @SerializedName(Fields.SHOW_MODAL_ON_LOAD)
    private Boolean ShowModalOnLoad;

    @SerializedName(Fields.AUTO_CLOSE_TIME_MS)
    private Integer AutoCloseTimeMs;

    @SerializedName(Fields.LINK)
    private String Link;

    @SerializedName(Fields.TITLE)
    private String Title;

    /**
     * Gson ignores the capitalized field names and binds each field by its annotation value.
     */
    @SerializedName(Fields.ALT)
    private String Alt;

    @SerializedName(Fields.IMAGE_SMALL)
    private String ImageSmall;

    @SerializedName(Fields.IMAGE_MEDIUM)
    private String ImageMedium;

    @SerializedName(Fields.IMAGE_LARGE)
    private String ImageLarge;


    public MapiInterstitialModal() {}

    public Integer getAutoCloseTimeMs() {
        return AutoCloseTimeMs;
    }

    public void setAutoCloseTimeMs(Integer autoCloseTimeMs) {
        AutoCloseTimeMs = autoCloseTimeMs;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getImageSmall() {
        return ImageSmall;
    }

    public void setImageSmall(String imageSmall) {
        ImageSmall = imageSmall;
    }

    public String getImageMedium() {
        return ImageMedium;
    }

    public void setImageMedium(String imageMedium) {
        ImageMedium = imageMedium;
    }

    public String getImageLarge() {
        return ImageLarge;
    }

    public void setImageLarge(String imageLarge) {
        ImageLarge = imageLarge;
    }

    public Boolean getShowModalOnLoad() {
        return ShowModalOnLoad;
    }

    public void setShowModalOnLoad(Boolean showModalOnLoad) {
        ShowModalOnLoad = showModalOnLoad;
    }

    public String getAlt() {
        return Alt;
    }

    public void setAlt(String alt) {
        Alt = alt;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * This is an inner class, but its members are constant strings, which Java allows in inner
     * classes and which can be used as annotation values.
     */
    private final class Fields
    {
        static final String SHOW_MODAL_ON_LOAD = "ShowModalOnLoad";
        static final String AUTO_CLOSE_TIME_MS = "AutoCloseTimeMs";
        static final String LINK = "Link";
        static final String IMAGE_SMALL = "ImageSmall";
        static final String IMAGE_MEDIUM = "ImageMedium";
        static final String IMAGE_LARGE = "ImageLarge";
        static final String TITLE = "Title";
        static final String ALT = "Alt";
    }
}
