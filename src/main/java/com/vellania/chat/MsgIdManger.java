/*
 * Process-wide map from a string key to a list of strings, reached through one lazily created
 * instance. The lists are stored and returned as the same objects, and put replaces any earlier
 * list for the same key.
 */
package com.vellania.chat;

import java.util.HashMap;
import java.util.List;

public class MsgIdManger {
	private static MsgIdManger instance;
	HashMap<String, List<String>> list = new HashMap<String, List<String>>();
	 
	public static MsgIdManger getInstance() {
		if (instance == null) {
			instance = new MsgIdManger();
		}
		return instance;
	}
	
	public void add(String key, List<String> value){
		list.put(key, value);
	}
	
	public void remove(String key){
		list.remove(key);
	}
	
	public List<String> getValue(String key){
		return list.get(key);
	}
	
	public void clear(){
		list.clear();
	}
}
