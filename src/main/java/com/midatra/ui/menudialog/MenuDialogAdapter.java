/*
 * Backs the menu dialog's list. It holds MenuDialogItem rows and, once setExitItems has been
 * called, appends one extra cancel row at the end. getView picks a rounded background from each
 * row's position and the total count, so the item rows read as one block and the cancel row stands
 * apart. Text colour comes from the item's colour resource.
 */
package com.midatra.ui.menudialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;

import java.util.ArrayList;

public class MenuDialogAdapter extends BaseAdapter {

	/**
	 * Never null; only appended to.
	 */
	private ArrayList<MenuDialogItem> mShowStr = new ArrayList<MenuDialogItem>();
	private Context mContext = null;
	private boolean mExitItemEnable = false;
	private MenuDialogItem cancelitem = null;

	public MenuDialogAdapter(Context aContext) {
		this.mContext = aContext;
	}

	/**
	 * Appends rather than replaces, so calling twice with the same array lists each item twice.
	 */
	public void setItems(MenuDialogItem[] aShowStr) {
		for(int i = 0; aShowStr != null && i < aShowStr.length; i++) {
			mShowStr.add(aShowStr[i]);

		}
	}

	/**
	 * The cancel row is built once and reused on later calls.
	 */
	public void setExitItems() {
		mExitItemEnable = true;
		if(cancelitem == null) {
			cancelitem = new MenuDialogItem();
			cancelitem.setContent(mContext.getString(R.string.cancel));
			cancelitem.setColorResid(R.color.menu_dialog_text_blue);
		}

	}

	@Override
	public int getCount() {
		int count = mShowStr != null ? mShowStr.size() : 0;
		if(mExitItemEnable) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		MenuDialogItem i = null;
		// With the exit row enabled the last position maps to cancelitem, e.g. with 3 items plus
		// exit, position 3 is the cancel row.
		if(mExitItemEnable && position == (getCount() -1)) {
			i = cancelitem;
		} else {
			if(mShowStr != null && position < getCount()) {
				i = mShowStr.get(position);
			}
		}
		return i;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(parent.getContext() , R.layout.menu_item, null);
		}
		MenuDialogItem item = (MenuDialogItem) getItem(position);
		if(item != null) {
			// Examples: 3 plain items get top, middle, bottom; 3 items plus exit (count 4) get
			// top, middle, bottom, then single for the cancel row; 1 item plus exit makes both
			// rows single.
			if(getCount() == 1) {
				convertView.setBackgroundResource(R.drawable.dialog_single_button);
			} else if(getCount() == 2) {
				if(mExitItemEnable) {
					if(position == 0) {
						convertView.setBackgroundResource(R.drawable.dialog_single_button);
					} else if(position == 1) {
						convertView.setBackgroundResource(R.drawable.dialog_single_button);
					}
				} else {
					if(position == 0) {
						convertView.setBackgroundResource(R.drawable.dialog_top_button);
					} else if(position == 1) {
						convertView.setBackgroundResource(R.drawable.dialog_bottom_button);
					}
				}

			} else {
				if(mExitItemEnable) {
					// Count 3 with the exit row means two items, drawn as top and bottom, followed
					// by the cancel row as single.
					if(getCount() == 3) {
						if(position == 0) {
							convertView.setBackgroundResource(R.drawable.dialog_top_button);
						} else if(position == 1) {
							convertView.setBackgroundResource(R.drawable.dialog_bottom_button);
						} else if(position == 2) {
							convertView.setBackgroundResource(R.drawable.dialog_single_button);
						}
					} else {
						if(position == 0) {
							convertView.setBackgroundResource(R.drawable.dialog_top_button);
						} else if(position == getCount() - 2) {
							convertView.setBackgroundResource(R.drawable.dialog_bottom_button);
						} else if(position == getCount() - 1) {
							convertView.setBackgroundResource(R.drawable.dialog_single_button);
						} else {
							convertView.setBackgroundResource(R.drawable.dialog_middle_button);
						}

					}

				} else {
					if(position == 0) {
						convertView.setBackgroundResource(R.drawable.dialog_top_button);
					} else if(position == getCount() - 1) {
						convertView.setBackgroundResource(R.drawable.dialog_bottom_button);
					} else {
						convertView.setBackgroundResource(R.drawable.dialog_middle_button);
					}
				}
			}
			TextView btncontent = (TextView) convertView.findViewById(R.id.popup_text);
			btncontent.setText(item.getContent());
			// -1 marks an item with no colour set, which falls back to black.
			int color = parent.getContext().getResources().getColor(item.getColorResid() == -1 ? R.color.black : item.getColorResid());
			btncontent.setTextColor(color);
		}
		return convertView;
	}

}
