package unnamed;

/**
 * page_limit and index have no getter and appear only in toString. Data prints as an array
 * reference.
 */
public final class VideoResponse{
	@hfh(a="msg")
	private String msg;
	@hfh(a="status_code")
	private String status_code;
	@hfh(a="data")
	private Video[] data;
	@hfh(a="page_limit")
	private String page_limit;
	@hfh(a="index")
	private String index;
	@hfh(a="status")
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
		return "ClassPojo [msg = " + msg + ", status_code = " + status_code + ", data = " + data + ", page_limit = "
				+ page_limit + ", index = " + index + ", status = " + status + "]";
	}
}
