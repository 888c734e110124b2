package com.vellania.util;

import android.content.Context;

import com.midatra.main.R;

/**
 * 接口错误码与提示文字: onFailure(code) 收到的是服务器的 resultcode,
 * 或 ApiUtils.getResponseCode 转换出的 "network_error" / "cancel"
 */
public class ErrorCode {

	private static final String[] CODES = { "network_error", "cancel", "10001", "20001", "20002", "20007", "20008", "20014", "40002", "40003", "40009", "40011", "90001" };
	private static final int[] RESIDS = { R.string.network_error, R.string.errorcode_cancel, R.string.errorcode_10001,
			R.string.errorcode_20001, R.string.errorcode_20002, R.string.errorcode_20007, R.string.errorcode_20008,
			R.string.errorcode_20014, R.string.errorcode_40002, R.string.errorcode_40003, R.string.errorcode_40009,
			R.string.errorcode_40011, R.string.errorcode_90001 };

	public static int getErrorStrResId(Context aContext, String aCode) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(aCode)) {
				return RESIDS[i];
			}
		}
		BFLOG.e("ErrorCode", "unknown code:" + aCode);
		return R.string.unknow_error;
	}

	public static String getErrorStr(Context aContext, String aCode) {
		return aContext.getString(getErrorStrResId(aContext, aCode));
	}
}
