/*
 * Presents one editable profile row with name, sex and birthday for a UserProfileAbandonActivity,
 * backed by a single UserInfo that it changes in place. setItemMinHeight inflates and binds the
 * row and must run first, because getView returns that row and the setters write into its
 * TextViews. Each edit button calls back into the activity with a field index and the current
 * value. setName, setSex and setBirthday update both the UserInfo and the text shown.
 */
package com.midatra.friend.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.homepage.StoreBaseAdapter;
import com.vellania.model.UserInfo;
import com.vellania.util.PublicFunction;

public class EditProfileAdapter extends StoreBaseAdapter implements
		View.OnClickListener {

	private UserInfo mUserInfo = null;
	private UserProfileAbandonActivity mContext = null;
	private View mItemView = null;

	private TextView mNameView = null;
	private TextView mSexView = null;
	private TextView mBirthdayView = null;

	public EditProfileAdapter(UserProfileAbandonActivity context,
			UserInfo aUserInfo) {
		mUserInfo = aUserInfo;
		mContext = context;
	}

	public void setItemMinHeight(int aHeight) {
		// The row is inflated only on the first call; later calls rebind the same view and
		// reattach its listeners.
		if (mItemView == null)
			mItemView = View.inflate(mContext,
					R.layout.profile_edit_listitem_view, null);
		mNameView = (TextView) mItemView.findViewById(R.id.name_content_view);
		mSexView = (TextView) mItemView.findViewById(R.id.sex_content_view);
		mBirthdayView = (TextView) mItemView
				.findViewById(R.id.birthday_content_view);

		mItemView.findViewById(R.id.edit_name).setOnClickListener(this);
		mItemView.findViewById(R.id.edit_sex).setOnClickListener(this);
		mItemView.findViewById(R.id.edit_birthday).setOnClickListener(this);

		mNameView.setText(mUserInfo.getName());
		// A sex value of 1 selects profile_edit_nan; any other value, including 0, selects
		// profile_edit_nv.
		mSexView
				.setText(mUserInfo.getSex() == 1 ? R.string.profile_edit_nan
						: R.string.profile_edit_nv);
		// The stored int birthday is converted to a long by getBirthdayLong before getDatetoYYMMdd
		// formats it.
		mBirthdayView.setText(PublicFunction.getDatetoYYMMdd(PublicFunction
				.getBirthdayLong(mUserInfo.getBirthday())));
	}

	public void setName(String aName) {
		mUserInfo.setName(aName);
		// Expects setItemMinHeight to have run already; before that, mNameView is still null.
		mNameView.setText(mUserInfo.getName());
	}

	public void setSex(int aSex) {
		mUserInfo.setSex(aSex);
		mSexView
				.setText(mUserInfo.getSex() == 1 ? R.string.profile_edit_nan
						: R.string.profile_edit_nv);
	}

	public void setBirthday(int birthday) {
		mUserInfo.setBirthday(birthday);
		mBirthdayView.setText(PublicFunction.getDatetoYYMMdd(PublicFunction
				.getBirthdayLong(mUserInfo.getBirthday())));
	}

	@Override
	public int getCount() {
		// Exactly one row, so getView ignores position and convertView and returns the single
		// inflated view, or null if it has not been built yet.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mItemView;
	}

	@Override
	public void onClick(View v) {

		// Field indices passed to showEditProfile are 0 for name, 1 for sex and 2 for birthday,
		// each with the current value as a string; for example, sex 1 is sent as "1".
		if (v.getId() == R.id.edit_name) {
			mContext.showEditProfile(0, mUserInfo.getName());
		} else if (v.getId() == R.id.edit_sex) {
			mContext.showEditProfile(1, String.valueOf(mUserInfo.getSex()));
		} else if (v.getId() == R.id.edit_birthday) {
			mContext.showEditProfile(2, String.valueOf(mUserInfo.getBirthday()));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
