/*
 * One customizable option of a product: a named entry with a maximum length and a validation
 * expression, flagged as a player name or a player number. Its CustomValue choices are loaded on
 * first use by matching their customOptionId to this option's customOptionId. They are then cached
 * in an @Ignore field, which the ORM does not store. The option can also travel through a Parcel,
 * and it carries whatever values are cached at that moment.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalbenex.orm.annotation.Ignore;

import java.util.List;

public class CustomOption extends DalbenexPersistentModel implements Parcelable {
    /**
     * Names the CustomValue field that getCustomValues matches on; it is passed to findOneToMany.
     */
    private static String CUSTOM_OPTION_ID = "customOptionId";

    private long customOptionId;
    private String name;
    private boolean isPlayerName;
    private boolean isPlayerNumber;
    private int maxLength;
    private String validationExpression;
    @Ignore private List<CustomValue> customValues;
    private long productId;

    public long getCustomOptionId() {
        return customOptionId;
    }

    public void setCustomOptionId(long customOptionId) {
        this.customOptionId = customOptionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPlayerName() {
        return isPlayerName;
    }

    public void setIsPlayerName(boolean playerName) {
        isPlayerName = playerName;
    }

    public boolean isPlayerNumber() {
        return isPlayerNumber;
    }

    public void setIsPlayerNumber(boolean playerNumber) {
        isPlayerNumber = playerNumber;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValidationExpression() {
        return validationExpression;
    }

    public void setValidationExpression(String validationExpression) {
        this.validationExpression = validationExpression;
    }

    public List<CustomValue> getCustomValues() {
        // Keyed on customOptionId, the option id, not on the row id from getId(). If findOneToMany
        // returns null, the cache stays empty and the next call queries again.
        if(customValues == null){
            customValues = findOneToMany(CustomValue.class, CUSTOM_OPTION_ID, this, getCustomOptionId());
        }
        return customValues;
    }

    public void setCustomValues(List<CustomValue> customValues) {
        this.customValues = customValues;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public static final Creator<CustomOption> CREATOR = new Creator<CustomOption>() {
        @Override
        public CustomOption createFromParcel(Parcel in) {
            return new CustomOption(in);
        }

        @Override
        public CustomOption[] newArray(int size) {
            return new CustomOption[size];
        }
    };

    public CustomOption() {}

    /**
     * Must read fields in exactly the order that writeToParcel writes them. Each boolean travels
     * as one byte: 1 for true and 0 for false.
     */
    protected CustomOption(Parcel in) {
        this.customOptionId = in.readLong();
        this.name = in.readString();
        this.isPlayerName = in.readByte() != 0;
        this.isPlayerNumber = in.readByte() != 0;
        this.maxLength = in.readInt();
        this.validationExpression = in.readString();
        this.customValues = in.createTypedArrayList(CustomValue.CREATOR);
        this.productId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.customOptionId);
        dest.writeString(this.name);
        dest.writeByte((byte) (isPlayerName ? 1 : 0));
        dest.writeByte((byte) (isPlayerNumber ? 1 : 0));
        dest.writeInt(this.maxLength);
        dest.writeString(this.validationExpression);
        // Writes the cached field directly, so values that were never loaded arrive as null on the
        // other side instead of being queried. createTypedArrayList returns null for a list that
        // was written as null.
        dest.writeTypedList(this.customValues);
        dest.writeLong(this.productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
