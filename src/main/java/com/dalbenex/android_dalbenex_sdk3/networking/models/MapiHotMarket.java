/*
 * Carries the content for a banner linked to two teams: a title, a description, a banner image URL
 * with width and height, and a name and target URL for each team. Gson fills every field from the
 * keys in Fields. The class only stores these values and does not validate URLs or sizes.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiHotMarket extends BaseNetworkingModel
{
	protected static class Fields
	{
		public static final String TITLE = "Title";
		public static final String DESCRIPTION = "Description";
		public static final String BANNER_IMAGE_URL = "BannerImageUrl";
		public static final String BANNER_IMAGE_WIDTH = "BannerImageWidth";
		public static final String BANNER_IMAGE_HEIGHT = "BannerImageHeight";
		public static final String TEAM_ONE_NAME = "TeamOneName";
		public static final String TEAM_TWO_NAME = "TeamTwoName";
		public static final String TEAM_ONE_TARGET_URL = "TeamOneTargetUrl";
		public static final String TEAM_TWO_TARGET_URL = "TeamTwoTargetUrl";
	}

	// ***********************************************************
	// * ~~~~~ MEMBERS ~~~~~
	// ***********************************************************
	@SerializedName(Fields.BANNER_IMAGE_HEIGHT)
	protected Integer bannerImageHeight;
	@SerializedName(Fields.BANNER_IMAGE_URL)
	protected String bannerImageUrl;
	@SerializedName(Fields.BANNER_IMAGE_WIDTH)
	protected Integer bannerImageWidth;
	@SerializedName(Fields.DESCRIPTION)
	protected String description;
	/**
	 * Each team's name and target URL are separate keys, so a name can be present while its URL is
	 * null.
	 */
	@SerializedName(Fields.TEAM_ONE_NAME)
	protected String teamOneName;
	@SerializedName(Fields.TEAM_ONE_TARGET_URL)
	protected String teamOneTargetUrl;
	@SerializedName(Fields.TEAM_TWO_NAME)
	protected String teamTwoName;
	@SerializedName(Fields.TEAM_TWO_TARGET_URL)
	protected String teamTwoTargetUrl;
	/**
	 * The fields are declared alphabetically rather than in the order of the Fields constants, and
	 * declaration order has no effect on Gson binding.
	 */
	@SerializedName(Fields.TITLE)
	protected String title;

	// ***********************************************************
	// * ~~~~~ GETTERS/SETTERS ~~~~~
	// ***********************************************************
	public Integer getBannerImageHeight()
	{
		return this.bannerImageHeight;
	}

	public void setBannerImageHeight(Integer bannerImageHeight)
	{
		this.bannerImageHeight = bannerImageHeight;
	}

	public String getBannerImageUrl()
	{
		return this.bannerImageUrl;
	}

	public void setBannerImageUrl(String bannerImageUrl)
	{
		this.bannerImageUrl = bannerImageUrl;
	}

	public Integer getBannerImageWidth()
	{
		return this.bannerImageWidth;
	}

	public void setBannerImageWidth(Integer bannerImageWidth)
	{
		this.bannerImageWidth = bannerImageWidth;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getTeamOneName()
	{
		return this.teamOneName;
	}

	public void setTeamOneName(String teamOneName)
	{
		this.teamOneName = teamOneName;
	}

	public String getTeamOneTargetUrl()
	{
		return this.teamOneTargetUrl;
	}

	public void setTeamOneTargetUrl(String teamOneTargetUrl)
	{
		this.teamOneTargetUrl = teamOneTargetUrl;
	}

	public String getTeamTwoName()
	{
		return this.teamTwoName;
	}

	public void setTeamTwoName(String teamTwoName)
	{
		this.teamTwoName = teamTwoName;
	}

	public String getTeamTwoTargetUrl()
	{
		return this.teamTwoTargetUrl;
	}

	public void setTeamTwoTargetUrl(String teamTwoTargetUrl)
	{
		this.teamTwoTargetUrl = teamTwoTargetUrl;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
