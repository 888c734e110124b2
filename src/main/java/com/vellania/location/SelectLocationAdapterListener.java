/*
 * Receives the row index of a remark click from SelectLocationAdapter.
 */
package com.vellania.location;

/**
 * adapter回调
 */
public interface SelectLocationAdapterListener {
	public void onRemarkClick(int aIndex);
}
