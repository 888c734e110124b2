/*
 * Shows the about screen inside FunctionpageActivity: a version line, an entry that opens
 * FeedbackActivity and an entry that opens the app's store listing. Its back() does not pop a
 * stack; it tells the host to show flag 1, the SettingFragment entry. onResume records 7 through
 * PublicFunction.setFragmentFlag each time the screen comes back into view.
 */
package com.vellania.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

/**
 * 关于页面
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener  {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setTitle(R.string.about);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.aboutus, container, false);
		setTitle(R.string.about);
		TextView version = (TextView) mRootView.findViewById(R.id.versionss);
		// Every '%' in the version string resource is replaced by PublicFunction.getAppInfo(),
		// because String.replace substitutes all occurrences.
		version.setText(getString(R.string.version).replace("%", PublicFunction.getAppInfo()));
		mRootView.findViewById(R.id.opinion).setOnClickListener(this);
		mRootView.findViewById(R.id.goto_score).setOnClickListener(this);
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PublicFunction.setFragmentFlag(7);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			// The action-bar home button follows the same route as the back key.
			case android.R.id.home:
				back();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}
	
	@Override
	public void back() {
		((FunctionpageActivity) getBaseActivity()).showDetails(1);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.opinion) {
			Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.goto_score) {
			try {
				Uri uri = Uri.parse("market://details?id=" + getBaseActivity().getPackageName());
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
			} catch (Exception e) {
				T.showLong(R.string.goto_score_fail);
			}
		}
	}
}
