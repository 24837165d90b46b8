/*
 * Sends GET or POST requests to one backend, each through a new FinalHttp instance, handing the
 * response text to the caller's AjaxCallBack.
 */
package com.tellalor.qingcangtu.data;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 数据源
 * 
 */
public class DataSources {
	private String TAG = DataSources.class.getSimpleName();
	/** The backend's host, the one every URL below names. */
	public static final String HOST = "www.dealsite.example";
	

	public void getDemoWebData(String url,  AjaxCallBack<String> ajaxCallBack ){
		FinalHttp finalHttp = new FinalHttp();
		// The argument is appended after ?g= without encoding, so the caller must encode any
		// further query pairs or reserved characters.
		String urlString = "http://" + HOST + "/index.php?g="+url;
		finalHttp.get(urlString, ajaxCallBack);
	}
	
	public void getJPZheData(String s, AjaxCallBack<String> ajaxCallBack) {
		FinalHttp finalHttp = new FinalHttp();
		// Builds the same URL as getDemoWebData.
		String urlString = "http://" + HOST + "/index.php?g="+s;
		finalHttp.get(urlString, ajaxCallBack);
	}
	
	public void postDemoWebData(String url, AjaxParams ajaxParams, AjaxCallBack<String> ajaxCallBack){
		FinalHttp finalHttp = new FinalHttp();
		String urlString = "http://" + HOST + "/index.php?g="+url;
		finalHttp.post(urlString, ajaxParams, ajaxCallBack);
	}

}
