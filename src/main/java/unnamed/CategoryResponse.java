/*
 * Gson fills this from a category list reply: status strings, a message and a data array of
 * Category objects. is_notification has no getter and is read only by toString.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class CategoryResponse{
	@SerializedName("msg")
	private String msg;
	@SerializedName("status_code")
	private String status_code;
	@SerializedName("data")
	private Category[] data;
	@SerializedName("is_notification")
	private String is_notification;
	@SerializedName("status")
	private String status;

	public final String getMessage(){
		return msg;
	}

	public final String getStatusCode() {
		return status_code;
	}

	public final Category[] getData() {
		return data;
	}

	public final String getStatus() {
		return status;
	}

	@Override
	public final String toString() {
		// data is an array, so string concatenation prints its type and identity hash rather than
		// the categories.
		return "ClassPojo [msg = " + msg + ", status_code = " + status_code + ", data = " + data
				+ ", is_notification = " + is_notification + ", status = " + status + "]";
	}
}
