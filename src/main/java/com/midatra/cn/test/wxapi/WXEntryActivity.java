package com.midatra.cn.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.midatra.main.R;
import com.midatra.main.wxapi.WXEntryObserver;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.T;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 
 * @ClassName: WXEntryActivity
 * @Description: 微信回调结果处理类
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MyApplication.mIWXAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		setIntent(intent);
		MyApplication.mIWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		int _id = 0;
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			_id = R.string.errcode_success;
			WXEntryObserver.getInstance().onSuccess();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			_id = R.string.errcode_cancel;
			WXEntryObserver.getInstance().onCancel();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			_id = R.string.errcode_deny;
			WXEntryObserver.getInstance().onDeny();
			break;
		default:
			_id = R.string.errcode_unknown;
			WXEntryObserver.getInstance().onUnknow();
			break;
		}
		T.showLong(_id);
		finish();
	}
}
