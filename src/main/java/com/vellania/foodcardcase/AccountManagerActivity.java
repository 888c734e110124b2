/*
 * Hosts a chain of account screens in the single container R.id.details. The first screen is
 * picked from boolean extras on the launching intent, and each later one is swapped in when a
 * fragment calls one of the public show methods. Each show method passes its arguments to the
 * fragment through setData before replacing whatever the container holds, so values such as the
 * country code and phone number travel from screen to screen. Back keys and back gestures go to
 * the fragment currently in the container, and onDestroy calls setInstaceNull on six of the
 * fragment classes.
 */
package com.vellania.foodcardcase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.fragment.BaseFragment;
import com.vellania.fragment.FindPasswordFragment;
import com.vellania.fragment.InputYzmFragment;
import com.vellania.fragment.LoginFragment;
import com.vellania.fragment.RegisterFragment;
import com.vellania.fragment.Register_Input_yzmFragment;
import com.vellania.fragment.SetNewPasswordFragment;
import com.vellania.fragment.SetRegisterPassWordFragment;
import com.vellania.fragment.SetUserInformationFragment;

public class AccountManagerActivity extends BaseActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setContentView(R.layout.store_main);

        // Runs only on a fresh start, because after a restore the fragment manager puts back the
        // fragment that was showing, and replacing it here would lose that screen.
        if (savedInstanceState == null)
        {
            Intent i = getIntent();
            if (i != null)
            {
                Bundle b = i.getExtras();
                // Both flags default to false when there are no extras. If both are true, register
                // wins because it is tested first. With neither flag, or with no intent, the
                // activity finishes without showing anything.
                boolean isreg = b != null && b.getBoolean("register", false);
                boolean islogin = b != null && b.getBoolean("login", false);
                if (isreg)
                {
                    showRegisterFragment(null, null);
                }
                else if (islogin)
                {
                    showLoginFragment(null, null);
                }
                else
                    this.finish();
            }
            else
                this.finish();
        }
    }

    /**
     * Each show method calls replace, not add, so R.id.details holds one screen at a time. No
     * transaction goes on the back stack, so the system back key cannot step through these
     * screens, and onKeyBack leaves the choice to the fragment.
     */
    public void showLoginFragment(String aCCode, String aPhonenumber)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        LoginFragment mLoginFragment = LoginFragment.getInstance();
        mLoginFragment.setData(aCCode, aPhonenumber);
        tft.replace(R.id.details, mLoginFragment);
        // commit only schedules the change, so findFragmentById sees the new fragment after the
        // transaction has run, not right after this call.
        tft.commit();
    }

    public void showRegisterFragment(String aCcode, String aPhonenumber)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        RegisterFragment mRegisterFragment = RegisterFragment.getInstance();
        mRegisterFragment.setData(aCcode, aPhonenumber);
        tft.replace(R.id.details, mRegisterFragment);
        tft.commit();
    }

    public void showFindPasswordFragment(String aCcode, String aPhonenumber)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        FindPasswordFragment tFindPasswordFragment = FindPasswordFragment.getInstance();
        tFindPasswordFragment.setData(aCcode, aPhonenumber);
        tft.replace(R.id.details, tFindPasswordFragment);
        tft.commit();
    }

    public void showSetNewPasswordFragment(String aCcode, String aPhonenumber, String aSecretKey)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        // Unlike the other screens, this fragment is built new on every call instead of being
        // taken from getInstance.
        SetNewPasswordFragment tSetNewPasswordFragment = new SetNewPasswordFragment();
        tSetNewPasswordFragment.setData(aCcode, aPhonenumber, aSecretKey);
        tft.replace(R.id.details, tSetNewPasswordFragment);
        tft.commit();
    }

    public void showSetRegisterPassWordFragment(String aCcode, String aPhonenumber, String aPassword)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        SetRegisterPassWordFragment tSetRegisterPassWordFragment = SetRegisterPassWordFragment.getInstance();
        tSetRegisterPassWordFragment.setData(aCcode, aPhonenumber, aPassword);
        tft.replace(R.id.details, tSetRegisterPassWordFragment);
        tft.commit();
    }

    public void showSetUserInformationFragment(String aCcode, String aPhonenumber, String aPassword, String aSecretKey, boolean isFromYzm)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        SetUserInformationFragment tSetUserInformationFragment = SetUserInformationFragment.getInstance();
        tSetUserInformationFragment.setData(aCcode, aPhonenumber, aPassword, aSecretKey, isFromYzm);
        tft.replace(R.id.details, tSetUserInformationFragment);
        tft.commit();
    }

    public void showInputYzmFragment(String aCcode, String aPhonenumber)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        InputYzmFragment tInputYzmFragment = InputYzmFragment.getInstance();
        tInputYzmFragment.setData(aCcode, aPhonenumber);
        tft.replace(R.id.details, tInputYzmFragment);
        tft.commit();
    }

    public void showRegisterInputyzmFragment(String aCountryCode, String aPhonenumber, String aPassword, boolean isBack)
    {
        FragmentTransaction tft = getSupportFragmentManager().beginTransaction();
        Register_Input_yzmFragment tRegister_Input_yzmFragment = Register_Input_yzmFragment.getInstance();
        tRegister_Input_yzmFragment.setData(aCountryCode, aPhonenumber, aPassword, isBack);
        tft.replace(R.id.details, tRegister_Input_yzmFragment);
        tft.commit();
    }


    /**
     * setInstaceNull is called on six fragment classes before the base class clears images and
     * removes the push listener in its own onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        RegisterFragment.setInstaceNull();
        LoginFragment.setInstaceNull();
        FindPasswordFragment.setInstaceNull();
        SetRegisterPassWordFragment.setInstaceNull();
        SetUserInformationFragment.setInstaceNull();
        InputYzmFragment.setInstaceNull();
        super.onDestroy();
    }

    /**
     * Nothing this activity posts needs handling here. The base class still handles its own click
     * and logout codes before this method would be reached.
     */
    @Override
    protected void onHandleMessage(Message aMsg)
    {

    }


    @Override
    protected void onKeyBack()
    {
        // The cast needs whatever is in R.id.details to be a BaseFragment. With no fragment there,
        // the back key does nothing, and this method never finishes the activity.
        BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.details);
        if (mCurrentShowFragment != null)
        {
            mCurrentShowFragment.back();
        }
    }

    @Override
    protected void onGestureBack()
    {
        // A rightward fling takes the same path as the back key.
        onKeyBack();
    }


}
