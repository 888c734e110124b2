package com.vellania.model;

import java.io.Serializable;

/** 服务器地址与端口 */
public class ServerConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mIp;
	private int mPort;

	public String getIp() {
		return mIp;
	}

	public void setIp(String aIp) {
		mIp = aIp;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int aPort) {
		mPort = aPort;
	}
}
