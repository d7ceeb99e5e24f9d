/*
 * Stores nine string settings, named for a QR code page and its details view: a code, a background
 * color, two icon URLs, two messages, start and end dates and a time zone. The public constructor
 * replaces every null argument with an empty string, so a freshly built instance has no null
 * fields, but the setters store whatever they receive, including null. It carries no serialization
 * annotations and is not Parcelable.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

public class QrCodeFirebaseDatabaseNetworkModel extends BaseNetworkingModel {

    /**
     * Dates and time zone are kept as raw strings; nothing here parses or checks their format.
     */
    private String discountCode;
    private String backgroundColor;
    private String qrCodePageIconUrl;
    private String qrCodeDetailsIconUrl;
    private String qrCodePageMessage;
    private String qrCodeDetailsMessage;
    private String startDate;
    private String endDate;
    private String timeZone;

    /**
     * Private, so other classes must supply all nine values through the public constructor; only
     * reflection can create an instance through this one, and then every field starts as null.
     */
    private QrCodeFirebaseDatabaseNetworkModel() { }

    public QrCodeFirebaseDatabaseNetworkModel(String discountCode,
                                              String backgroundColor,
                                              String qrCodePageIconUrl,
                                              String qrCodeDetailsIconUrl,
                                              String qrCodePageMessage,
                                              String qrCodeDetailsMessage,
                                              String startDate,
                                              String endDate,
                                              String timeZone) {
        // Each argument gets the same null-to-empty rule; for example, passing null as
        // backgroundColor makes getBackgroundColor return an empty string rather than null.
        this.discountCode = (discountCode == null) ? "" : discountCode;
        this.backgroundColor = (backgroundColor == null) ? "" : backgroundColor;
        this.qrCodePageIconUrl = (qrCodePageIconUrl == null) ? "" : qrCodePageIconUrl;
        this.qrCodeDetailsIconUrl = (qrCodeDetailsIconUrl == null) ? "" : qrCodeDetailsIconUrl;
        this.qrCodePageMessage = (qrCodePageMessage == null) ? "" : qrCodePageMessage;
        this.qrCodeDetailsMessage = (qrCodeDetailsMessage == null) ? "" : qrCodeDetailsMessage;
        this.startDate = (startDate == null) ? "" : startDate;
        this.endDate = (endDate == null) ? "" : endDate;
        this.timeZone = (timeZone == null) ? "" : timeZone;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    /**
     * Unlike the constructor, setters do not replace null, so after any setter call a getter may
     * return null.
     */
    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getQrCodePageIconUrl() {
        return qrCodePageIconUrl;
    }

    public void setQrCodePageIconUrl(String qrCodePageIconUrl) {
        this.qrCodePageIconUrl = qrCodePageIconUrl;
    }

    public String getQrCodeDetailsIconUrl() {
        return qrCodeDetailsIconUrl;
    }

    public void setQrCodeDetailsIconUrl(String qrCodeDetailsIconUrl) {
        this.qrCodeDetailsIconUrl = qrCodeDetailsIconUrl;
    }

    public String getQrCodePageMessage() {
        return qrCodePageMessage;
    }

    public void setQrCodePageMessage(String qrCodePageMessage) {
        this.qrCodePageMessage = qrCodePageMessage;
    }

    public String getQrCodeDetailsMessage() {
        return qrCodeDetailsMessage;
    }

    public void setQrCodeDetailsMessage(String qrCodeDetailsMessage) {
        this.qrCodeDetailsMessage = qrCodeDetailsMessage;
    }

    public String getStartDate() { return startDate; }

    public void setStartDate(String startDate) { this.startDate = startDate; }

    public String getEndDate() { return endDate; }

    public void setEndDate(String endDate) { this.endDate = endDate; }

    public String getTimeZone() { return timeZone; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
}
