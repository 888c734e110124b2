package com.vellania.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnEditProfileNeedVerifyListener;
import com.vellania.api.listener.OnSetIfNearListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.model.UserInfo;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 隐私设置：附近的人中是否可见（ApiUser.setIfNear）、加好友是否需要验证（ApiUser.editProfileNeedVerify）
 */
public class PrivateSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	private UserInfo mUserInfo = null;
	private CheckBox mIfNearView = null;
	private CheckBox mNeedVerifyView = null;

	public void setUserInfo(UserInfo aUserInfo) {
		mUserInfo = aUserInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.private_setting_layout, container, false);
		setTitle(R.string.setting_privacy_label);
		mIfNearView = (CheckBox) mRootView.findViewById(R.id.private_setting_ifnear);
		mNeedVerifyView = (CheckBox) mRootView.findViewById(R.id.private_setting_need_verify);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mUserInfo == null) {
			mUserInfo = AccountInfoStorage.getInstance().getUserInfo();
		}
		if (mUserInfo != null) {
			mIfNearView.setChecked(mUserInfo.isIfnear());
			mNeedVerifyView.setChecked(mUserInfo.getFriend_verify() == 1);
		}
		mIfNearView.setOnCheckedChangeListener(this);
		mNeedVerifyView.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(final CompoundButton aButton, final boolean aChecked) {
		showLoadingProgressDialog(R.string.waiting);
		if (aButton == mIfNearView) {
			mCurrentRequestHandle = ApiUser.getInstance().setIfNear(getBaseActivity(), aChecked, new OnSetIfNearListener() {
				@Override
				public void onSuccess(boolean aIfNear) {
					dismissProgressDialog();
					if (mUserInfo != null) {
						mUserInfo.setIfnear(aIfNear);
					}
					AccountInfoStorage.getInstance().editDistrub(aIfNear);
				}

				@Override
				public void onFailure(String aResponseCode) {
					onSetFailure(aButton, aChecked, aResponseCode);
				}
			});
		} else {
			mCurrentRequestHandle = ApiUser.getInstance().editProfileNeedVerify(getBaseActivity(), aChecked ? 1 : 0,
					new OnEditProfileNeedVerifyListener() {
						@Override
						public void onSuccess(int aFriendVerify) {
							dismissProgressDialog();
							if (mUserInfo != null) {
								mUserInfo.setFriend_verify(aFriendVerify);
							}
							AccountInfoStorage.getInstance().editVerify(aFriendVerify);
						}

						@Override
						public void onFailure(String aResponseCode) {
							onSetFailure(aButton, aChecked, aResponseCode);
						}
					});
		}
	}

	/** 设置失败：提示并把开关恢复原状 */
	private void onSetFailure(CompoundButton aButton, boolean aChecked, String aResponseCode) {
		dismissProgressDialog();
		if (getBaseActivity() != null) {
			T.showShort(getBaseActivity(), ErrorCode.getErrorStrResId(getBaseActivity(), aResponseCode));
			aButton.setOnCheckedChangeListener(null);
			aButton.setChecked(!aChecked);
			aButton.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void back() {
		((FunctionpageActivity) getBaseActivity()).showDetails(1);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}
}
