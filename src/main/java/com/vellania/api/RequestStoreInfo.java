package com.vellania.api;

public enum RequestStoreInfo {
	BASE,// 请求基础信息
	NAME,// 请求店铺名称
	LOGO,// 请求店铺logo
	LOCATION,// 请求地理位置信息
	TAG,// 请求标签信息
	DETAIL// 请求详情
}
