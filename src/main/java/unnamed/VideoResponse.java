/*
 * Gson target for a page of videos: status strings, a Video array, and page_limit and index
 * strings that only toString reads.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class VideoResponse{
	@SerializedName("msg")
	private String msg;
	@SerializedName("status_code")
	private String status_code;
	@SerializedName("data")
	private Video[] data;
	@SerializedName("page_limit")
	private String page_limit;
	@SerializedName("index")
	private String index;
	@SerializedName("status")
	private String status;

	public final String getMessage() {
		return msg;
	}

	public final String getStatusCode() {
		return status_code;
	}

	public final Video[] getData() {
		return data;
	}

	public final String getStatus() {
		return status;
	}

	@Override
	public final String toString() {
		// data prints as the array's type and hash rather than its videos.
		return "ClassPojo [msg = " + msg + ", status_code = " + status_code + ", data = " + data + ", page_limit = "
				+ page_limit + ", index = " + index + ", status = " + status + "]";
	}
}
