/*
 * Holds one share returned by a search: its base record, tip strings for its content and food
 * name, and an offset. All fields start as null or 0 and are only set and read through accessors.
 */
package com.vellania.model;

/**
 * 搜索后返回的SHARE的内容
 *
 */
public class SearchStoreShare {
	
	private ShareBase sharebase = null;

    private String tips_content = null;
    
    private String tips_foodname = null;
    
    private int offset = 0;

	public ShareBase getSharebase() {
		return sharebase;
	}

	public void setSharebase(ShareBase sharebase) {
		this.sharebase = sharebase;
	}

	public String getTips_content() {
		return tips_content;
	}

	public void setTips_content(String tips_content) {
		this.tips_content = tips_content;
	}

	public String getTips_foodname() {
		return tips_foodname;
	}

	public void setTips_foodname(String tips_foodname) {
		this.tips_foodname = tips_foodname;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

    
}
