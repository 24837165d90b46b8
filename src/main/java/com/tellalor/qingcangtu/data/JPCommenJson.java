/*
 * Turns JSON reply text into HashMaps keyed by code, msg and data, copying leaf values as text so
 * callers read plain strings. Each parser starts from an empty map and fills it as it reads. When
 * a JSONException is raised, the exception is printed and the map is returned as far as it got, so
 * callers must check for keys rather than expect them. Only code 1001 (and 1004 in
 * parseClassesList) adds data.
 */
package com.tellalor.qingcangtu.data;

import android.text.TextUtils;

import com.tellalor.qingcangtu.bean.JPShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPCommenJson {

	private static final String TAG = "JPCommenJson";

	/**
	 * Checked exception carrying a message and an optional cause.
	 */
	static class ApiException extends Exception {

		private static final long serialVersionUID = 1L;

		public ApiException(String message) {
			super(message);
		}

		public ApiException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Null or empty input comes back unchanged; otherwise one leading U+FEFF is dropped, e.g.
	 * U+FEFF followed by {} becomes {}, and any later one is kept.
	 */
	private static String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}

	/**
	 * Returns an empty map when json does not parse; otherwise code and msg, whatever the code.
	 * Code 1004 adds data, holding data.tips or null. Code 1001 adds data, as a list of string
	 * maps, only when data is an array.
	 */
	public static Map<String, Object> parseClassesList(String json) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		String code;
		String msg;
		try {
			JSONObject jsonGet = new JSONObject(json);
			// optString yields "" for a missing code, so neither branch below matches and the map
			// holds just code "" and msg.
			code = jsonGet.optString("code");
			msg = jsonGet.optString("msg");
			map.put("code", code);
			map.put("msg", msg);
			
			if (code.equals("1004")) {
				JSONObject jsonGetLeft = jsonGet.optJSONObject("data");
				String every = null;
				if (jsonGetLeft != null && !jsonGetLeft.equals("")) {
					// A data object without tips gives "", not null; null remains only when data
					// is absent or not an object.
					every = jsonGetLeft.optString("tips");					
				}
				map.put("data", every);
				
			} else if (code.equals("1001")) {

				JSONArray classArray = jsonGet.optJSONArray("data");
				ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
				if (classArray != null && !classArray.equals("")) {
					for (int i = 0; i < classArray.length(); i++) {
						Map<String, String> temp = new HashMap<String, String>();
						JSONObject jsonObject = classArray.optJSONObject(i);
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Each value is coerced to text, e.g. a number 5 is stored as "5".
							temp.put(key, jsonObject.optString(key));
						}
						tempList.add(temp);
					}
					// Put only when data is an array; a non-array data leaves no data key.
					map.put("data", tempList);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return map;
	}

	public static Map<String, Object> parseBrandList(String json) {
		Map<String, Object> map = new HashMap<String, Object>();

		return map;
	}

	/**
	 * Returns an empty map when json does not parse; otherwise code and msg. Code 1001 adds zcName,
	 * zcTag, zcpicurl, endTime (seconds, as text) and data: one JPShopInfo a shop, holding its goods
	 * as maps of text values.
	 */
	public static Map<String, Object> parseHotSaleDetailList(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonGet = new JSONObject(json);
			String code = jsonGet.optString("code");
			map.put("code", code);
			map.put("msg", jsonGet.optString("msg"));
			JSONObject data = jsonGet.optJSONObject("data");
			// Both conditions are needed; a 1001 reply with no data object keeps only code and
			// msg.
			if (code.equals("1001") && data != null) {
				map.put("zcName", data.optString("zcname"));
				map.put("zcTag", data.optString("zctag"));
				map.put("zcpicurl", data.optString("zcpicurl"));
				map.put("endTime", data.optString("endtime"));
				ArrayList<JPShopInfo> shops = new ArrayList<JPShopInfo>();
				JSONArray shopArray = data.optJSONArray("shops");
				for (int i = 0; shopArray != null && i < shopArray.length(); i++) {
					// getJSONObject throws for a non-object element; the catch then returns the
					// map with code, msg and the zc fields but no data.
					JSONObject shop = shopArray.getJSONObject(i);
					ArrayList<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
					JSONArray goodsArray = shop.optJSONArray("goods");
					for (int j = 0; goodsArray != null && j < goodsArray.length(); j++) {
						JSONObject item = goodsArray.getJSONObject(j);
						Map<String, Object> temp = new HashMap<String, Object>();
						Iterator<String> keys = item.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							temp.put(key, item.optString(key));
						}
						goods.add(temp);
					}
					// A missing or non-numeric postage becomes 0, and a missing shopname becomes
					// "".
					shops.add(new JPShopInfo(shop.optString("shopname"), shop.optDouble("postage", 0), goods));
				}
				map.put("data", shops);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static Map<String, Object> parseScanList(String json) {
		Map<String, Object> map = new HashMap<String, Object>();

		return map;

	}

	public static Map<String, Object> parseCountJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();

		return map;

	}

	/**
	 * Unlike parseClassesList, code and msg are required: if either is missing, a JSONException is
	 * thrown and the empty map is returned. Every other reply keeps code and msg; only code 1001
	 * adds data.
	 */
	public static Map<String, Object> parseCommenJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		String code;
		String msg;
		try {
			JSONObject jsonGet = new JSONObject(json);
			// getString coerces non-string values, so a numeric code 1001 still equals "1001".
			code = jsonGet.getString("code");
			msg = jsonGet.getString("msg");
			
			Map<String, Object> tempMap = new HashMap<String, Object>();
			if (code.equals("1001")) {

				JSONObject data = jsonGet.optJSONObject("data");
				if (data != null && !data.equals("")) {
					Iterator<String> keys = data.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String val;
						Object obj;
						// updatelog becomes a list of strings; every other key is stored as its
						// text value.
						if (key.equals("updatelog")) {
							ArrayList<String> updatelog = new ArrayList<String>();
							JSONArray jsonArray = data.optJSONArray("updatelog");
							for (int i = 0; i < jsonArray.length(); i++) {
								String log = jsonArray.getString(i);
								updatelog.add(log);
							}
							obj = updatelog;
							
						} else {				
							val = data.getString(key);
							obj = val;
						}					
						tempMap.put(key, obj);

					}
					
				}
				// Written only after the loop, so a JSONException inside it leaves the map empty;
				// a 1001 reply without a data object still gets an empty data map.
				map.put("code", code);
				map.put("msg", msg);
				map.put("data", tempMap);

			} else {
				map.put("code", code);
				map.put("msg", msg);
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return map;
	}
}
