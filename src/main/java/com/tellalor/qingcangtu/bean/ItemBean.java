/*
 * Mutable holder pairing an int position with its String content.
 */
package com.tellalor.qingcangtu.bean;

public class ItemBean {
	public int position;
	public String content;
}
