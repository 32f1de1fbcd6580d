/*
 * Gson target for the settings reply, holding status strings and an array of AndroidSetting
 * entries. Getters expose only the status code and the settings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class SettingsResponse {
	@SerializedName("msg")
	private String msg;
	@SerializedName("status_code")
	private String status_code;
	@SerializedName("android_settings")
	private AndroidSetting[] android_settings;
	@SerializedName("status")
	private String status;

	public final String getStatusCode() {
		return status_code;
	}

	public final AndroidSetting[] getAndroidSettings() {
		return android_settings;
	}

	@Override
	public final String toString() {
		// The array prints as its type and hash, not element by element.
		return "ClassPojo [msg = " + msg + ", status_code = " + status_code + ", android_settings = " + android_settings
				+ ", status = " + status + "]";
	}

}
