package com.vellania.database;

/**
 * SQL 工具
 */
public class DBUtils {

	/** 转义放在单引号里的 SQL 字符串值(单引号写两次) */
	public static String sqlEscapeString(String aString) {
		return aString == null ? null : aString.replace("'", "''");
	}
}
