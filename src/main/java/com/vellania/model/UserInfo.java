/*
 * Holds one user's profile and contact-list data as a serializable bean, mostly plain getters and
 * setters. getshowName and getshowPinyin choose what to show, preferring the remark name, then the
 * user's own name plus the phone contact name, then the plain name. toUserBase copies a subset of
 * the fields into a UserBase.
 */
package com.vellania.model;

import java.io.Serializable;

//信息Model
public class UserInfo implements Serializable{
	/**
	 * Fixed so that objects serialized under this value can still be read back as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -2854507828474862237L;
	private int contactnum;//手机好友中联系人数量
	private int ifverify;//是否通过手机认证
	private String contact_name;//用户姓名
	private String contact_pinyin;//用户名简拼
	private String remark_name;//用户备注名称
	private String remark_pinyin;//用户备注简拼
	private String user_id;//ID
	private String user_num=null;
	private String name;//用户名称
	private String name_pinyin;
	private String signature=null;//签名
	private Pic head;
	private int sex;//性别
	private long birthday;
	private boolean ifnear=false;

	public int getContactnum() {
		return contactnum;
	}

	public void setContactnum(int contactnum) {
		this.contactnum = contactnum;
	}

	public int getIfverify() {
		return ifverify;
	}

	public void setIfverify(int ifverify) {
		this.ifverify = ifverify;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_pinyin() {
		return contact_pinyin;
	}

	public void setContact_pinyin(String contact_pinyin) {
		this.contact_pinyin = contact_pinyin;
	}

	public String getRemark_name() {
		return remark_name;
	}

	public void setRemark_name(String remark_name) {
		this.remark_name = remark_name;
	}

	public String getRemark_pinyin() {
		return remark_pinyin;
	}

	public void setRemark_pinyin(String remark_pinyin) {
		this.remark_pinyin = remark_pinyin;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * 自动展示对应的昵称
	 */
	public String getshowName(){
		// A non-empty remark name wins outright. Otherwise a non-empty contact name that differs
		// from name is appended in parentheses, e.g. name "Amy" with contact "Amy W" gives
		// "Amy(Amy W)". In every other case name is returned as is, possibly null.
		String ret=name;
		String remarkname=getRemark_name();
		String contact_name=getContact_name();
		if(remarkname!=null&&remarkname.length()>0)
			ret=remarkname;
		else if(contact_name!=null&&contact_name.length()>0&&!contact_name.equals(name)){
			ret=name+"("+contact_name+")";
		}
		return ret;
	}
	
	/**
	 * 自动展示对应的拼音
	 */
	public String getshowPinyin(){
		String ret="";
		String name=this.name;
		String remarkname=getRemark_name();
		String contact_name=getContact_name();
		// Uses the same tests as getshowName so the pinyin follows the shown text. The remark
		// branch returns remark_pinyin even if that is null, and a null part in the combined form
		// is concatenated as the text null.
		if(remarkname!=null&&remarkname.length()>0)
			ret=getRemark_pinyin();
		else if(contact_name!=null&&contact_name.length()>0&&!contact_name.equals(this.name)){
			ret=getName_pinyin()+"("+getContact_pinyin()+")";
		}else{
			ret=getName_pinyin();
		}
			
		return ret;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName_pinyin() {
		return name_pinyin;
	}
	public void setName_pinyin(String name_pinyin) {
		this.name_pinyin = name_pinyin;
	}
	public Pic getHead() {
		return head;
	}
	public void setHead(Pic head) {
		this.head = head;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	private int friend_verify;

	public int getFriend_verify() {
		return friend_verify;
	}
	public void setFriend_verify(int friend_verify) {
		this.friend_verify = friend_verify;
	}
	
	/**
	 * Copies only the identity, name, remark, contact and head fields, with name_pinyin going to
	 * setPinyin. Sex, birthday, signature, user number, verification and nearby fields are not
	 * carried over.
	 */
	public UserBase toUserBase(){
		UserBase userBase=new UserBase();
		userBase.setContact_name(getContact_name());
		userBase.setContact_pinyin(getContact_pinyin());
		userBase.setHead(getHead());
		userBase.setName(getName());
		userBase.setPinyin(getName_pinyin());
		userBase.setRemark_name(getRemark_name());
		userBase.setRemark_pinyin(getRemark_pinyin());
		userBase.setUser_id(getUser_id());
		return userBase;
	}
	public boolean isIfnear() {
		return ifnear;
	}
	public void setIfnear(boolean ifnear) {
		this.ifnear = ifnear;
	}
	public String getUser_num() {
		return user_num;
	}
	public void setUser_num(String user_num) {
		this.user_num = user_num;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
