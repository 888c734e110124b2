/*
 * Shows a phone-and-password sign-in screen with a country code picker. It checks the input
 * locally, sends it to ApiUser.login, and on success resets several local stores before restarting
 * the app and closing the activity. onCreateView inflates the layout, binds the views and attaches
 * the listeners. onViewCreated then fills the fields from saved state, the last stored login
 * record or a default country code, in that order. The country code, phone number and password
 * pass between these steps in three fields, while maxlength holds the number length the chosen
 * country requires, and the hosting AccountManagerActivity opens password recovery or
 * registration.
 */
package com.vellania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.splash.SplashActivity;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnLoginListener;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.country.CountyCodeManager;
import com.vellania.country.SelectCountryCode;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.dbmanager.DBManagerInfo;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class LoginFragment extends BaseFragment implements View.OnFocusChangeListener,
        View.OnClickListener {

    private static final String TAG = "LoginFragment";

    private Button login = null;

    private TextView register, forget;

    private RelativeLayout rel;

    private TextView code, ccodenum;

    private EditText phoneedit, pwdedit;

    /**
     * Tokens of the last country picked in SelectCountryCode, split on spaces: index 0 is shown in
     * ccodenum and index 1 in code. It stays null until a pick is made in this fragment.
     */
    private String[] selected;

    /**
     * Created on demand by getInstance and cleared by setInstaceNull, so the next getInstance call
     * after clearing builds a new fragment.
     */
    private static LoginFragment instance;

    /**
     * Phone number length required for the current country code, taken from CountyCodeManager in
     * onViewCreated and replaced by the value the country picker returns. Login is refused unless
     * the stripped number has exactly this many characters.
     */
    private int maxlength;

    private ImageButton mClearPWDBtn;

    private ImageView mClearSearchBtn;

    //手机号
    private String mPhonenumber = null;
    //密码
    private String mPassword = null;
    //地区码
    private String mCcode = null;

    //号码输入变化时切换清除按钮的显示
    private PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher() {

        // Only onTextChanged is overridden here, so the phone clear button shows while the field
        // holds any text and hides once it is empty.
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (arg0.length() < 1) {
                mClearSearchBtn.setVisibility(View.GONE);
            } else {
                mClearSearchBtn.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * 获取当前Fragment 的实例
     */
    public static LoginFragment getInstance() {
        if (instance == null)
            instance = new LoginFragment();
        return instance;
    }

    public static void setInstaceNull() {
        instance = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the widgets rather than the fields, since the user may have typed since the fields
        // were last set. The keys match the ones onViewCreated reads back.
        mCcode = ccodenum.getText().toString();
        mPhonenumber = phoneedit.getText().toString();
        mPassword = pwdedit.getText().toString();
        outState.putString("ccode", mCcode);
        outState.putString("phonenumber", mPhonenumber);
        outState.putString("password", mPassword);
    }

    public void setData(String aCcode, String aPhonenumber) {
        mCcode = aCcode;
        mPhonenumber = aPhonenumber;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is read first and overwrites any code and number passed in through setData.
        if (savedInstanceState != null) {
            mCcode = savedInstanceState.getString("ccode");
            mPhonenumber = savedInstanceState.getString("phonenumber");
            mPassword = savedInstanceState.getString("password");
        }
        // Runs only when no country code came from saved state or setData. It falls back to the
        // most recent stored login record, then to the default_country_code string, and to the
        // literal "+86" if reading that resource throws.
        if (mCcode == null) {
            DBManagerInfo tLastLoginDBManagerInfo = DBManagerStorage.getInstance()
                    .getLastDBManagerInfo();
            if (tLastLoginDBManagerInfo != null) {
                mCcode = tLastLoginDBManagerInfo.getCountryCode();
                mPhonenumber = tLastLoginDBManagerInfo.getMobile();
            }
            if (mCcode == null) {
                try {
                    mCcode = getString(R.string.default_country_code).trim();
                } catch (Exception e) {
                    mCcode = "+86";
                }
            }
        }

        phoneedit.setText(mPhonenumber);
        pwdedit.setText(mPassword);
        if (mCcode != null) {
            String codeno = CountyCodeManager.getInstance(getBaseActivity()).getCountryName(mCcode);
            code.setText(codeno);
            // The country name is looked up with the code as found, but the shown code always
            // gains a leading plus. A stored "86" therefore appears as "+86" and is passed to
            // getMaxLength in that form.
            if (!mCcode.startsWith("+")) {
                mCcode = "+" + mCcode;
            }
            ccodenum.setText(mCcode);
            maxlength = CountyCodeManager.getInstance(getBaseActivity()).getMaxLength(mCcode);
        }
        updateKeyboardStatus(phoneedit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_LOGIN);
        mRootView = inflater.inflate(R.layout.login, container, false);
        getActivity().setTitle(R.string.account_loginstr);
        // Views must be bound before initMonitor attaches listeners and before onViewCreated
        // writes into them.
        initview();
        initMonitor();
        return mRootView;
    }

    private void initview() {
        mClearSearchBtn = (ImageView)mRootView.findViewById(R.id.ib_clear_text);
        mClearPWDBtn = (ImageButton) mRootView.findViewById(R.id.pwd_clear_text);
        login = (Button) mRootView.findViewById(R.id.loginbtn);
        phoneedit = (EditText) mRootView.findViewById(R.id.phoneno);
        pwdedit = (EditText) mRootView.findViewById(R.id.password);
        forget = (TextView) mRootView.findViewById(R.id.forget);
        rel = (RelativeLayout) mRootView.findViewById(R.id.rclick);
        code = (TextView) mRootView.findViewById(R.id.ccode);
        ccodenum = (TextView) mRootView.findViewById(R.id.ccodenum);
        register = (TextView) mRootView.findViewById(R.id.register);
    }

    private void initMonitor() {
        login.setOnClickListener(this);
        forget.setOnClickListener(this);
        phoneedit.addTextChangedListener(mPhoneNumberFormattingTextWatcher);
        phoneedit.setOnFocusChangeListener(this);
        pwdedit.setOnFocusChangeListener(this);
        pwdedit.addTextChangedListener(new onPwdchange());
        rel.setOnClickListener(this);
        mClearSearchBtn.setOnClickListener(this);
        mClearPWDBtn.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginbtn) {
            // Spaces and dashes, which the formatting watcher may insert, are removed. Input shown
            // as "138 0013-8000" is checked as "13800138000", 11 characters, against maxlength.
            mPhonenumber = phoneedit.getText().toString().trim().replace(" ", "").replace("-", "");
            mPassword = pwdedit.getText().toString().trim();
            // Checks run in order and the first failure shows its message and stops: empty number,
            // empty password, number length not equal to maxlength, then password length outside 6
            // to 32.
            if (mPhonenumber.length() == 0) {
                // 手机号为空
                T.showShort(getActivity(), R.string.account_inputphone);
            } else if (mPassword.length() == 0) {
                // 密码为空
                T.showShort(getActivity(), R.string.account_setpwd_pwd);
            } else if (mPhonenumber.length() != maxlength) {
                // 手机号码不合法
                T.showShort(getActivity(), R.string.account_reg_input_legal_phone);
            } else if (mPassword.length() < 6 || mPassword.length() > 32) {
                // 密码需为6到32位字符
                T.showShort(getActivity(), R.string.account_newpwdNote);
            } else if (mPhonenumber.length() == maxlength && mPassword.length() >= 6
                    && mPassword.length() <= 32) {
                login();
                closeKeyboard();
            }
        } else if (v.getId() == R.id.forget) {
            closeKeyboard();
            mPhonenumber = phoneedit.getText().toString().trim().replace(" ", "").replace("-", "");
            String savecodeNo = ccodenum.getText().toString();
            // A code picked in this session takes precedence over the ccodenum text when password
            // recovery opens.
            if (selected != null && selected.length > 0) {
                savecodeNo = selected[0];
            }
            ((AccountManagerActivity) getBaseActivity()).showFindPasswordFragment(savecodeNo,
                    mPhonenumber);
        } else if (v.getId() == R.id.rclick) {
            Intent i = new Intent(getActivity(), SelectCountryCode.class);
            // Request code 2 is the one onActivityResult matches to read the picked country.
            startActivityForResult(i, 2);
            closeKeyboard();
        } else if (v.getId() == R.id.ib_clear_text) {
            phoneedit.setText("");
        } else if (v.getId() == R.id.pwd_clear_text) {
            pwdedit.setText("");
        } else if (v.getId() == R.id.register) {
            String savecode = ccodenum.getText().toString();
            String phonenumber = phoneedit.getText().toString().trim().replace(" ", "")
                    .replace("-", "");
            ((AccountManagerActivity) getBaseActivity()).showRegisterFragment(savecode, phonenumber);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared fragment flag to 0 each time this screen resumes.
        PublicFunction.setFragmentFlag(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (data != null) {
                String aSelectedCode = data.getStringExtra("selectedcode");
                maxlength = data.getIntExtra("maxlength", 0);
                // The picker returns one string split on spaces; its first token becomes the
                // dialling code and its second the country name.
                selected = aSelectedCode.split(" ");
                code.setText(selected[1]);
                ccodenum.setText(selected[0]);
            }
            // Runs even when the picker returns no data.
            updateKeyboardStatus(phoneedit);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            back();
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    private void login() {
        // All three values are read from the widgets again when the request is sent. The password
        // is taken without trim here, so spaces around it are sent as typed.
        mCcode = ccodenum.getText().toString();
        mPhonenumber = phoneedit.getText().toString().trim().replace(" ", "").replace("-", "");
        mPassword = pwdedit.getText().toString();
        showLoadingProgressDialog(R.string.account_loging);
        mCurrentRequestHandle = ApiUser.getInstance().login(getActivity(), mCcode, mPhonenumber,
                mPassword, new OnLoginListener() {

                    @Override
                    public void onSuccess() {
                        // On success the two init-finished config flags reset to "0", the current
                        // user's store entries and all shares are removed, and
                        // InitAppUtils.startApp(false) runs before the activity finishes. The
                        // progress dialog is not dismissed here; onPause dismisses it as the
                        // activity goes away.
                        ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_CONTACTS_INIT_FINISH, "0");
                        ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH, "0");
                        StoreInfoStorage.getInstance().delStore(PublicFunction.getUserId());
                        ShareInfoStorage.getInstance().cleareAllShare();
                        InitAppUtils.getInstance().startApp(false);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        dismissProgressDialog();
                        // Response code 20007 opens a dialog that offers to go to registration.
                        // Every other code becomes a short toast with the text ErrorCode maps it
                        // to.
                        if (aResponseCode.equals("20007")) {
                            if (getActivity() != null) {
                                show(aResponseCode);
                            }
                        } else {
                            T.showShort(getActivity(), ErrorCode.getErrorStrResId(getActivity(),
                                    aResponseCode));
                        }
                    }
                });
    }

    public void show(String ss) {
        // The array gives the dialog its title, message, left button label and right button label,
        // in that order. The message is the ErrorCode text for ss.
        publicDialog(getActivity(), new String[] {
                getActivity().getResources().getString(R.string.prompt),
                ErrorCode.getErrorStr(getActivity(), ss),
                getActivity().getResources().getString(R.string.cancel),
                getActivity().getResources().getString(R.string.confirm) },
                new VellaniaDialog.OnVellaniaDialogClick() {
                    @Override
                    public void OnRightClick(Dialog aDialog) {
                        // Carries the current code and the stripped phone number into the
                        // registration screen, as the register link does.
                        aDialog.dismiss();
                        String savecode = ccodenum.getText().toString();
                        String phonenumber = phoneedit.getText().toString().trim()
                                .replace(" ", "").replace("-", "");
                        ((AccountManagerActivity) getBaseActivity()).showRegisterFragment(savecode,
                                phonenumber);
                    }

                    @Override
                    public void OnLeftClick(Dialog aDialog) {
                        aDialog.dismiss();
                    }

                    @Override
                    public void OnBackKeyClick(Dialog aDialog) {
                        aDialog.dismiss();
                    }
                });
    }

    @Override
    public void back() {
        closeKeyboard();
        // Returns to SplashActivity with the action "backfromlogin" and finishes this activity.
        // The toolbar home button also calls this.
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setAction("backfromlogin");
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus changes a clear button shows only while its field has focus and holds text. The
        // text watchers show it whenever there is text, whatever the focus.
        if (v.getId() == R.id.phoneno) {
            if (hasFocus && phoneedit.getText().length() > 0) {
                mClearSearchBtn.setVisibility(View.VISIBLE);
            } else {
                mClearSearchBtn.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.password) {
            if (hasFocus && pwdedit.getText().length() > 0) {
                mClearPWDBtn.setVisibility(View.VISIBLE);
            } else {
                mClearPWDBtn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the password clear button while the password field holds text and hides it when the
     * field is empty.
     */
    class onPwdchange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (arg0.length() < 1) {
                mClearPWDBtn.setVisibility(View.GONE);
            } else {
                mClearPWDBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onHandleMessage(Message aMsg) {
    }
}
