/*
 * Parses a raw JSON resource of lettered groups into one flat list of CountyCodeData. Alongside it
 * are a list of group keys and the start offset of each group in the flat list. The whole parse
 * runs once, in the constructor reached through getInstance. Lookups by code or by index letter
 * scan the flat list in order. Any parse error shows a toast, and the entries read before it are
 * kept.
 */
package com.vellania.country;

import android.content.Context;

import com.midatra.main.R;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountyCodeManager {
	
	/**
	 * Created on the first getInstance call; contexts passed in later calls are not used.
	 */
	private static CountyCodeManager mInstance = null;
	
	private ArrayList<CountyCodeData> mCountyCodeDataList = new ArrayList<CountyCodeData>();
	private ArrayList<String> mCountyCodeKeyList = new ArrayList<String>();
	/**
	 * Runs parallel to mCountyCodeKeyList: the start index of each group.
	 */
	private List<Integer> mCountyCodeKeyPositions = new ArrayList<Integer>();
	
	/**
	 * Filled on the first call to getCountyCodeKeyListArray.
	 */
	String[] mCountyCodeKeyListArray = null;
	int[] mCountyCodeKeyPositionListArray = null;
	
	
	public CountyCodeManager(Context aContext) {
		
		try{
			
			InputStream is = aContext.getResources().openRawResource(R.raw.country_codess_json);
			
			// The size from available() is used to read the whole resource into one buffer; a size
			// of 0 leaves every list empty.
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			if (size > 0) {
				byte[] buffer = new byte[size];
				is.read(buffer);
				String CountryCode = PublicFunction.bytes2String(buffer);
				
				JSONArray countryCodeArrayList = new JSONArray(CountryCode); 
				
				// Advances by each group's full list length, so groups of 3 and 5 entries get
				// positions 0 and 3.
				int offset = 0;
				for (int i = 0; i< countryCodeArrayList.length(); i++) {
					if (!countryCodeArrayList.isNull(i)) {
						JSONObject ccode = countryCodeArrayList.getJSONObject(i);
						String key = PublicFunction.getJSONString(ccode, "key");
						mCountyCodeKeyList.add(key);
						mCountyCodeKeyPositions.add(offset);
						JSONArray ccodelist = PublicFunction.getJSONArray(ccode, "list");
						offset+=ccodelist.length();
						//取出CountyCode解析并保存
						for (int j = 0; j <ccodelist.length(); j++) {
							if (!ccodelist.isNull(j)) {
								String ccodeinfo = ccodelist.getString(j);
								// Each entry is space-separated as name, code without "+", max
								// length and index letter; entries without exactly four fields are
								// skipped.
								String[] ccodeinfocdetail = ccodeinfo.split(" ");
								if (ccodeinfocdetail != null && ccodeinfocdetail.length == 4) {
									CountyCodeData tCountyCodeData = new CountyCodeData();
									tCountyCodeData.mName = ccodeinfocdetail[0];
									tCountyCodeData.mCode = "+" + ccodeinfocdetail[1];
									tCountyCodeData.mMaxLength = PublicFunction.String2int(ccodeinfocdetail[2]);
									tCountyCodeData.mPrefix = ccodeinfocdetail[3].charAt(0);
									mCountyCodeDataList.add(tCountyCodeData);
								}
							}
						}
					}
				}
				
				
				
				
			}
			is.close();
		}catch(Exception e){
			// The entries parsed before the exception stay in the lists.
			T.showShort(aContext, R.string.account_select_country_area_fail);
		}
		
		
		
	
	}
	
	public static CountyCodeManager getInstance(Context aContext){
		
		if (mInstance == null) {
			mInstance = new CountyCodeManager(aContext);
		}
		
		return mInstance;
	}
	
	/**
	 * Adds "+" when it is missing, so "86" and "+86" find the same entry; the first match wins.
	 * Returns null for null, empty or unknown codes.
	 */
	public String getCountryName(String aCountryCode){
		String ret = null;
		if (aCountryCode != null && aCountryCode.length() > 0) {
			String search;
			if (aCountryCode.startsWith("+")) {
				search = aCountryCode;
			}else{
				search = "+" + aCountryCode;
			}
			
			for (CountyCodeData t : mCountyCodeDataList) {
				if (t.mCode.equals(search)) {
					ret = t.mName;
					break;
				}
			}
		}
		return ret;
		
	}
	
	public int getMaxLength(String aCountryCode){
		// Returned when no entry matches the code.
		int ret = 11;
		String search;
		if (aCountryCode.startsWith("+")) {
			search = aCountryCode;
		}else{
			search = "+" + aCountryCode;
		}
			
		for (CountyCodeData t : mCountyCodeDataList) {
			if (t.mCode.equals(search)) {
				ret = t.mMaxLength;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it changes the manager's data.
	 */
	public ArrayList<CountyCodeData> getCountyCodeDataList(){
		return mCountyCodeDataList;
	}
	
	public ArrayList<String> getCountyCodeKeyList(){
		return mCountyCodeKeyList;
	}
	
	public List<Integer> getCountyCodeKeyPositionsList(){
		return mCountyCodeKeyPositions;
	}
	
	/**
	 * Built once; later changes to the key list do not show up in this array.
	 */
	public String[] getCountyCodeKeyListArray(){
		if (mCountyCodeKeyListArray == null) {
			mCountyCodeKeyListArray = new String[mCountyCodeKeyList.size()];
			for (int i =0; i<mCountyCodeKeyList.size(); i++) {
				mCountyCodeKeyListArray[i] = mCountyCodeKeyList.get(i);
			}
		}
		return mCountyCodeKeyListArray;
	}
	
	/**
	 * Returns 0 both when nothing matches and when the match is at index 0.
	 */
	public int getFirstPrefixPosition(char aPrefix){
		int ret = 0;
		for(int i = 0; i<mCountyCodeDataList.size(); i++){
			if (mCountyCodeDataList.get(i).mPrefix == aPrefix) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns char 0 for a position outside the list.
	 */
	public char getPrefixForPosition(int aPosition){
		char ret = 0;
		if (aPosition >= 0 && aPosition < mCountyCodeDataList.size()) {
			ret = mCountyCodeDataList.get(aPosition).mPrefix;
		}
		return ret;
	}
}
