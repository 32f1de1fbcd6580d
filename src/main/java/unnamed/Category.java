/*
 * Holds one category record deserialized by Gson, keeping every JSON key as a raw string,
 * including flags, ordering and dates. Only image, name and id have getters, and the other fields
 * are read only by toString.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class Category{
	@SerializedName("cat_image")
	private String cat_image;
	@SerializedName("cat_notification")
	private String cat_notification;
	/**
	 * Kept as the JSON string; nothing here parses it into a boolean or a number.
	 */
	@SerializedName("visible")
	private String visible;
	@SerializedName("cat_name")
	private String cat_name;
	@SerializedName("cat_id")
	private String cat_id;
	@SerializedName("created_date")
	private String created_date;
	@SerializedName("updated_date")
	private String updated_date;
	@SerializedName("order")
	private String order;

	public final String getCatImage() {
		return cat_image;
	}

	public final String getCatName() {
		return cat_name;
	}

	public final String getCatId() {
		return cat_id;
	}

	@Override
	public final String toString() {
		return "ClassPojo [cat_image = " + cat_image + ", cat_notification = " + cat_notification + ", visible = " + visible
				+ ", cat_name = " + cat_name + ", cat_id = " + cat_id + ", created_date = " + created_date
				+ ", updated_date = " + updated_date + ", order = " + order + "]";
	}
}
