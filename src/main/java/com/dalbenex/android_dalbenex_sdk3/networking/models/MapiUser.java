/*
 * Models a user as Gson reads and writes it in JSON: names, username, addresses, balances, order
 * statistics, a loyalty summary, an enrollment action and credential fields. Unlike the product
 * and shipment models, it has no Parcel code. Every value is a boxed type, a String or a list, so
 * anything the JSON leaves out stays null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapiUser extends BaseNetworkingModel {

    /**
     * Exact, case-sensitive JSON keys; PASSWORD is the lowercase password while the others start
     * with a capital, so the JSON must use that spelling.
     */
    protected static final class Fields {
        static final String ACCOUNT_BALANCE = "AccountBalance";
        static final String ADDRESSES = "Addresses";
        static final String CREATION_DATE = "CreationDate";
        static final String ENROLLMENT_ACTION = "EnrollmentAction";
        static final String ENROLLMENT_STATUS = "EnrollmentStatus";
        static final String FANCASH_BALANCE_SUMMARY = "FanCashBalanceSummary";
        static final String FAN_CASH_BALANCE = "FanCashBalance";
        static final String FIRST_NAME = "FirstName";
        static final String IS_CLUB_MEMBER = "IsClubMember";
        static final String IS_EXISTING_CUSTOMER = "IsExistingCustomer";
        static final String KEYS = "Keys";
        static final String LAST_NAME = "LastName";
        static final String LIST_OF_LINKED_SITES = "ListOfLinkedSites";
        static final String LIST_OF_LOYALTY_ACCOUNT_META_DATA = "ListOfLoyaltyAccountMetaData";
        static final String LOYALTY_SUMMARY = "LoyaltySummary";
        static final String MERGED_ITEMS = "MergedItems";
        static final String ORDER_COUNT = "OrderCount";
        static final String PASSWORD = "password";
        static final String TOTAL_ORDER_SUBTOTAL = "TotalOrderSubTotal";
        static final String USERNAME = "Username";
    }

    /**
     * Order items taken from MergedItems; null when absent, and never defaulted to an empty list
     * here.
     */
    @SerializedName(Fields.MERGED_ITEMS)
    protected List<MapiOrderItem> mergedItems;

    @SerializedName(Fields.FIRST_NAME)
    protected String firstName;

    @SerializedName(Fields.LAST_NAME)
    protected String lastName;

    @SerializedName(Fields.USERNAME)
    protected String username;

    @SerializedName(Fields.ADDRESSES)
    protected List<MapiAddress> addresses;

    /**
     * Balances here use Double, while the product and shipment models use Float for their amounts.
     */
    @SerializedName(Fields.FAN_CASH_BALANCE)
    protected Double fanCashBalance;

    @SerializedName(Fields.ACCOUNT_BALANCE)
    protected Double accountBalance;

    @SerializedName(Fields.IS_CLUB_MEMBER)
    protected Boolean isClubMember;

    @SerializedName(Fields.IS_EXISTING_CUSTOMER)
    protected Boolean isExistingCustomer;

    /**
     * Kept as the raw string from the JSON; this model does no date parsing.
     */
    @SerializedName(Fields.CREATION_DATE)
    protected String creationDate;

    @SerializedName(Fields.ORDER_COUNT)
    protected Integer orderCount;

    @SerializedName(Fields.TOTAL_ORDER_SUBTOTAL)
    protected Double totalOrderSubTotal;

    /**
     * Package-private, unlike the fields around it, and takes the value under the plural key Keys
     * as a single String.
     */
    @SerializedName(Fields.KEYS)
    String key;

    /**
     * Mapped under the lowercase key password, so Gson, which by default skips nulls, includes it
     * in output JSON whenever it is non-null.
     */
    @SerializedName(Fields.PASSWORD)
    protected String password;

    /**
     * Nested loyalty data that Gson parses into MapiLoyaltySummary; null when LoyaltySummary is
     * absent.
     */
    @SerializedName(Fields.LOYALTY_SUMMARY)
    protected MapiLoyaltySummary loyaltySummary;

    @SerializedName(Fields.ENROLLMENT_ACTION)
    protected String enrollmentAction;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this user.
     */
    public List<MapiOrderItem> getMergedItems() {
        return mergedItems;
    }

    public void setMergedItems(List<MapiOrderItem> mergedItems) {
        this.mergedItems = mergedItems;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<MapiAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<MapiAddress> addresses) {
        this.addresses = addresses;
    }

    public Double getFanCashBalance() {
        return fanCashBalance;
    }

    public void setFanCashBalance(Double fanCashBalance) {
        this.fanCashBalance = fanCashBalance;
    }

    public Double getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * Returns the raw Boolean, which is null when IsClubMember was absent, so callers must check
     * before unboxing it.
     */
    public Boolean getClubMember() {
        return isClubMember;
    }

    /**
     * The getter and setter drop the is prefix of the field name but still map to IsClubMember.
     */
    public void setClubMember(Boolean clubMember) {
        isClubMember = clubMember;
    }

    public Boolean getExistingCustomer() {
        return isExistingCustomer;
    }

    public void setExistingCustomer(Boolean existingCustomer) {
        isExistingCustomer = existingCustomer;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * The subtotal across orders arrives as a Double from the JSON; this model does not compute it
     * from orderCount.
     */
    public Double getTotalOrderSubTotal() {
        return totalOrderSubTotal;
    }

    public void setTotalOrderSubTotal(Double totalOrderSubTotal) {
        this.totalOrderSubTotal = totalOrderSubTotal;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public MapiLoyaltySummary getLoyaltySummary() {
        return loyaltySummary;
    }

    public void setLoyaltySummary(MapiLoyaltySummary loyaltySummary) {
        this.loyaltySummary = loyaltySummary;
    }

    public String getEnrollmentAction() {
        return enrollmentAction;
    }

    public void setEnrollmentAction(String enrollmentAction) {
        this.enrollmentAction = enrollmentAction;
    }
}
