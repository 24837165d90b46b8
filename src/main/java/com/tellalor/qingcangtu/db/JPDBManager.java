/*
 * Stores, reads and removes goods in the notigoods table built by JPDBHelper, converting rows to
 * JPGoodsInfo objects or to maps. Every method opens a database through the helper, keeps it in
 * the shared db field, runs one statement or query, then closes the cursor and the database before
 * returning, so no connection outlives a call. Goods are keyed by znid and grouped by starttime:
 * getStartTime lists the distinct groups newest first, and the ByStartTime methods read or count
 * one group. Insertion checks znid first, so each znid is stored at most once through this class.
 */
package com.tellalor.qingcangtu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalor.qingcangtu.bean.JPGoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPDBManager {

	/**
	 * Reassigned at the start of every method and closed before it returns, so it is valid only
	 * inside a single call.
	 */
	private SQLiteDatabase db;
	private JPDBHelper dbHelper;
	/**
	 * Passed to the helper on every open; opening a file stored at a lower version runs onUpgrade
	 * with this value, and at 4 that recreates notigoods empty.
	 */
	private static final int DBVERSION = 4;	
	public static final String TABLEN_PROVINCE = "province";
	public static final String TABLEN_CITY = "city";
	public static final String TABLEN_TOWN = "town";
	
	public JPDBManager(Context context) {
		dbHelper = new JPDBHelper(context, DBVERSION);
	}
	
	/**
	 * Deletes rows whose starttime is strictly less than the argument and returns how many went;
	 * with 1000, a row at 999 is removed and one at 1000 is kept.
	 */
	public int deleteNotiByTime(long starttime){
		db = dbHelper.getWritableDatabase();
		int count = db.delete("notigoods", "starttime<?", new String[]{Long.toString(starttime)});
		db.close();
		return count;
	}
	
	/**
	 * Matches on znid alone, so the other fields of goods play no part; returns 0 when no row
	 * matched.
	 */
	public int deleteNotiGoods(JPGoodsInfo goods){
		db = dbHelper.getWritableDatabase();
		int count = db.delete("notigoods", "znid=?", new String[] {goods.getZnid()});
		db.close();
		return count;
	}
	
	/**
	 * Counts by loading every matching row into a cursor and reading its size; it matches the same
	 * rows getNotiGoodsByStartTime returns.
	 */
	public int getCountByStartTime(long starttime){
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notigoods WHERE starttime=?", new String[]{Long.toString(starttime)});
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Returns a new list even for an empty table; with no ORDER BY, row order is whatever SQLite
	 * yields.
	 */
	public List<JPGoodsInfo> getNotiGoods(){
		List<JPGoodsInfo> myGoods = new ArrayList<JPGoodsInfo>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notigoods", null);
		JPGoodsInfo goods = null;
		while(cursor.moveToNext()){
			goods = new JPGoodsInfo();
			// znid and status are int columns but read with getString, which gives their text
			// form; the two time columns are read as long.
			goods.setZnid(cursor.getString(cursor.getColumnIndex("znid")));
			goods.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			goods.setPicurl(cursor.getString(cursor.getColumnIndex("picurl")));
			goods.setSprice(cursor.getString(cursor.getColumnIndex("sprice")));
			goods.setCprice(cursor.getString(cursor.getColumnIndex("cprice")));
			goods.setStatus(cursor.getString(cursor.getColumnIndex("status")));					
			goods.setStarttime(cursor.getLong(cursor.getColumnIndex("starttime")));
			goods.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
			goods.setLink(cursor.getString(cursor.getColumnIndex("link")));
			goods.setOnly(cursor.getString(cursor.getColumnIndex("only")));
			goods.setIsmail(cursor.getString(cursor.getColumnIndex("ismail")));
			goods.setTaobao_flag(cursor.getString(cursor.getColumnIndex("tbflag")));
			goods.setZctag(cursor.getString(cursor.getColumnIndex("zctag")));
			myGoods.add(goods);
		}
		cursor.close();
		db.close();
		return myGoods;
	}
	
	/**
	 * Same row mapping as getNotiGoods, limited to rows whose starttime equals the argument
	 * exactly.
	 */
	public List<JPGoodsInfo> getNotiGoodsByStartTime(long starttime){
		List<JPGoodsInfo> myGoods = new ArrayList<JPGoodsInfo>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notigoods WHERE starttime=?", new String[]{Long.toString(starttime)});
		JPGoodsInfo goods = null;
		while(cursor.moveToNext()){
			goods = new JPGoodsInfo();
			goods.setZnid(cursor.getString(cursor.getColumnIndex("znid")));
			goods.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			goods.setPicurl(cursor.getString(cursor.getColumnIndex("picurl")));
			goods.setSprice(cursor.getString(cursor.getColumnIndex("sprice")));
			goods.setCprice(cursor.getString(cursor.getColumnIndex("cprice")));
			goods.setStatus(cursor.getString(cursor.getColumnIndex("status")));					
			goods.setStarttime(cursor.getLong(cursor.getColumnIndex("starttime")));
			goods.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
			goods.setLink(cursor.getString(cursor.getColumnIndex("link")));
			goods.setOnly(cursor.getString(cursor.getColumnIndex("only")));
			goods.setIsmail(cursor.getString(cursor.getColumnIndex("ismail")));
			goods.setTaobao_flag(cursor.getString(cursor.getColumnIndex("tbflag")));
			goods.setZctag(cursor.getString(cursor.getColumnIndex("zctag")));
			myGoods.add(goods);
		}
		cursor.close();
		db.close();
		return myGoods;
	}
	
	/**
	 * Counts every stored row, whatever its starttime.
	 */
	public int getNotiGoodsCount(){
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notigoods", null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	public ArrayList<Map<String, Object>> getNotiGoodsMapByStartTime(Long tag){
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notigoods WHERE starttime=?", new String[]{Long.toString(tag)});
		Map<String, Object> map = null;
		// Every row with this start time becomes a map, in the keys JPZheListAdapter reads.
		while(cursor.moveToNext()){
			map = new HashMap<String, Object>();
			map.put("znid", cursor.getString(cursor.getColumnIndex("znid")));
			map.put("title", cursor.getString(cursor.getColumnIndex("title")));
			map.put("picurl", cursor.getString(cursor.getColumnIndex("picurl")));
			map.put("sprice", cursor.getString(cursor.getColumnIndex("sprice")));
			map.put("cprice", cursor.getString(cursor.getColumnIndex("cprice")));
			map.put("status", cursor.getString(cursor.getColumnIndex("status")));					
			// Unlike the list methods, starttime is read here as a string, and the next lines
			// rename endtime to dateline and ismail to freepost.
			map.put("starttime", cursor.getString(cursor.getColumnIndex("starttime")));
			map.put("dateline", cursor.getString(cursor.getColumnIndex("endtime")));
			map.put("link", cursor.getString(cursor.getColumnIndex("link")));
			map.put("only", cursor.getString(cursor.getColumnIndex("only")));
			map.put("freepost", cursor.getString(cursor.getColumnIndex("ismail")));
			map.put("taobao_flag", cursor.getString(cursor.getColumnIndex("tbflag")));
			map.put("zctag", cursor.getString(cursor.getColumnIndex("zctag")));
			// is_new has no column in the table, so every map gets "0".
			map.put("is_new", "0");
			list.add(map);
		}
		cursor.close();
		db.close();
		return  list;
	}
	
	/**
	 * Gives each starttime once, largest first; rows at 5, 9 and 9 yield [9, 5]. These are the
	 * values the ByStartTime methods take.
	 */
	public List<Long> getStartTime(){
		List<Long> myTimes = new ArrayList<Long>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select distinct starttime from notigoods order by starttime desc",
				null);
		while (cursor.moveToNext()) {
			myTimes.add(cursor.getLong(cursor.getColumnIndex("starttime")));
		}
		cursor.close();
		db.close();
		return myTimes;
	}
	
	/**
	 * Returns the new row id, or -1 both when the znid is already stored and when insert itself
	 * fails.
	 */
	public long insertNotiGoods(JPGoodsInfo goods){
		long insertIndex = -1;
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from notigoods where znid=?",
				new String[] { goods.getZnid() });
		// only insert goods that are not stored yet
		if (!cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("znid", goods.getZnid());
			values.put("title", goods.getTitle());
			values.put("picurl", goods.getPicurl());
			values.put("sprice", goods.getSprice());
			values.put("cprice", goods.getCprice());
			values.put("status", goods.getStatus());
			// Both times are put as longs into the INTEGER columns, which the numeric ordering in
			// getStartTime and the range delete depend on.
			values.put("starttime", goods.getStarttime());
			values.put("endtime", goods.getEndtime());
			values.put("link", goods.getLink());
			values.put("only", goods.getOnly());
			values.put("ismail", goods.getIsmail());	
			values.put("tbflag", goods.getTaobao_flag());
			values.put("zctag", goods.getZctag());
			insertIndex = db.insert("notigoods", null, values);
		}
		cursor.close();
		db.close();
		return insertIndex;
	}
	
	/**
	 * True when at least one row has this znid; insertNotiGoods runs the same lookup before it
	 * inserts.
	 */
	public boolean isGoodsSet(JPGoodsInfo goods){
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from notigoods where znid=?", new String[] {goods.getZnid()});
		boolean result = cursor.getCount() > 0 ? true : false;
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Sets status on every row with this znid; execSQL returns no count, so a znid that matches
	 * nothing changes nothing and goes unreported.
	 */
	public void updataState(String znid, int status){
		db = dbHelper.getWritableDatabase();
		db.execSQL("UPDATE notigoods SET status=? WHERE znid=?", new Object[] { status, znid });
		db.close();
	}
	
}
