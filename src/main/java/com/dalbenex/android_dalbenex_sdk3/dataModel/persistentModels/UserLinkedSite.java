package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * A partner site linked to the user's loyalty account.
 */
public class UserLinkedSite extends DalbenexPersistentModel {
    private int siteId;
    private String domain;
    private String siteName;
    /**
     * Path of the site's logo on the content host.
     */
    private String logoUrl;
    /**
     * Full URL of the logo on the static image host.
     */
    private String staticLogoUrl;

    public UserLinkedSite() {
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getStaticLogoUrl() {
        return staticLogoUrl;
    }

    public void setStaticLogoUrl(String staticLogoUrl) {
        this.staticLogoUrl = staticLogoUrl;
    }
}
