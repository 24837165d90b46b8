/*
 * Serializable holder of two name strings and an int img value, filled by its one constructor and
 * changeable through setters.
 */
package com.tellalor.qingcangtu.bean;

import java.io.Serializable;

public class JPClassesBean implements Serializable {
	/**
	 * The ID is fixed, so serialized copies stay readable while the class keeps the same shape.
	 */
	private static final long serialVersionUID = 1L;
	private String enName;
	private String zhName;
	private int img;
	

	public JPClassesBean(String enName, String zhName, int img) {
		super();
		this.enName = enName;
		this.zhName = zhName;
		this.img = img;
	}

	public String getEnName() {
		return enName;
	}

	public int getImg() {
		return img;
	}

	public String getZhName() {
		return zhName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public void setZhName(String zhName) {
		this.zhName = zhName;
	}
	

}
