/*
 * Holds countdown-timer display settings that Gson reads from JSON and exposes through plain
 * getters and setters, with no checks or conversion. Each field is bound by @SerializedName to a
 * key string in the nested Fields class. Wrapper types such as Integer and Long stay null when
 * their key is absent, so callers must null-check before unboxing. The three Hours strings and the
 * three image strings are stored as given, and nothing here chooses between them.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiCountdownTimer extends BaseNetworkingModel
{
    /**
     * Integer rather than int, so a missing "ShowTimerAtInHours" key leaves null instead of 0.
     */
    @SerializedName(Fields.SHOW_TIMER_AT_IN_HOURS )
    private Integer showTimerAtInHours;

    /**
     * Long rather than long, so a missing "EndTimeUtcInMs" key gives null; unboxing it directly in
     * arithmetic, for example subtracting System.currentTimeMillis(), would throw a
     * NullPointerException.
     */
    @SerializedName(Fields.END_TIME_UTC_IN_MS)
    private Long endTimeUtcInMs;

    @SerializedName(Fields.PREFIX)
    private String prefix;

    @SerializedName(Fields.HOURS_12)
    private String hours_12;

    @SerializedName(Fields.HOURS_24)
    private String hours_24;

    @SerializedName(Fields.HOURS_48)
    private String hours_48;

    /**
     * The Java name differs from the JSON key: this field is filled from "SliverBackgroundColor",
     * not "BackgroundColor", so editing the constant changes which key is read.
     */
    @SerializedName(Fields.BACKGROUND_COLOR)
    private String backgroundColor;

    @SerializedName(Fields.BORDER_COLOR)
    private String borderColor;

    /**
     * Filled from the key "TextColor" through the constant named COLOR, while the field, getter
     * and setter use the textColor name.
     */
    @SerializedName(Fields.COLOR)
    private String textColor;

    @SerializedName(Fields.COUNTDOWN_CARD_BACKGROUND_COLOR)
    private String countdownCardBackgroundColor;

    /**
     * The capitalized field names do not matter to Gson, which binds by the annotation value, so
     * the key "ImageSmall" is what counts.
     */
    @SerializedName(Fields.IMAGE_SMALL)
    private String ImageSmall;

    @SerializedName(Fields.IMAGE_MEDIUM)
    private String ImageMedium;

    @SerializedName(Fields.IMAGE_LARGE)
    private String ImageLarge;

    public MapiCountdownTimer() {}

    public Integer getShowTimerAtInHours() {
        return showTimerAtInHours;
    }

    public void setShowTimerAtInHours(Integer showTimerAtInHours) {
        this.showTimerAtInHours = showTimerAtInHours;
    }

    public Long getEndTimeUtcInMs() {
        return endTimeUtcInMs;
    }

    public void setEndTimeUtcInMs(Long endTimeUtcInMs) {
        this.endTimeUtcInMs = endTimeUtcInMs;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getHours_12() {
        return hours_12;
    }

    public void setHours_12(String hours_12) {
        this.hours_12 = hours_12;
    }

    public String getHours_24() {
        return hours_24;
    }

    public void setHours_24(String hours_24) {
        this.hours_24 = hours_24;
    }

    public String getHours_48() {
        return hours_48;
    }

    public void setHours_48(String hours_48) {
        this.hours_48 = hours_48;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getCountdownCardBackgroundColor() {
        return countdownCardBackgroundColor;
    }

    public void setCountdownCardBackgroundColor(String countdownCardBackgroundColor) {
        this.countdownCardBackgroundColor = countdownCardBackgroundColor;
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

    private final static class Fields
    {
        static final String SHOW_TIMER_AT_IN_HOURS = "ShowTimerAtInHours";
        static final String END_TIME_UTC_IN_MS = "EndTimeUtcInMs";
        static final String PREFIX = "Prefix";
        static final String HOURS_12 = "Hours12";
        static final String HOURS_24 = "Hours24";
        static final String HOURS_48 = "Hours48";
        static final String BACKGROUND_COLOR = "SliverBackgroundColor";
        static final String BORDER_COLOR = "BorderColor";
        static final String COLOR = "TextColor";
        static final String COUNTDOWN_CARD_BACKGROUND_COLOR = "CountdownCardBackgroundColor";
        static final String IMAGE_SMALL = "ImageSmall";
        static final String IMAGE_MEDIUM = "ImageMedium";
        static final String IMAGE_LARGE = "ImageLarge";
    }
}
