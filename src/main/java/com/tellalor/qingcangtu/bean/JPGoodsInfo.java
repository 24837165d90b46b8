/*
 * Serializable record of one goods entry with sixteen fields, set through one of three
 * constructors or through per-field setters and read back through getters. It holds values as
 * given and parses, checks or converts nothing, so every field keeps whatever the caller supplied.
 * Only starttime and endtime are numbers; all other fields are strings.
 */
package com.tellalor.qingcangtu.bean;

import java.io.Serializable;

public class JPGoodsInfo implements Serializable {

	/**
	 * The version ID is fixed, so adding or removing fields without changing it still lets older
	 * serialized copies load, with missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String znid;
	private String title;
	private String picurl;
	private String link;
	private String only;
	/**
	 * Both sprice and cprice stay text here; callers must parse them before any arithmetic.
	 */
	private String sprice;
	private String cprice;
	private String ismail;
	private String status;
	/**
	 * Held as long, unlike the string fields, and stored exactly as passed; this class assumes no
	 * unit.
	 */
	private long starttime;
	private long endtime;
	private String taobao_flag;
	private String num_iid;
	private String zctag;
	private String des;
	private String sort;

	/**
	 * Leaves every string null and both times 0 until setters fill them.
	 */
	public JPGoodsInfo() {
	}

	/**
	 * Sets the first fourteen fields; des and sort stay null, so getDes and getSort return null
	 * unless they are set later.
	 */
	public JPGoodsInfo(String znid, String title, String picurl, String link,
			String only, String sprice, String cprice, String ismail,
			String status, long starttime, long endtime, String taobao_flag,
			String num_iid, String zctag) {
		super();
		this.znid = znid;
		this.title = title;
		this.picurl = picurl;
		this.link = link;
		this.only = only;
		this.sprice = sprice;
		this.cprice = cprice;
		this.ismail = ismail;
		this.status = status;
		this.starttime = starttime;
		this.endtime = endtime;
		this.taobao_flag = taobao_flag;
		this.num_iid = num_iid;
		this.zctag = zctag;
	}
	
	/**
	 * Same as the fourteen-argument form plus des and sort; the string parameters share one type,
	 * so swapped arguments compile without error.
	 */
	public JPGoodsInfo(String znid, String title, String picurl, String link,
			String only, String sprice, String cprice, String ismail,
			String status, long starttime, long endtime, String taobao_flag,
			String num_iid, String zctag, String des, String sort) {
		super();
		this.znid = znid;
		this.title = title;
		this.picurl = picurl;
		this.link = link;
		this.only = only;
		this.sprice = sprice;
		this.cprice = cprice;
		this.ismail = ismail;
		this.status = status;
		this.starttime = starttime;
		this.endtime = endtime;
		this.taobao_flag = taobao_flag;
		this.num_iid = num_iid;
		this.zctag = zctag;
		this.des = des;
		this.sort = sort;
	}

	public String getCprice() {
		return cprice;
	}

	public String getDes() {
		return des;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getIsmail() {
		return ismail;
	}

	public String getLink() {
		return link;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public String getOnly() {
		return only;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getSort() {
		return sort;
	}

	public String getSprice() {
		return sprice;
	}

	public long getStarttime() {
		return starttime;
	}

	public String getStatus() {
		return status;
	}

	public String getTaobao_flag() {
		return taobao_flag;
	}

	public String getTitle() {
		return title;
	}

	public String getZctag() {
		return zctag;
	}

	public String getZnid() {
		return znid;
	}
	
	

	public void setCprice(String cprice) {
		this.cprice = cprice;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public void setIsmail(String ismail) {
		this.ismail = ismail;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public void setOnly(String only) {
		this.only = only;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setSprice(String sprice) {
		this.sprice = sprice;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTaobao_flag(String taobao_flag) {
		this.taobao_flag = taobao_flag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZctag(String zctag) {
		this.zctag = zctag;
	}

	public void setZnid(String znid) {
		this.znid = znid;
	}

}
