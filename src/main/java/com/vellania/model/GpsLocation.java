/*
 * Holds a named GPS position with its city, structured address, picture and author, and converts
 * it to and from a flat JSON string. getLocationString writes city_id, city, gps, pic and
 * location_store_name as plain values and embeds the address and author as their own JSON strings.
 * setLocationString reads the same keys back and rebuilds the address, author and coordinates.
 * Latitude and longitude are not written out themselves; they are derived from the gps string by
 * setGps, so a round trip restores them only when gps has three comma-separated parts. The search
 * address is left out in both directions.
 */
package com.vellania.model;

import com.vellania.api.ApiUtils;
import com.vellania.util.PublicFunction;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带名称的GPS描述:
 * 1、GPS信息（经纬度，以及该位置大概名称）
 * 2、位置说明图片
 *
 */
public class GpsLocation implements Serializable {

    private static final long serialVersionUID = 5012001771497012889L;

    /**
     * Both coordinates start at 0 and change only through their setters or when setGps parses a
     * three-part gps string.
     */
    private double latitude = 0;// 纬度
    private double longitude = 0;// 经度
    /* store name */
    private String location_store_name;
    /* pic url */
    private String pic;
    /* author */
    private UserBase author;
    private String city;
    private int city_id;
    private StoreAddressInfo address;
    private String gps;

    /**
     * 该参数是临时参数，不用于收发
     */
    private String addressforsearch = null;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation_store_name() {
        return location_store_name;
    }

    public void setLocation_store_name(String location_store_name) {
        this.location_store_name = location_store_name;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public StoreAddressInfo getAddress() {
        return address;
    }

    public void setAddress(StoreAddressInfo address) {
        this.address = address;
    }

    public String getGps() {
        return gps;
    }

    // gps 格式为 "经度,纬度,..." 共三段时才解析出经纬度
    public void setGps(String gps) {
        // The raw string is stored before parsing, so gps keeps the new value even if parsing then
        // throws.
        this.gps = gps;
        if (this.gps != null) {
            String[] gpst = gps.split(",");
            // Trace: "116.40,39.90,0" splits into three parts, giving longitude 116.40 and
            // latitude 39.90. A two- or four-part string leaves both coordinates unchanged. A
            // non-numeric part makes parseDouble throw NumberFormatException, which this method
            // does not catch.
            if ((gpst != null) && (gpst.length == 3)) {
                latitude = Double.parseDouble(gpst[1]);
                longitude = Double.parseDouble(gpst[0]);
            }
        }
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public UserBase getAuthor() {
        return author;
    }

    public void setAuthor(UserBase author) {
        this.author = author;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocationString() {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            json.put("city_id", city_id);
            json.put("city", city);
            // The address goes in as a JSON string inside a string value, not as a nested object,
            // so setLocationString has to parse it a second time.
            json.put("address", address == null ? null : address.getLocationDetailString());
            json.put("gps", gps);
            json.put("pic", pic);
            // The author is embedded the same way, as the string from getUserBaseString.
            json.put("author", author == null ? null : author.getUserBaseString());
            json.put("location_store_name", location_store_name);
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException the stack trace is printed and null is returned, so callers must
            // handle a null result.
            ret = null;
        }
        return ret;
    }

    public void setLocationString(String aLocationString) {
        try {
            // A JSONException from malformed input is caught below. Fields assigned before the
            // failure keep their new values, and the rest keep their old ones.
            JSONObject json = new JSONObject(aLocationString);
            city_id = PublicFunction.getJSONInt(json, "city_id");
            city = PublicFunction.getJSONString(json, "city");
            String strAddress = PublicFunction.getJSONString(json, "address");
            // getLocationString leaves out "address" and "author" when they are null.
            address = strAddress == null ? null : ApiUtils.parseStoreAddressInfo(new JSONObject(strAddress));
            location_store_name = PublicFunction.getJSONString(json, "location_store_name");
            gps = PublicFunction.getJSONString(json, "gps");
            // Passing gps to setGps recomputes the coordinates from it; without this call,
            // latitude and longitude would keep the values they had before the parse.
            setGps(gps);
            pic = PublicFunction.getJSONString(json, "pic");
            String userbasestring = PublicFunction.getJSONString(json, "author");
            // author is cleared first, so an input without an author removes any earlier one
            // instead of keeping it.
            author = null;
            if (userbasestring != null) {
                author = new UserBase();
                author.setUserBaseString(userbasestring);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAddressforsearch() {
        return addressforsearch;
    }

    public void setAddressforsearch(String addressforsearch) {
        this.addressforsearch = addressforsearch;
    }
}
