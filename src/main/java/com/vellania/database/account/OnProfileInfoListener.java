/*
 * Callback contract for profile changes: each method receives one updated field, or, for lists and
 * shares, a total, a title and a picture together.
 */
package com.vellania.database.account;

import com.vellania.model.Pic;

public interface OnProfileInfoListener {

	public void OnNewName(String aName);

	public void OnNewSignature(String aSignature);

	public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg);
	
	public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg);

	public void OnNewSex(int aSex);

	public void OnNewAvatar(Pic aAvatar);
	
	public void OnNewBirthDay(long aBirthday);
}
