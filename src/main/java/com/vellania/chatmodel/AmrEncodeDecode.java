package com.vellania.chatmodel;

public class AmrEncodeDecode {
	
	
	/* Load the .so */  
	static {  
	        System.loadLibrary("armEncoderDecoder");  
	}  
	/**
	 * 初始化
	 */
	public native int EncoderInterfaceinit(int dtx);  
    
	/**
	 * wav转AMR格式
	 */
	public native int EncoderInterfaceEncode(int enstate, int req_mode, byte[] speech, byte[] serial,String filepath);
	
	/**
	 * AMR转WAV格式
	 * @param serial AMR数据
	 * @param speech WAV格式数据
	 */
	public native int DecoderInterfaceDecode(byte[] serial, byte[] speech);
	/**
	 * 退出初始化
	 */
	public native void EncoderInterfaceexit(int enstate);
    /**
     * test
     */
	public native String GetTest();  
}
