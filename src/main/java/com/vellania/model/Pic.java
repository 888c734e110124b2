/*
 * Serializable picture record holding an integer id and a URL, with a round trip through a two-key
 * JSON string: getPicString writes pic_id and pic_url, and setPicString reads the same keys back.
 */
package com.vellania.model;

import com.vellania.util.PublicFunction;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Pic implements Serializable {
    private static final long serialVersionUID = 6144021488414027133L;

    private int pic_id;// 图片ＩＤ
    private String pic_url;// 图片链接

    public int getPic_id() {
        return pic_id;
    }

    public void setPic_id(int pic_id) {
        this.pic_id = pic_id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPicString() {
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            json.put("pic_id", pic_id);
            json.put("pic_url", pic_url);
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException yields null instead of a string.
            ret = null;
        }
        return ret;
    }

    public void setPicString(String aString) {
        try {
            JSONObject json = new JSONObject(aString);
            pic_id = PublicFunction.getJSONInt(json, "pic_id");
            pic_url = PublicFunction.getJSONString(json, "pic_url");
        } catch (JSONException e) {
            // Malformed input is only logged; if the failure comes after pic_id is read, pic_id
            // holds the new value while pic_url keeps its old one.
            e.printStackTrace();
        }
    }
}
