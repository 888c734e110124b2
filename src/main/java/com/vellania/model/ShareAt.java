/*
 * Holds one share entry tied to a comment: the share id and picture, the comment id, content, an
 * integer add time, the author, a table id and a read flag. All are set and read through accessors
 * with no other logic.
 */
package com.vellania.model;

public class ShareAt {
   private int share_id;   
   private Pic share_pic;
   private int comment_id;
   private String content;
   private int addtime;
   private UserBase author;
   
   // 判断是否阅读过
   private boolean isRead = true;
  //shared comment a id
   private int table_id;

	public int getTable_id() {
		return table_id;
	}
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}
	public int getShare_id() {
		return share_id;
	}
	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public Pic getShare_pic() {
		return share_pic;
	}
	public void setShare_pic(Pic share_pic) {
		this.share_pic = share_pic;
	}
	public int getComment_id() {
		return comment_id;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getAddtime() {
		return addtime;
	}
	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
	public UserBase getAuthor() {
		return author;
	}
	public void setAuthor(UserBase author) {
		this.author = author;
	}
	/**
	 * isRead starts as true, so this returns true until setRead(false) is called.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	

}
