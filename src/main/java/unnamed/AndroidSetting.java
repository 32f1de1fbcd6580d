/*
 * Gson maps each JSON settings entry onto four string fields. Only type and value have getters,
 * and toString prints all four under a ClassPojo label.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class AndroidSetting{
	@SerializedName("note")
	private String note;
	@SerializedName("id")
	private String id;
	@SerializedName("type")
	private String type;
	@SerializedName("value")
	private String value;

	public final String getType() {
		return type;
	}

	public final String getValue() {
		return value;
	}

	@Override
	public final String toString() {
		return "ClassPojo [note = " + note + ", id = " + id + ", type = " + type + ", value = " + value + "]";
	}
}
