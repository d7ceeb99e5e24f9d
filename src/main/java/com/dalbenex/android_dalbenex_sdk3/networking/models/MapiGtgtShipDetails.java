/*
 * Holds an end date and two success message strings, which Gson reads from "EndDate",
 * "SuccessMessageTop" and "SuccessMessageBottom". Only plain accessors are provided.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiGtgtShipDetails extends BaseNetworkingModel
{
	protected static class Fields
	{
		public static final String END_DATE = "EndDate";
		public static final String SUCCESS_MESSAGE_TOP = "SuccessMessageTop";
		public static final String SUCCESS_MESSAGE_BOTTOM = "SuccessMessageBottom";
	}

	// ***********************************************************
	// * ~~~~~ MEMBERS ~~~~~
	// ***********************************************************
	@SerializedName(Fields.END_DATE)
	protected String endDate;
	@SerializedName(Fields.SUCCESS_MESSAGE_BOTTOM)
	String successMessageBottom;
	@SerializedName(Fields.SUCCESS_MESSAGE_TOP)
	String successMessageTop;

	// ***********************************************************
	// * ~~~~~ GETTERS/SETTERS ~~~~~
	// ***********************************************************
	public String getEndDate()
	{
		return this.endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public String getSuccessMessageBottom()
	{
		return successMessageBottom;
	}

	public void setSuccessMessageBottom(String successMessageBottom)
	{
		this.successMessageBottom = successMessageBottom;
	}

	public String getSuccessMessageTop()
	{
		return successMessageTop;
	}

	public void setSuccessMessageTop(String successMessageTop)
	{
		this.successMessageTop = successMessageTop;
	}
}
