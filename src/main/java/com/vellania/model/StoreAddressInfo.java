/*
 * Holds a structured address (detail, district, subdistrict, city, subcity, road, subroad, a user
 * remark and a gps string) and builds display strings from it. getShowInfo picks one short label.
 * getShowDetailInfo joins a prefix from getShowDetailInfoPrefix with the editable part from
 * getShowDetailInfoEditPart. getLocationDetailString serializes every field except gps to JSON.
 */
package com.vellania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储从支持地址方面的描述:
 * 1、城市描述（部分字段）
 * 2、地址描述（部分字段）+备注（方便用户修改）
 * 3、GPS信息（经纬度，以及该位置大概名称）
 * 
 */
public class StoreAddressInfo implements Serializable {

    private static final long serialVersionUID = -2603100606777818079L;

    // 详细地址描述:如：15号门
    private String detail;
    private String district; // 区或县
    private String subdistrict; // 子区
    private String city; // 市
    private String subcity; // 子市
    private String road; // 道路，有可能为空
    private String subroad; // 子道路，有可能为空

    //辅助信息，让用户特别区分，并且在编辑地址的时候要用到
    private String remark; 
    
    //gps 
    private String gps;
    
    //根据上面信息拼接出来的用于显示的信息
    public String getShowInfo(){
        String ret = "";
        
        // Order of preference: non-empty remark, then road, then subroad, each prefixed by the
        // city and a dot when city is non-null; then a non-empty city alone; otherwise detail,
        // which may be null. Example: city "A", empty remark and road "B" give "A.B". An empty
        // city still adds the dot, giving ".B".
        if ((remark != null)&&(remark.length()>0)){
        	ret = (city!=null?city+".":"")+remark;
        }else if ((road != null)&&(road.length()>0)){
        	ret = (city!=null?city+".":"")+road;
        }else if ((subroad != null)&&(subroad.length()>0)){
        	ret = (city!=null?city+".":"")+subroad;
        }else if ((city != null)&&(city.length()>0)){
        	ret = city;
        }else{
        	ret = detail;
        }
        
        return ret;
    }

    
    public String getShowDetailInfoPrefix(){
    	String ret = "";
    	
        // When remark is null or equals detail, the prefix is detail itself, possibly null. An
        // empty remark that differs from detail takes the other branch.
        if ((remark == null)||(remark.equals(detail))){
        	ret = detail; 
        }else{
        	// If district already starts with city, only district is kept so the city is not
        	// repeated; subcity is appended in both branches. Example: district "AB", city "A" and
        	// subcity "C" give "ABC", while district "X" with the same city and subcity gives
        	// "XAC".
        	if ((district != null)&&(city != null)&&district.startsWith(city)){
        		ret = district + (subcity!=null?subcity:"");
        	}else{
        		ret = (district!=null?district:"") + (city!=null?city:"") + (subcity!=null?subcity:"");
        	}
        }
        return ret;
    }
    
    public String getShowDetailInfoEditPart(){
    	String ret = "";
    	// A non-empty remark wins. Otherwise road and subroad are concatenated with nulls treated
    	// as empty, so an address with neither gives an empty string.
    	if ((remark != null)&&(remark.length()>0)){
    		ret = remark;
    	}else{
    		ret = (road!=null?road:"") + (subroad!=null?subroad:"");
        }
    	return ret;
    }
    
    //描述地址包
    public String getShowDetailInfo(){
    	// If the prefix is null, Java string concatenation renders it as the text "null" before
    	// the edit part.
    	return getShowDetailInfoPrefix() + getShowDetailInfoEditPart();
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSubdistrict() {
        return subdistrict;
    }

    public void setSubdistrict(String subdistrict) {
        this.subdistrict = subdistrict;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSubcity() {
        return subcity;
    }

    public void setSubcity(String subcity) {
        this.subcity = subcity;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getSubroad() {
        return subroad;
    }

    public void setSubroad(String subroad) {
        this.subroad = subroad;
    }

    public String getRemark() {
        // Returns an empty string instead of null, so callers of getRemark never see null. The
        // field itself can still be null, and getShowDetailInfoPrefix tests it directly.
        return (remark!=null)&&(remark.length()>0)?remark:"";
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getLocationDetailString() {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            json.put("city", city);
            json.put("subcity", subcity);
            json.put("road", road);
            json.put("subroad", subroad);
            // remark is written from the raw field, so a null remark is passed to put as null
            // rather than as the empty string getRemark would return.
            json.put("remark", remark);
            json.put("subdistrict", subdistrict);
            json.put("district", district);
            // gps is not written, so it does not survive a round trip through this string.
            json.put("detail", detail);
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException null is returned, which GpsLocation then stores under its address
            // key.
            ret = null;
        }
        return ret;
    }

	public String getGps() {
		return gps;
	}


	public void setGps(String gps) {
		this.gps = gps;
	}
}
