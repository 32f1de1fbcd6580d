package unnamed;

import java.io.Serializable;

/**
 * Serializable so a video can be passed whole. All fields are Strings, which keeps that working.
 * vd_download, vd_visible, vd_category and updated_date have no getter.
 */
public class Video implements Serializable{

	public final String getTransImage() {
		return trans_image;
	}

	@hfh(a="vd_id")
	private String vd_id;
	@hfh(a="vd_ourl")
	private String vd_ourl;
	@hfh(a="vd_download")
	private String vd_download;
	@hfh(a="vd_view")
	private String vd_view;
	@hfh(a="vd_visible")
	private String vd_visible;
	@hfh(a="vd_url")
	private String vd_url;
	@hfh(a="vd_like")
	private String vd_like;
	@hfh(a="vd_image")
	private String vd_image;
	@hfh(a="created_date")
	private String created_date;
	@hfh(a="updated_date")
	private String updated_date;
	@hfh(a="vd_title")
	private String vd_title;
	@hfh(a="vd_category")
	private String vd_category;
	/**
	 * The field name differs from its annotation value, and toString leaves this field out.
	 */
	@hfh(a="vd_trans_img")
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
		return "ClassPojo [vd_id = " + vd_id + ", vd_ourl = " + vd_ourl + ", vd_download = " + vd_download + ", vd_view = "
				+ vd_view + ", vd_visible = " + vd_visible + ", vd_url = " + vd_url + ", vd_like = " + vd_like + ", vd_image = "
				+ vd_image + ", created_date = " + created_date + ", updated_date = " + updated_date + ", vd_title = " + vd_title
				+ ", vd_category = " + vd_category + "]";
	}
}
