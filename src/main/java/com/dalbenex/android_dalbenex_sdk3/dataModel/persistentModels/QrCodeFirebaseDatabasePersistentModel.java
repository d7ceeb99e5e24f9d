package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.support.annotation.ColorInt;

/**
 * Model to store details about a qr code friebase database data model.
 */
public class QrCodeFirebaseDatabasePersistentModel extends DalbenexPersistentModel {

    //Qr code discount code
    private String discountCode;
    //Background color of the qr code campaign
    @ColorInt
    private int backgroundColor;
    //Url of the icon displayed on the qr code page
    private String qrCodePageIconUrl;
    //Url of the icon displayed on the qr code details page
    private String qrCodeDetailsIconUrl;
    //Message displayed on the qr cde page
    private String qrCodePageMessage;
    //Message displayed on the qr code details page
    private String qrCodeDetailsMessage;
    //Start date of the qr code campaign
    private String startDate;
    //End date of the qr code compaign
    private String endDate;
    //Time zone for the start and end dates
    private String timeZone;

    /**
     * Leaves every string null and backgroundColor 0, unlike the full constructor, so code using
     * this form must handle null getters.
     */
    public QrCodeFirebaseDatabasePersistentModel() {}

    /**
     * Every null string argument is stored as an empty string, so getters return non-null until a
     * setter is called. Setters store values as given, null included.
     */
    public QrCodeFirebaseDatabasePersistentModel(String discountCode,
                                                 @ColorInt int backgroundColor,
                                                 String qrCodePageIconUrl,
                                                 String qrCodeDetailsIconUlr,
                                                 String qrCodePageMessage,
                                                 String qrCodeDetailsMessage,
                                                 String startDate,
                                                 String endDate,
                                                 String timeZone) {
        this.discountCode = discountCode == null ? "" : discountCode;
        this.backgroundColor = backgroundColor;
        this.qrCodePageIconUrl = qrCodePageIconUrl == null ? "" : qrCodePageIconUrl;
        this.qrCodeDetailsIconUrl = qrCodeDetailsIconUlr == null ? "" : qrCodeDetailsIconUlr;
        this.qrCodePageMessage = qrCodePageMessage == null ? "" : qrCodePageMessage;
        this.qrCodeDetailsMessage = qrCodeDetailsMessage == null ? "" : qrCodeDetailsMessage;
        this.startDate = startDate == null ? "" : startDate;
        this.endDate = endDate == null ? "" : endDate;
        this.timeZone = timeZone == null ? "" : timeZone;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    /**
     * The value is a packed ARGB int, so 0xFFFF0000 is opaque red and 0 is fully transparent.
     */
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Expects a packed ARGB color, not a color resource id.
     */
    public void setBackgroundColor(@ColorInt int backgroundColor) {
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

    /**
     * Start and end dates are plain strings read together with getTimeZone. Nothing here parses
     * them, checks their format or compares them.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Applies to both startDate and endDate.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
