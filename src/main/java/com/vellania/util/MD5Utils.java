package com.vellania.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 结果为小写十六进制字符串; 文件读取失败时返回 null
 */
public class MD5Utils {

	private static MD5Utils mInstance = null;

	public static MD5Utils getInstance() {
		if (mInstance == null) {
			mInstance = new MD5Utils();
		}
		return mInstance;
	}

	public String getStringHash(String aString) {
		MessageDigest tDigest = newDigest();
		try {
			tDigest.update(aString.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return toHex(tDigest.digest());
	}

	public String getFileHash(String aPath) {
		MessageDigest tDigest = newDigest();
		try {
			InputStream tIn = new FileInputStream(aPath);
			try {
				byte[] tBuffer = new byte[8192];
				int tRead;
				while ((tRead = tIn.read(tBuffer)) != -1) {
					tDigest.update(tBuffer, 0, tRead);
				}
			} finally {
				tIn.close();
			}
		} catch (IOException e) {
			BFLOG.e("MD5Utils", "getFileHash " + aPath + ": " + e);
			return null;
		}
		return toHex(tDigest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] aBytes) {
		StringBuilder tBuilder = new StringBuilder(aBytes.length * 2);
		for (byte b : aBytes) {
			tBuilder.append(String.format("%02x", b & 0xff));
		}
		return tBuilder.toString();
	}
}
