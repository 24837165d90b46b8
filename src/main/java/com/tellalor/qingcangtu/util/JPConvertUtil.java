/*
 * Parses the digits in fromBase with Long.parseLong and prints the value in toBase: "255" from 10
 * to 16 gives "ff".
 */
package com.tellalor.qingcangtu.util;

/**
 * Converts a whole number written in one base into another base, e.g. 10 to 36.
 */
public class JPConvertUtil {
	private final int fromBase;
	private final int toBase;
	private final String number;

	public JPConvertUtil(int fromBase, int toBase, String number) {
		this.fromBase = fromBase;
		this.toBase = toBase;
		this.number = number;
	}

	public String convert() {
		return Long.toString(Long.parseLong(number, fromBase), toBase);
	}
}
