/*
 * Lets the user type the six-character verification code sent for password recovery and checks it
 * with the server. setData supplies the country code and number before the view is built.
 * onViewCreated shows them, restores any typed code from saved state, and starts a sixty-second
 * resend countdown driven by a Handler posting runnable once a second. recLen and counting, shared
 * by onClick and runnable, gate the resend button so a new code can be requested only after the
 * countdown ends. A successful check passes the returned secret key to the set-new-password
 * screen, and back returns to the number entry screen.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckForgetPwdCodeListener;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 输入验证码
 * 
 */
@SuppressLint("NewApi")
public class InputYzmFragment extends BaseFragment implements View.OnClickListener, android.view.View.OnFocusChangeListener
{

	private TextView next, num;
	/**
	 * Seconds left before resend is allowed; 60 both at the start and while idle.
	 */
	private int recLen = 60;// 秒数
	/**
	 * True while the countdown chain is posted; onClick needs it false, together with recLen at
	 * 60, to resend.
	 */
	private boolean counting = false;
	private EditText yzm;
	private ImageButton cleanedit;
	private String yanzhengma;
	private String phone, code;
	private TextView resend;
	/**
	 * Created with the fragment, so runnable runs on that thread's looper, where it updates views.
	 */
	Handler handler = new Handler();
	private static InputYzmFragment instance;
	/**
	 * Returns one shared fragment, creating it on first use, until setInstaceNull clears the
	 * static field.
	 */
	public static InputYzmFragment getInstance()
	{
		if (instance == null)
		{
			instance = new InputYzmFragment();
		}
		return instance;
	}

	public static void setInstaceNull()
	{
		instance = null;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.inputyzm, container, false);
		getActivity().setTitle(getString(R.string.account_findpwdstr));
		initview();
		initMonitor();
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// phone and code come only from setData, so they are saved for onViewCreated to restore.
		outState.putString("phone", phone);
		outState.putString("code", code);

		// 保存验证码
		String stryzm = yzm.getText().toString();
		outState.putString("yzm", stryzm);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null)
		{
			phone = savedInstanceState.getString("phone");
			code = savedInstanceState.getString("code");

			String stryzm = savedInstanceState.getString("yzm");
			yzm.setText(stryzm);
		}

		// Replaces the "X" placeholder with code and number run together, e.g. "+86" and
		// "12345678901" read as "+8612345678901".
		num.setText(getString(R.string.account_sms_sended).replace("X", code+phone));
		updateKeyboardStatus(yzm);
		
		// The countdown restarts at 60 every time the view is created, including after recreation;
		// the first tick shows 59.
		recLen = 60;
		resend.setText(getString(R.string.account_resend_sms) + "(" + recLen + ")");
		resend.setTextColor(getResources().getColor(R.color.huise));
		counting = true;
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void onDestroyView()
	{
		// Stops the pending tick so it does not run against the views of a destroyed layout.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	public void setData(String aCcode, String aPhonenumber)
	{
		code = aCcode;
		phone = aPhonenumber;
	}

	private void initview()
	{
		next = (TextView) mRootView.findViewById(R.id.next);
		yzm = (EditText) mRootView.findViewById(R.id.message);
		cleanedit = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		num = (TextView) mRootView.findViewById(R.id.num);
		resend = (TextView) mRootView.findViewById(R.id.resend);
	}

	private void initMonitor()
	{
		yzm.addTextChangedListener(new onphonechange());
		next.setOnClickListener(this);
		cleanedit.setOnClickListener(this);
		resend.setOnClickListener(this);
		yzm.setOnFocusChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isReturn = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			back();
			isReturn = true;
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
			break;
		}

		return isReturn;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.next)// 点击确定
		{
			yanzhengma = "" + yzm.getText();
			// Only an entry of exactly 6 characters reaches checkcode; the empty test is already
			// covered by the length test.
			if (yanzhengma.equals("") || yanzhengma.length() != 6)
			{
				T.showLong(R.string.account_inputyzmstr_error);// 验证码输入不正确
			} else
			{
				closeKeyboard();
				checkcode();
			}
		} else if (v.getId() == R.id.resend)
		{
			// Ignored while counting; resends and restarts the countdown, with recLen already
			// reset to 60 by the last tick.
			if (recLen == 60 && !counting)
			{
				counting = true;
				findpwd();
				handler.postDelayed(runnable, 1000);
			}
		} else if(v.getId() == R.id.ib_clear_text){
			yzm.setText("");
		}

	}
	
	// 重发倒计时，每秒减一，归零后恢复可重发
	Runnable runnable = new Runnable()
	{
		// Each tick decrements recLen, shows it and reposts itself, so from 60 the label reads 59
		// down to 0 over sixty seconds. The next tick finds 0, restores the plain label and
		// colour, resets recLen to 60 and clears counting without reposting. An exception, such as
		// from a null getActivity(), is swallowed and ends the chain because the repost is not
		// reached.
		public void run()
		{
			try
			{
				if (recLen == 0)
				{
					resend.setText(getActivity().getResources().getString(R.string.account_resend_sms));
					resend.setTextColor(getActivity().getResources().getColor(R.color.base_black));
					recLen = 60;
					counting = false;
				} else
				{
					recLen--;
					resend.setText(getActivity().getResources().getString(R.string.account_resend_sms) + "(" + recLen + ")");
					resend.setTextColor(getActivity().getResources().getColor(R.color.huise));
					handler.postDelayed(this, 1000);
				}

			} catch (Exception e)
			{
			}
		}
	};

	/**
	 * check验证码
	 */
	private void checkcode()
	{
		// 判断验证码是否正确
		showLoadingProgressDialog(getString(R.string.account_check_yzmstr));

		// Sends the code and number from setData with the typed code; on success the returned
		// secret key goes with them to the set-new-password screen, and on failure the mapped
		// error text is shown and the user stays here.
		mCurrentRequestHandle = ApiUser.getInstance().checkVerifyCode(getActivity(), code, phone, yanzhengma, 3, new OnCheckForgetPwdCodeListener()
		{

			@Override
			public void onSuccess(String aSecretKey)
			{
				BFLOG.e("checkForgetPwdCode", "onSuccess");
				dismissProgressDialog();
				((AccountManagerActivity) getBaseActivity()).showSetNewPasswordFragment(code, phone, aSecretKey);
			}

			@Override
			public void onFailure(String aResponseCode)
			{
				BFLOG.e("checkForgetPwdCode", "onFailure:" + aResponseCode);
				dismissProgressDialog();
				T.showLong(ErrorCode.getErrorStr(getActivity(), aResponseCode));
			}
		});
	}

	/*
	 * 找回密码
	 */
	private void findpwd()
	{
		// Requests a fresh code for the same number; success only hides the progress dialog, since
		// the countdown already runs.
		showLoadingProgressDialog(getString(R.string.account_nowsend_yzm).replace("x", phone));

		mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(getActivity(), code, phone, 3, new OnForgetpwdListener()
		{

			@Override
			public void onSuccess()
			{
				BFLOG.e("forgetpwd", "onSuccess");
				dismissProgressDialog();

			}

			@Override
			public void onFailure(String aResponseCode)
			{
				BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
				dismissProgressDialog();
				// Response code 20007 shows a tip and returns to the number entry screen; other
				// codes show the mapped error text.
				if (aResponseCode.equals("20007"))
				{
					T.showLong(R.string.return_20007_tips);
					back();
				} else
				{
					T.showLong(getActivity(), ErrorCode.getErrorStr(getActivity(), aResponseCode));
				}
			}
		});
	}

	@Override
	public void back()
	{
		// Passes code and phone back so the number entry screen is prefilled with them.
		closeKeyboard();
		((AccountManagerActivity) getBaseActivity()).showFindPasswordFragment(code, phone);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// The clear button shows only while the field is focused and not empty; the text watcher
		// below shows it for any non-empty text regardless of focus.
		if (hasFocus && yzm.getText().length() > 0)
			cleanedit.setVisibility(View.VISIBLE);
		else
			cleanedit.setVisibility(View.GONE);
	}

	@Override
	protected void onHandleMessage(Message aMsg)
	{

	}

	/**
	 * Toggles the clear button on each edit by text length; the other two callbacks do nothing.
	 */
	class onphonechange implements TextWatcher
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (s.length() < 1)
			{
				cleanedit.setVisibility(View.GONE);
			} else
			{
				cleanedit.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}

	
}
