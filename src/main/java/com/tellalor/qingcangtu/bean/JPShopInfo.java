/*
 * Serializable group of goods under one classtag with a postage amount; parseHotSaleDetailList
 * builds one per shop, putting the shop name in classtag.
 */
package com.tellalor.qingcangtu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JPShopInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String classtag;
	public double postage;
	/**
	 * Serializing needs every map value to be serializable; the parser fills these maps with
	 * strings.
	 */
	public ArrayList<Map<String,Object>> goodsList;
	
	
	public JPShopInfo(String classtag, double postage,
			ArrayList<Map<String,Object>> goodsList) {
		super();
		this.classtag = classtag;
		this.postage = postage;
		this.goodsList = goodsList;
	}


	public String getClasstag() {
		return classtag;
	}


	/**
	 * Returns the stored list itself, so changes made through it alter this object.
	 */
	public List<Map<String,Object>> getGoodsList() {
		return goodsList;
	}


	public double getPostage() {
		return postage;
	}


	public void setClasstag(String classtag) {
		this.classtag = classtag;
	}


	public void setGoodsList(ArrayList<Map<String,Object>> goodsList) {
		this.goodsList = goodsList;
	}


	public void setPostage(double postage) {
		this.postage = postage;
	}
	

}
