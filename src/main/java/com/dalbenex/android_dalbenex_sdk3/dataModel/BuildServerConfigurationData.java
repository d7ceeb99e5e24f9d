/*
 * Holds build-server metadata as plain strings behind getter and setter pairs, with no validation,
 * parsing or defaults, so every field is null after the no-argument constructor and keeps whatever
 * a setter last stored.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel;

/**
 * Purpose:
 * Build server config info (git ...)
 */
public class BuildServerConfigurationData {
    /**
     * The commit count is kept as text, so callers that need a number must parse it themselves,
     * and a null or non-numeric value is not rejected here.
     */
    private String commitCount;
    private String gitBranchName;
    private String buildDate;
    private String buildHost;
    private String buildUser;
    private String buildDirectory;
    private String gitCommit;
    /**
     * Both flag fields hold text rather than booleans, and nothing in this class decides which
     * strings mean true, so that comparison is left to whoever reads the value.
     */
    private String isReleaseCandidateBuild;
    private String isJenkinsBuild;

    /**
     * Callers create the object empty and fill it through the setters, leaving any field they skip
     * as null.
     */
    public BuildServerConfigurationData() {}

    public String getCommitCount() {
        return commitCount;
    }

    public void setCommitCount(String commitCount) {
        this.commitCount = commitCount;
    }

    public String getGitBranchName() {
        return gitBranchName;
    }

    public void setGitBranchName(String gitBranchName) {
        this.gitBranchName = gitBranchName;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getBuildHost() {
        return buildHost;
    }

    public void setBuildHost(String buildHost) {
        this.buildHost = buildHost;
    }

    public String getBuildUser() {
        return buildUser;
    }

    public void setBuildUser(String buildUser) {
        this.buildUser = buildUser;
    }

    public String getBuildDirectory() {
        return buildDirectory;
    }

    public void setBuildDirectory(String buildDirectory) {
        this.buildDirectory = buildDirectory;
    }

    public String getGitCommit() {
        return gitCommit;
    }

    public void setGitCommit(String gitCommit) {
        this.gitCommit = gitCommit;
    }

    public String getIsReleaseCandidateBuild() {
        return isReleaseCandidateBuild;
    }

    public void setIsReleaseCandidateBuild(String isReleaseCandidateBuild) {
        this.isReleaseCandidateBuild = isReleaseCandidateBuild;
    }

    public String getIsJenkinsBuild() {
        return isJenkinsBuild;
    }

    public void setIsJenkinsBuild(String isJenkinsBuild) {
        this.isJenkinsBuild = isJenkinsBuild;
    }
}
