/*
 * Hosts one detail screen at a time in the R.id.details container, choosing it from an integer
 * flag passed in the launching intent's "data" bundle. showDetails maps the flag to a BaseFragment
 * subclass and swaps it into the container; a Bundle stored earlier through setBundle is attached
 * as the new fragment's arguments. Back presses and back gestures go to the shown fragment's
 * back(), which navigates by calling showDetails again (AboutUsFragment, for instance, calls
 * showDetails(1)). The activity finishes only when the container is empty.
 */
package com.vellania.foodcardcase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.fragment.AboutUsFragment;
import com.vellania.fragment.BaseFragment;
import com.vellania.fragment.ModifyPassWordFragment;
import com.vellania.fragment.ModifyUserInformationFragment;
import com.vellania.fragment.PrivateSettingFragment;
import com.vellania.fragment.SetRegisterPassWordFragment;
import com.vellania.fragment.SetUserInformationFragment;
import com.vellania.fragment.SettingFragment;
import com.vellania.fragment.ShareSoftwareFragment;
import com.vellania.fragment.Verify_AgainFargment;
import com.vellania.model.UserInfo;

public class FunctionpageActivity extends BaseActivity {
	   
    /**
     * Arguments for the next fragment built by showDetails; they are set by setBundle and kept
     * until replaced or until onDestroy, so every later showDetails call attaches the same Bundle.
     */
    private Bundle data;
	@Override
	@SuppressLint("NewApi") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main);
        getSupportActionBar().show();
        Intent intent = getIntent();
        // 100 matches none of the cases in showDetails, so when there is no intent the switch
        // builds no new fragment.
        int flag = 100;
        if(intent != null) {
        	// The flag is read from a nested Bundle under the "data" extra, not from a top-level
        	// int extra, so launchers must put it there.
        	flag = intent.getBundleExtra("data").getInt("flag");
        }
        showDetails(flag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		data = null;
	}

	@SuppressLint("NewApi") 
	public void setTitle(String str) {
		getSupportActionBar().setTitle(str);
	}
	
	public void showPrivateSetting(UserInfo aUserInfo) {
		PrivateSettingFragment mPrivateSettingFragment = new PrivateSettingFragment();
		mPrivateSettingFragment.setUserInfo(aUserInfo);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	// Replaces whatever occupies the details container and adds no back-stack entry, so going
    	// back depends on the fragments' back() methods.
    	ft.replace(R.id.details, mPrivateSettingFragment);
        // commitAllowingStateLoss lets this run after the activity has saved its state, but the
        // change is lost if the activity is later restored from that state.
        ft.commitAllowingStateLoss();
	}
	
	public void showShareSoftwareFragment() {
		ShareSoftwareFragment mShareSoftwareFragment = new ShareSoftwareFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.details, mShareSoftwareFragment);
        ft.commitAllowingStateLoss();
	}
	
	public void showDetails(int index) {
		//先获得当前该界面可能显示的fragment对象  
        BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.details);
        switch (index) {
		case 0:
		{
            mCurrentShowFragment=new ModifyUserInformationFragment();
            break;
		}
		case 1:
		{
        	mCurrentShowFragment = new SettingFragment();
			break;
		}
		// Flags 2 and 3 both open ModifyPassWordFragment, so showDetails(3) gives the same screen
		// as showDetails(2).
		case 2:
		case 3:
		{
        	mCurrentShowFragment=new ModifyPassWordFragment();
			break;
		}
		case 4:
		{
        	mCurrentShowFragment=new SetRegisterPassWordFragment();
			break;
		}
		case 5:
		{
        	mCurrentShowFragment=new SetUserInformationFragment();
        	break;
		}
		case 6:
		{
			mCurrentShowFragment=new AboutUsFragment();
			break;
		}
		case 7:
		{
			mCurrentShowFragment=new Verify_AgainFargment();
			break;
		}
		default:
			break;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.details, mCurrentShowFragment);
        // setArguments runs before the transaction commits, while the new fragment is not yet
        // attached.
        if(data!=null) {
        	mCurrentShowFragment.setArguments(data);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
	}
	
	public void setBundle(Bundle bundle) {
		data = bundle;
	}
	
	public void dismissActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	protected void onKeyBack() {
		// The back key and the back gesture take the same path: delegate to the fragment in the
		// container, or close the activity if there is none.
		BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);
		if (mCurrentShowFragment != null) {
			mCurrentShowFragment.back();
		} else {
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
		BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);
		if (mCurrentShowFragment != null) {
			mCurrentShowFragment.back();
		} else {
			finish();
		}
	}
}
