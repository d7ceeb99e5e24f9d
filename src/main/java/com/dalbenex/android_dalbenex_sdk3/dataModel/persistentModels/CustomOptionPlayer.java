package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player whose name and number can be printed on a product. Linked to its product by
 * productId.
 */
public class CustomOptionPlayer extends DalbenexPersistentModel implements Parcelable {
    private String displayName;
    private String playerName;
    /**
     * Boxed: null means the player has no number, as in the header row of the player list.
     */
    private Integer playerNumber;
    private long productId;

    public CustomOptionPlayer() {
        // Sugar needs this
    }

    /**
     * A row with only a display name, such as the "select a player" header of the player list.
     */
    public CustomOptionPlayer(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public static final Creator<CustomOptionPlayer> CREATOR = new Creator<CustomOptionPlayer>() {
        @Override
        public CustomOptionPlayer createFromParcel(Parcel in) {
            return new CustomOptionPlayer(in);
        }

        @Override
        public CustomOptionPlayer[] newArray(int size) {
            return new CustomOptionPlayer[size];
        }
    };

    /**
     * The read order must match writeToParcel. The row id is not parceled.
     */
    protected CustomOptionPlayer(Parcel in) {
        displayName = in.readString();
        playerName = in.readString();
        playerNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        productId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(playerName);
        dest.writeValue(playerNumber);
        dest.writeLong(productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
