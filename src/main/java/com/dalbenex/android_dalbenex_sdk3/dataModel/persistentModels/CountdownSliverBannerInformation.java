/*
 * Display settings for a countdown banner: colors held as strings, an image URL, a prefix,
 * messages for 12, 24 and 48 hours, an hour count in showTimerAtTimeInHours, and an end instant in
 * UTC milliseconds. Every value has a plain getter and setter except countdownCardBackgroundColor.
 * That value has only a getter and is set through the full constructor or by the ORM when a row
 * loads.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

public class CountdownSliverBannerInformation extends DalbenexPersistentModel {
    private String countdownBorderColor;
    private String countdownTextColor;
    private String imageUrl;
    private String messageAt12Hours;
    private String messageAt48Hours;
    private String messgeAt24Hours;
    private String prefix;
    private String sliverBackgroundColor;
    private String countdownCardBackgroundColor;
    private int showTimerAtTimeInHours;
    /**
     * Counts milliseconds since the Unix epoch in UTC. For example, an end time one day later than
     * another is 86,400,000 larger.
     */
    private long endTimeUtcMs;

    /**
     * The ORM needs this constructor to create rows; every field starts as null or 0.
     */
    public CountdownSliverBannerInformation() {
    }

    /**
     * All string parameters are positional, and the messages come in the order 12, 48, then 24
     * hours. Passing them in the order 12, 24, 48 still compiles, but it stores the 24-hour and
     * 48-hour messages swapped.
     */
    public CountdownSliverBannerInformation(String countdownBorderColor, String countdownTextColor, String imageUrl, String messageAt12Hours, String messageAt48Hours, String messgeAt24Hours, String prefix, String sliverBackgroundColor, String countdownCardBackgroundColor, int showTimerAtTimeInHours, long endTimeUtcMs) {
        this.countdownBorderColor = countdownBorderColor;
        this.countdownTextColor = countdownTextColor;
        this.imageUrl = imageUrl;
        this.messageAt12Hours = messageAt12Hours;
        this.messageAt48Hours = messageAt48Hours;
        this.messgeAt24Hours = messgeAt24Hours;
        this.prefix = prefix;
        this.sliverBackgroundColor = sliverBackgroundColor;
        this.countdownCardBackgroundColor = countdownCardBackgroundColor;
        this.showTimerAtTimeInHours = showTimerAtTimeInHours;
        this.endTimeUtcMs = endTimeUtcMs;
    }

    public int getShowTimerAtTimeInHours() {
        return showTimerAtTimeInHours;
    }

    public void setShowTimerAtTimeInHours(int showTimerAtTimeInHours) {
        this.showTimerAtTimeInHours = showTimerAtTimeInHours;
    }

    public long getEndTimeUtcMs() {
        return endTimeUtcMs;
    }

    public void setEndTimeUtcMs(long endTimeUtcMs) {
        this.endTimeUtcMs = endTimeUtcMs;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMessageAt12Hours() {
        return messageAt12Hours;
    }

    public void setMessageAt12Hours(String messageAt12Hours) {
        this.messageAt12Hours = messageAt12Hours;
    }

    /**
     * Reads the field spelled messgeAt24Hours. The getter and setter names differ from that field
     * name, so any rename must keep all three in step.
     */
    public String getMessageAt24Hours() {
        return messgeAt24Hours;
    }

    public void setMessageAt24Hours(String messgeAt24Hours) {
        this.messgeAt24Hours = messgeAt24Hours;
    }

    public String getMessageAt48Hours() {
        return messageAt48Hours;
    }

    public void setMessageAt48Hours(String messageAt48Hours) {
        this.messageAt48Hours = messageAt48Hours;
    }

    public String getSliverBackgroundColor() {
        return sliverBackgroundColor;
    }

    public void setSliverBackgroundColor(String sliverBackgroundColor) {
        this.sliverBackgroundColor = sliverBackgroundColor;
    }

    public String getCountdownBorderColor() {
        return countdownBorderColor;
    }

    public void setCountdownBorderColor(String countdownBorderColor) {
        this.countdownBorderColor = countdownBorderColor;
    }

    public String getCountdownTextColor() {
        return countdownTextColor;
    }

    public void setCountdownTextColor(String countdownTextColor) {
        this.countdownTextColor = countdownTextColor;
    }

    /**
     * No setter exists for this color. To change it, build the object with the eleven-argument
     * constructor.
     */
    public String getCountdownCardBackgroundColor() {
        return countdownCardBackgroundColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
