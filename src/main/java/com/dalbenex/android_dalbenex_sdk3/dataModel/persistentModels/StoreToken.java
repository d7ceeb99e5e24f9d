package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

/**
 * The decrypted store token, stored as a single row (id 1).
 * <p>
 * The decrypted token holds six fields separated by '~', in this order:
 * <pre>
 *   siteId~host~environment~leagueName~teamName~template
 * </pre>
 * siteId is numeric; host is host[:port] with no scheme; environment is "dev", "qc" or "prod";
 * template is "1" (team SDK), "2" (league SDK) or "3" (in-house app). For example
 * "1234~localhost:8443~qc~NFL~NFL Shop~2".
 */
public class StoreToken extends DalbenexPersistentModel {
    private static final int SITE_ID = 0;
    private static final int HOST = 1;
    private static final int ENVIRONMENT = 2;
    private static final int LEAGUE_NAME = 3;
    private static final int TEAM_NAME = 4;
    private static final int TEMPLATE = 5;

    private String rawStoreTokenString;
    private String siteId;
    private String host;
    private String environment;
    private String leagueName;
    private String teamName;
    private String template;

    public StoreToken() {
    }

    /**
     * params are the '~'-separated fields of the decrypted token, in the order given above.
     */
    public StoreToken(String rawStoreTokenString, String[] params) {
        this.rawStoreTokenString = rawStoreTokenString;
        this.siteId = params[SITE_ID];
        this.host = params[HOST];
        this.environment = params[ENVIRONMENT];
        this.leagueName = params[LEAGUE_NAME];
        this.teamName = params[TEAM_NAME];
        this.template = params[TEMPLATE];
    }

    public String getRawStoreTokenString() {
        return rawStoreTokenString;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getHost() {
        return host;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTemplate() {
        return template;
    }
}
