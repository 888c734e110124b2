/*
 * Declares four constants naming the destinations a share can be sent to.
 */
package com.vellania.share.send;

public enum SendShareType {
	WEIXIN,
	WEIXINMOMENT,
	SMS,
	MIDATRA
}
