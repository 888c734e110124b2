/*
 * Callbacks raised by a share list row: taps on its comment, user, evaluation, store, delete and
 * reply parts, onZanClick and onZhuanFaClick, and actions on cached shares. It also carries scroll
 * events and onListReachBottom, so one host can handle every row.
 */
package com.vellania.share;

import android.view.View;
import android.widget.AbsListView;

import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.UserBase;

public interface OnShareItemInfoListener
{
	public void onCommentClick(ShareDetail aShareDetail);

	public void onUserClick(UserBase aUserBase);

	public void onEvalulationClick(ShareDetail aShareDetail);

	public void onZanClick(ShareDetail aShareDetail, View aView);

	public void onZhuanFaClick(ShareDetail aShareDetail);

	public void onMoreUserClick(ShareDetail aShareDetail);

	public void onReplyCommentClick(ShareComment aComment);

	public void onDeleteCacheClick(ShareBase aShareBase);

	public void onChongfaCacheClick(ShareBase aShareBase, View aView);

	public void onDeleteClick(ShareDetail aShareDetail);

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

	public void onListReachBottom();

	public void onScrollStateChanged(AbsListView view, int scrollState);

	/**
	 * Takes a store id and a user id string instead of model objects.
	 */
	public void onStoreClick(int aStoreId, String aUserID);
}
