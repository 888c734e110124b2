package com.vellania.network.socket;

public interface SocketEventListener {
	
	/**
	 * 采用Socket数据传输事件监听
	 * @param aType 数据类型。<ul><li>0 :心跳包数据<li>1 :协议数据
	 * <li>2 :push数据</ul>
	 * @param aData 数据块，心跳包默认为null。
	 * */
	public void OnStreamComing(final byte aType , final byte[] aData);
	public void OnSocketAvaliable();
	public void OnSocketPause();
	
}
