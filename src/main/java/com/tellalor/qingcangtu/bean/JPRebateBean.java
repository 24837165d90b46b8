/*
 * Plain holder of six string fields for one rebate item, all set by a single constructor and
 * editable through setters; unlike JPGoodsInfo it is not Serializable.
 */
package com.tellalor.qingcangtu.bean;

public class JPRebateBean {

	private String title;
	private String url;
	private String img;
	private String volume;
	private String oprice;
	private String num_iid;

	/**
	 * The parameter order (img, title, oprice, url, num_iid, volume) differs from the field order;
	 * since all are strings, a swapped argument compiles and is stored silently.
	 */
	public JPRebateBean(String img, String title, String oprice, String url,
			String num_iid, String volume) {
		super();
		this.img = img;
		this.title = title;
		this.oprice = oprice;
		this.url = url;
		this.num_iid = num_iid;
		this.volume = volume;
	}

	public String getImg() {
		return img;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public String getOprice() {
		return oprice;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getVolume() {
		return volume;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
