/*
 * Holds one line of a package as Gson reads it from JSON. Each field is bound to a key in the
 * nested Fields class, and plain getters and setters expose it. When a key is missing from the
 * JSON, the int, float and boolean fields keep 0, 0.0 or false, so a missing value looks the same
 * as a real zero.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiPackageItem extends BaseNetworkingModel {
	@SerializedName(Fields.PACKAGE_ITEM_ID)
	protected int packageItemId;

	@SerializedName(Fields.PACKAGE_ID)
	protected int packageId;

	@SerializedName(Fields.PRODUCT_ID)
	protected int productId;

	@SerializedName(Fields.PRODUCT_QUANTITY)
	protected int productQuantity;

	@SerializedName(Fields.PRODUCT_NAME)
	protected String productName;

	@SerializedName(Fields.PRODUCT_SIZE)
	protected String productSize;

	@SerializedName(Fields.WE_SHIP)
	protected boolean weShip;

	@SerializedName(Fields.PRODUCT_CUSTOM_TEXT)
	protected String productCustomText;

	@SerializedName(Fields.PRICE)
	protected float price;

	/**
	 * extendedPrice is a String under "ExtendedPrice", while extPrice below is a float under
	 * "ExtPrice". They are separate JSON keys, and nothing here converts one into the other.
	 */
	@SerializedName(Fields.EXTENDED_PRICE)
	protected String extendedPrice;

	@SerializedName(Fields.EXT_PRICE)
	protected float extPrice;

	@SerializedName(Fields.ITEM_ID)
	protected int itemId;

	@SerializedName(Fields.IMAGE_PATH)
	protected String imagePath;

	public int getPackageItemId() {
		return packageItemId;
	}

	public void setPackageItemId(int packageItemId) {
		this.packageItemId = packageItemId;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(int productQuantity) {
		this.productQuantity = productQuantity;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	/**
	 * Gson reads and writes the field directly, not through this accessor, so the accessor's name
	 * has no effect on the JSON mapping.
	 */
	public boolean weShip() {
		return weShip;
	}

	public void setWeShip(boolean weShip) {
		this.weShip = weShip;
	}

	public String getProductCustomText() {
		return productCustomText;
	}

	public void setProductCustomText(String productCustomText) {
		this.productCustomText = productCustomText;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getExtendedPrice() {
		return extendedPrice;
	}

	public void setExtendedPrice(String extendedPrice) {
		this.extendedPrice = extendedPrice;
	}

	public float getExtPrice() {
		return extPrice;
	}

	public void setExtPrice(float extPrice) {
		this.extPrice = extPrice;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Gson matches these key strings exactly, including case. If one is changed and no longer
	 * matches the server's JSON, its field silently stays at its default.
	 */
	protected static class Fields {
		public static final String PACKAGE_ITEM_ID = "PackageItemId";
		public static final String PACKAGE_ID = "PackageId";
		public static final String PRODUCT_ID = "ProductId";
		public static final String PRODUCT_QUANTITY = "ProductQuantity";
		public static final String PRODUCT_NAME = "ProductName";
		public static final String PRODUCT_SIZE = "ProductSize";
		public static final String WE_SHIP = "WeShip";
		public static final String PRODUCT_CUSTOM_TEXT = "ProductCustomText";
		public static final String PRICE = "Price";
		public static final String EXTENDED_PRICE = "ExtendedPrice";
		public static final String EXT_PRICE = "ExtPrice";
		public static final String ITEM_ID = "ItemId";
		public static final String IMAGE_PATH = "ImagePath";
	}
}
