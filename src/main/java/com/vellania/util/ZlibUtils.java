package com.vellania.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib 解压(服务器以 application/octet-stream 返回的压缩数据)
 */
public class ZlibUtils {

	/** 解压失败时返回原数据 */
	public static byte[] decompress(byte[] aData) {
		if (aData == null) {
			return null;
		}
		Inflater tInflater = new Inflater();
		tInflater.setInput(aData);
		ByteArrayOutputStream tOut = new ByteArrayOutputStream(aData.length * 2);
		byte[] tBuffer = new byte[4096];
		try {
			while (!tInflater.finished()) {
				int tCount = tInflater.inflate(tBuffer);
				if (tCount == 0 && (tInflater.needsInput() || tInflater.needsDictionary())) {
					return aData;
				}
				tOut.write(tBuffer, 0, tCount);
			}
		} catch (DataFormatException e) {
			BFLOG.e("ZlibUtils", "decompress: " + e);
			return aData;
		} finally {
			tInflater.end();
		}
		return tOut.toByteArray();
	}
}
