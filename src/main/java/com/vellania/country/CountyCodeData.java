/*
 * One country entry: name, "+"-prefixed code, maximum length and index letter.
 */
package com.vellania.country;

public class CountyCodeData {
	public char mPrefix = 0;
	public String mName = null;
	public String mCode = null;
	public int mMaxLength = 0;
}
