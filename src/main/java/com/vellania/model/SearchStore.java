/*
 * Holds one store result from a search: the store's base record, tip strings for its name and
 * address, totals and content strings for shares and food, a distance string and an offset. Every
 * field starts as null or 0 and is only set and read here; no field is derived from another.
 */
package com.vellania.model;

public class SearchStore {
    private StoreBase storebase = null;
    private String tips_storename = null;    //商家名
    private String tips_address = null;     //地址
    private int share_total = 0;            //leave
    private String share_content = null;    //note
    private int food_total = 0;              //goodfood
    private String food_content = null;
    /**
     * distance is kept as a string, so any number formatting or unit comes from whoever sets it.
     */
    private String distance = null;
    
    /**
     * offset is stored as given; nothing in this class reads or checks it.
     */
    private int offset = 0;

    public StoreBase getStorebase() {
        return storebase;
    }

    public void setStorebase(StoreBase storebase) {
        this.storebase = storebase;
    }

    public String getTips_storename() {
        return tips_storename;
    }

    public void setTips_storename(String tips_storename) {
        this.tips_storename = tips_storename;
    }

    public String getTips_address() {
        return tips_address;
    }

    public void setTips_address(String tips_address) {
        this.tips_address = tips_address;
    }

    public int getShare_total() {
        return share_total;
    }

    public void setShare_total(int share_total) {
        this.share_total = share_total;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFood_content() {
        return food_content;
    }

    public void setFood_content(String food_content) {
        this.food_content = food_content;
    }

    public int getFood_total() {
        return food_total;
    }

    public void setFood_total(int food_total) {
        this.food_total = food_total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
