package unnamed;

/**
 * Exposes msg, status code, data and status. is_notification is read only by toString.
 */
public final class CategoryResponse{
	@hfh(a="msg")
	private String msg;
	@hfh(a="status_code")
	private String status_code;
	@hfh(a="data")
	private Category[] data;
	@hfh(a="is_notification")
	private String is_notification;
	@hfh(a = "status")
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
		// Data prints as an array reference, not its categories.
		return "ClassPojo [msg = " + msg + ", status_code = " + status_code + ", data = " + data
				+ ", is_notification = " + is_notification + ", status = " + status + "]";
	}
}
