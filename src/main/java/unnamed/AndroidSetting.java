package unnamed;

/**
 * Only type and value have getters. Note and id appear only in toString.
 */
public final class AndroidSetting{
	@hfh(a="note")
	private String note;
	@hfh(a="id")
	private String id;
	@hfh(a="type")
	private String type;
	@hfh(a="value")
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
