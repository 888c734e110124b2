package com.vellania.chat.ui;

import com.vellania.chat.ui.RecentDialogUtils.ChatShareType;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;

import java.io.Serializable;

/** 转发到聊天的内容: 网页链接、店铺或分享 */
public class ChatShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ChatShareType mType;
	private String mTitle;
	private String mContent;
	private String mUrl;
	private Pic mPic;
	private ShareBase mSharebase;
	private StoreBase[] mStorebase;

	public ChatShareType getType() {
		return mType;
	}

	public void setType(ChatShareType aType) {
		mType = aType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}

	public Pic getPic() {
		return mPic;
	}

	public void setPic(Pic aPic) {
		mPic = aPic;
	}

	public ShareBase getSharebase() {
		return mSharebase;
	}

	public void setSharebase(ShareBase aSharebase) {
		mSharebase = aSharebase;
	}

	public StoreBase[] getStorebase() {
		return mStorebase;
	}

	public void setStorebase(StoreBase[] aStorebase) {
		mStorebase = aStorebase;
	}
}
