/*
 * Serializable record of one share: its id, its store id and name, picture, content, add time,
 * like count and like state, author, food name, price and address. It also holds local state: a
 * send flag, send progress, a local table id, a type, a linked store record, an ext string, an
 * optional video and whether that video was played. All members are plain getters and setters with
 * no checks or derived values.
 */
package com.vellania.model;

import java.io.Serializable;

public class ShareBase implements Serializable{
    
    private static final long serialVersionUID = -8593976500580726923L;

    // ID
    private int share_id;

    // STORE_ID:
    private int store_id;

    // PIC:
    private Pic pic;

    // CONTENT:
    private String content;

    // ADDTIME:时间戳
    private int addtime;

    // 点赞数
    private int zantotal = 0;

    // 是否已赞-
    private int isZan;

    // author
    private UserBase author;
    
    //store_name
    private String store_name;
    
    //food_name
    private String food_name;
    //price
    private String price;
    //share address
    private String address;
    
    /**
     * sendflag holds whatever int the caller stores; no values are defined or checked here.
     */
    private int sendflag;
    //share发送过程中的进度
    private int send_progress;
    
    /**
     * ifCity is read through getIfCity rather than an is-style getter.
     */
    private boolean ifCity;
    
	// 工具,用于记录本地关联ID
    private long table_id;
    
    /**
     * type starts at 0 until set; no values are defined or checked in this class.
     */
    private int type;
    
    private StoreBase storebase;
    
    private String ext;
    
    /**
     * videoBase starts null, so callers must check it before use. isVideoPlayed starts false and
     * changes only through setVideoPlayed.
     */
    private VideoBase videoBase = null;
    private boolean isVideoPlayed = false;
    
    public int getZantotal() {
		return zantotal;
	}

	public void setZantotal(int zantotal) {
		this.zantotal = zantotal;
	}

	public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTable_id() {
        return table_id;
    }

    public void setTable_id(long table_id) {
        this.table_id = table_id;
    }

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }
    
    /**
     * getFoodName and setFoodName read and write the same food_name field as getFood_name and
     * setFood_name, so either pair can be used and the two always agree.
     */
    public String getFoodName() {
        return food_name;
    }

    public void setFoodName(String name) {
        this.food_name = name;
    }

    public int getSend_progress() {
        return send_progress;
    }

    /**
     * Progress is stored as given, with no range check.
     */
    public void setSend_progress(int send_progress) {
        this.send_progress = send_progress;
    }

    public int getShare_id() {
        return share_id;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }
    

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Pic getPic() {
        return pic;
    }

    public void setPic(Pic pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserBase getAuthor() {
        return author;
    }

    public void setAuthor(UserBase author) {
        this.author = author;
    }

    public int getAddtime() {
        return addtime;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    /**
     * isZan is an int rather than a boolean and starts at 0; no other values are defined here.
     */
    public int getIsZan() {
        return isZan;
    }

    public void setIsZan(int isZan) {
        this.isZan = isZan;
    }

    public int getSendflag() {
        return sendflag;
    }

    public void setSendflag(int sendflag) {
        this.sendflag = sendflag;
    }
    

	public boolean getIfCity() {
		return ifCity;
	}

	public void setIfCity(boolean ifCity) {
		this.ifCity = ifCity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	

	public StoreBase getStorebase() {
		return storebase;
	}

	public void setStorebase(StoreBase storebase) {
		this.storebase = storebase;
	}

	public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public VideoBase getVideoBase() {
        return videoBase;
    }

    public void setVideoBase(VideoBase videoBase) {
        this.videoBase = videoBase;
    }

    public boolean isVideoPlayed() {
        return isVideoPlayed;
    }

    public void setVideoPlayed(boolean isVideoPlayed) {
        this.isVideoPlayed = isVideoPlayed;
    }
}
