/*
 * Holds an enrollment response: a success flag read from "Success" and a MapiUser read from
 * "Customer".
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiLoyaltyEnroll extends BaseNetworkingModel
{
	@SerializedName(Fields.SUCCESS)
	private boolean isSuccess;
	@SerializedName(Fields.CUSTOMER)
	private MapiUser user;

	public boolean isSuccess()
	{
		return isSuccess;
	}

	public void
	setSuccess(boolean success)
	{
		isSuccess = success;
	}

	public MapiUser getUser()
	{
		return user;
	}

	public void setUser(MapiUser user)
	{
		this.user = user;
	}

	private static final class Fields
	{
		static final String SUCCESS = "Success";
		static final String CUSTOMER = "Customer";
	}
}
