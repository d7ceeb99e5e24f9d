/*
 * Plain persistent model of the signed-in account, holding names, credentials, tokens, balances,
 * order figures, enrollment state and linked sites, with no logic beyond field access. Two fields
 * marked Ignore live only in memory beside stored ones: decryptedPassword beside
 * encryptedPassword, and linkedSites beside commaSeparatedLinkedSites. Nothing in the class keeps
 * either pair in step, so the caller converts between them. The count and flag setters take boxed
 * values and turn null into 0 or false, so their getters always return a primitive.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;

import java.math.BigDecimal;
import java.util.List;

/**
 * The signed-in user. At most one row is stored. The password is stored only encrypted, with the
 * key it was encrypted with.
 */
public class User extends DalbenexPersistentModel {
    private String username;
    private String firstName;
    private String lastName;
    /**
     * Held in memory only; the stored form is encryptedPassword.
     */
    @Ignore
    private String decryptedPassword;
    /**
     * Pairs with storedKey: the stored ciphertext can be turned back into decryptedPassword only
     * with the key it was made with, so when one of the two changes the other must change with it.
     */
    private String encryptedPassword;
    private String storedKey;
    private String accessToken;
    private String ssoId;
    private String refreshToken;
    private String accountId;
    /**
     * As sent by the server, "yyyy-MM-dd'T'HH:mm:ss.SSS".
     */
    private String creationDate;
    /**
     * The three BigDecimal amounts stay null until set, unlike orderCount and the flags, which
     * start at 0 and false.
     */
    private BigDecimal accountBalance;
    private BigDecimal fanCashBalance;
    private BigDecimal orderTotal;
    private int orderCount;
    private boolean isClubMember;
    private boolean isExistingUser;
    private String enrollmentAction;
    private String enrollmentStatus;
    /**
     * Domains of the loyalty sites the user is linked to, joined with ",".
     */
    private String commaSeparatedLinkedSites;
    /**
     * Not stored; rebuilt from commaSeparatedLinkedSites.
     */
    @Ignore
    private List<UserLinkedSite> linkedSites;

    /**
     * Leaves every field at its Java default: strings, amounts and the list null, orderCount 0 and
     * both flags false.
     */
    public User() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    /**
     * Null on any instance until setDecryptedPassword runs, since this field is held in memory
     * only and is not restored with the stored row.
     */
    public String getDecryptedPassword() {
        return decryptedPassword;
    }

    public void setDecryptedPassword(String decryptedPassword) {
        this.decryptedPassword = decryptedPassword;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getStoredKey() {
        return storedKey;
    }

    public void setStoredKey(String storedKey) {
        this.storedKey = storedKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSsoId() {
        return ssoId;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    public BigDecimal getFanCashBalance() {
        return fanCashBalance;
    }

    public void setFanCashBalance(BigDecimal fanCashBalance) {
        this.fanCashBalance = fanCashBalance;
    }

    public BigDecimal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(BigDecimal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public int getOrderCount() {
        return orderCount;
    }

    /**
     * A missing count (null) is stored as 0.
     */
    public void setOrderCount(Integer orderCount) {
        // The ternary unboxes only on the non-null branch, so a null argument never throws: null
        // gives 0, and Integer 3 gives 3.
        this.orderCount = orderCount == null ? 0 : orderCount;
    }

    public boolean isClubMember() {
        return isClubMember;
    }

    /**
     * A missing flag (null) is stored as false.
     */
    public void setClubMember(Boolean clubMember) {
        // The && checks for null before unboxing, so null gives false, Boolean.FALSE gives false
        // and Boolean.TRUE gives true.
        isClubMember = clubMember != null && clubMember;
    }

    public boolean isExistingUser() {
        return isExistingUser;
    }

    /**
     * A missing flag (null) is stored as false.
     */
    public void setExistingUser(Boolean existingUser) {
        isExistingUser = existingUser != null && existingUser;
    }

    public String getEnrollmentAction() {
        return enrollmentAction;
    }

    public void setEnrollmentAction(String enrollmentAction) {
        this.enrollmentAction = enrollmentAction;
    }

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public void setEnrollmentStatus(String enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public String getCommaSeparatedLinkedSites() {
        return commaSeparatedLinkedSites;
    }

    /**
     * Changes only the stored string; linkedSites keeps whatever list it had, so after this call
     * the two may describe different sites.
     */
    public void setCommaSeparatedLinkedSites(String commaSeparatedLinkedSites) {
        this.commaSeparatedLinkedSites = commaSeparatedLinkedSites;
    }

    /**
     * Returns whatever list was last set, or null; it is never built here from
     * commaSeparatedLinkedSites.
     */
    public List<UserLinkedSite> getLinkedSites() {
        return linkedSites;
    }

    public void setLinkedSites(List<UserLinkedSite> linkedSites) {
        this.linkedSites = linkedSites;
    }
}
