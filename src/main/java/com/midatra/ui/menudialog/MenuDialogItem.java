package com.midatra.ui.menudialog;

/** 菜单对话框的一行: 文字与颜色资源(-1 为未设置) */
public class MenuDialogItem {
	private String mContent;
	private int mColorResid = -1;

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public int getColorResid() {
		return mColorResid;
	}

	public void setColorResid(int aColorResid) {
		mColorResid = aColorResid;
	}
}
