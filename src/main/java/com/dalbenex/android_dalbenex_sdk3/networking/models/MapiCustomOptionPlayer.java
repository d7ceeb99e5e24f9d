/*
 * Models a player entry with an id, a name, an optional number, a display name and a sort order.
 * Gson reads these from the JSON keys in Fields, and the class is Parcelable. writeToParcel and
 * the Parcel constructor must handle the five fields in the same order with matching calls.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiCustomOptionPlayer extends BaseNetworkingModel implements android.os.Parcelable {
	protected static class Fields {
		protected static final String PLAYER_NAME = "Name";
		protected static final String PLAYER_NUMBER = "Number";
		protected static final String DISPLAY_NAME = "DisplayName";
		protected static final String PLAYER_ID = "PlayerId";
		protected static final String SORT_ORDER = "SortOrder";
	}
	@SerializedName(Fields.PLAYER_ID)
	protected String playerId;
	@SerializedName(Fields.PLAYER_NAME)
	protected String playerName;
	/**
	 * Integer, so a missing "Number" key leaves null; callers must check it before unboxing.
	 */
	@SerializedName(Fields.PLAYER_NUMBER) 
	protected Integer playerNumber;
	@SerializedName(Fields.DISPLAY_NAME)
	protected String displayName;
	/**
	 * Primitive int, so an absent "SortOrder" key leaves 0, and such entries look the same as ones
	 * sent with an explicit 0.
	 */
	@SerializedName(Fields.SORT_ORDER)
	protected int sortOrder;

	public MapiCustomOptionPlayer() {}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public Integer getPlayerNumber() {
		return playerNumber;
	}

	public void setPlayerNumber(Integer playerNumber) {
		this.playerNumber = playerNumber;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.playerId);
		dest.writeString(this.playerName);
		// writeValue keeps a null playerNumber as null. The primitive sortOrder is written with
		// writeInt, so the constructor must read it with readInt at the same position.
		dest.writeValue(this.playerNumber);
		dest.writeString(this.displayName);
		dest.writeInt(this.sortOrder);
	}

	/**
	 * Rebuilds the player in writeToParcel's order: id, name, number, display name, then sort
	 * order.
	 */
	protected MapiCustomOptionPlayer(Parcel in) {
		this.playerId = in.readString();
		this.playerName = in.readString();
		this.playerNumber = (Integer) in.readValue(Integer.class.getClassLoader());
		this.displayName = in.readString();
		this.sortOrder = in.readInt();
	}

	public static final Parcelable.Creator<MapiCustomOptionPlayer> CREATOR = new Parcelable.Creator<MapiCustomOptionPlayer>() {
		@Override
		public MapiCustomOptionPlayer createFromParcel(Parcel source) {
			return new MapiCustomOptionPlayer(source);
		}

		@Override
		public MapiCustomOptionPlayer[] newArray(int size) {
			return new MapiCustomOptionPlayer[size];
		}
	};
}
