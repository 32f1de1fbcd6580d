/*
 * Describes one video record from JSON, keeping every field as a string. Getters cover the id, the
 * URLs, the view and like counts, the image, the title and the date. The class is Serializable, so
 * a whole object can go through Java serialization.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class Video implements Serializable{

	/**
	 * Returns the value of the JSON key vd_trans_img, which is stored under a field name that
	 * differs from the key.
	 */
	public final String getTransImage() {
		return trans_image;
	}

	@SerializedName("vd_id")
	private String vd_id;
	@SerializedName("vd_ourl")
	private String vd_ourl;
	/**
	 * vd_download, vd_visible, updated_date and vd_category have no getter; only toString reads
	 * them.
	 */
	@SerializedName("vd_download")
	private String vd_download;
	@SerializedName("vd_view")
	private String vd_view;
	@SerializedName("vd_visible")
	private String vd_visible;
	@SerializedName("vd_url")
	private String vd_url;
	@SerializedName("vd_like")
	private String vd_like;
	@SerializedName("vd_image")
	private String vd_image;
	@SerializedName("created_date")
	private String created_date;
	@SerializedName("updated_date")
	private String updated_date;
	@SerializedName("vd_title")
	private String vd_title;
	@SerializedName("vd_category")
	private String vd_category;
	@SerializedName("vd_trans_img")
	private String trans_image;
	
	public final String getVideoId() {
		return vd_id;
	}

	public final String getOriginalUrl() {
		return vd_ourl;
	}

	public final String getView() {
		return vd_view;
	}

	public final String getUrl() {
		return vd_url;
	}

	public final String getLike() {
		return vd_like;
	}

	public final String getImage() {
		return vd_image;
	}

	public final String getCreatedDate() {
		return created_date;
	}

	public final String getTitle() {
		return vd_title;
	}



	@Override
	public String toString() {
		// trans_image is left out here, so the vd_trans_img value never appears in this string.
		return "ClassPojo [vd_id = " + vd_id + ", vd_ourl = " + vd_ourl + ", vd_download = " + vd_download + ", vd_view = "
				+ vd_view + ", vd_visible = " + vd_visible + ", vd_url = " + vd_url + ", vd_like = " + vd_like + ", vd_image = "
				+ vd_image + ", created_date = " + created_date + ", updated_date = " + updated_date + ", vd_title = " + vd_title
				+ ", vd_category = " + vd_category + "]";
	}
}
