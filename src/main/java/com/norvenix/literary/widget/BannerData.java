package com.norvenix.literary.widget;

/**
 * One home page banner (item of ModuleData.banners): its title, its image URL and the URL of the
 * page a tap opens.
 */
public class BannerData {

	/**
	 * Fields stay null until set; ImageCycleView stores url as the tag of each page.
	 */
	private String title;
	private String imgUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
