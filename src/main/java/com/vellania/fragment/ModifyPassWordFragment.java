/*
 * Lets a signed-in user change their password. The first field takes the current password and the
 * second the new one, and the setpwd button checks both before calling ApiUser.changePwd. On
 * success a toast is shown and back() switches the hosting FunctionpageActivity to detail page 1;
 * on failure the error code is shown as a toast. Each field has a clear button whose visibility
 * follows its text and focus.
 */
package com.vellania.fragment;

import android.os.Bundle;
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
import com.vellania.api.listener.OnChangePwdListener;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class ModifyPassWordFragment extends BaseFragment implements View.OnFocusChangeListener,
        View.OnClickListener {

    private TextView setpwd = null;

    private EditText pwd = null, qdpwd = null;

    /**
     * Hosting activity, cast in onCreateView. back() calls it, so this fragment needs
     * FunctionpageActivity as its host.
     */
    private FunctionpageActivity main = null;

    private ImageButton mClearSearchBtn, mClearPWDBtn;

    private TextView phonetext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.setnewpassword, container, false);
        main = (FunctionpageActivity) getActivity();
        initview();
        initMonitor();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateKeyboardStatus(pwd);
        setTitle(R.string.changepwd);
    }

    private void initview() {
        setpwd = (TextView) mRootView.findViewById(R.id.setpwd);
        pwd = (EditText) mRootView.findViewById(R.id.pwd);
        // pwd holds the current password and qdpwd the new one, as the hints set here show.
        pwd.setHint(R.string.nowpwd);
        qdpwd = (EditText) mRootView.findViewById(R.id.qdpwd);
        qdpwd.setHint(R.string.newpwd);
        qdpwd.setText("");
        pwd.setText("");
        phonetext = (TextView) mRootView.findViewById(R.id.phonetext);
        // phonetext belongs to the layout but is hidden on this screen.
        phonetext.setVisibility(View.GONE);
        // mClearSearchBtn clears the current password field and mClearPWDBtn clears the new one.
        mClearSearchBtn = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
        mClearPWDBtn = (ImageButton) mRootView.findViewById(R.id.pwd_clear_text);
    }

    private void initMonitor() {
        setpwd.setOnClickListener(this);
        mClearSearchBtn.setOnClickListener(this);
        mClearPWDBtn.setOnClickListener(this);
        pwd.addTextChangedListener(new onpwdchange());
        qdpwd.addTextChangedListener(new onqdpwdchange());
        pwd.setOnFocusChangeListener(this);
        qdpwd.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setpwd) {
            // Checks stop at the first match: empty current password, empty new password, then a
            // new password equal to the current one. A new password shorter than 6 or longer than
            // 32 characters ends the click with no message and no request.
            if (pwd.getText() == null || pwd.getText().length() == 0) {
                T.showShort(getActivity(), getActivity().getResources().getString(R.string.pwd_null));
            } else if (qdpwd.getText() == null || qdpwd.length() == 0) {
                T.showShort(getActivity(), getActivity().getResources().getString(R.string.pwd_again));
            } else if (pwd.getText().toString().equals(qdpwd.getText().toString())) {
                T.showShort(getActivity(), getActivity().getResources().getString(R.string.account_double_psw_same));
            } else if (qdpwd.getText().length() < 6 || qdpwd.getText().length() > 32) {
            } else if (pwd.getText().length() <= 0) {
            } else {
                closeKeyboard();
                // changepwd takes the new password first and the old one second, and passes them
                // to ApiUser.changePwd in the opposite order.
                changepwd(qdpwd.getText().toString(), pwd.getText().toString());
            }
        } else if (v.getId() == R.id.ib_clear_text) {
            pwd.setText("");
        } else if (v.getId() == R.id.pwd_clear_text) {
            qdpwd.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared fragment flag to 2 each time this screen resumes.
        PublicFunction.setFragmentFlag(2);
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

    private void changepwd(String newpwd, String oldpwd) {
        // The progress dialog stays up until either callback dismisses it.
        showLoadingProgressDialog(R.string.now_setnewpwd);
        mCurrentRequestHandle = ApiUser.getInstance().changePwd(getActivity(), oldpwd, newpwd,
                new OnChangePwdListener() {

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        T.showShort(getActivity(), getActivity().getResources().getString(R.string.change_pwd_success));
                        back();
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        dismissProgressDialog();
                        T.showShort(getActivity(),
                                ErrorCode.getErrorStrResId(getActivity(), aResponseCode));
                    }
                });
    }

    @Override
    public void back() {
        // Closes the keyboard, then has the host activity show detail page 1. It runs after a
        // successful change and from the toolbar home button.
        closeKeyboard();
        main.showDetails(1);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each clear button shows only while its field has focus and holds text. Losing focus
        // hides it even when the field has text.
        if (v.getId() == R.id.pwd) {
            if (hasFocus && pwd.getText().length() > 0) {
                mClearSearchBtn.setVisibility(View.VISIBLE);
            } else {
                mClearSearchBtn.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.qdpwd) {
            if (hasFocus && qdpwd.getText().length() > 0) {
                mClearPWDBtn.setVisibility(View.VISIBLE);
            } else {
                mClearPWDBtn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the current-password clear button while that field holds text and hides it when the
     * field is empty.
     */
    class onpwdchange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (arg0.length() < 1) {
                mClearSearchBtn.setVisibility(View.GONE);
            } else {
                mClearSearchBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the new-password clear button while that field holds text and hides it when the field
     * is empty.
     */
    class onqdpwdchange implements TextWatcher {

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
