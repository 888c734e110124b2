/*
 * Base for fragments built on HeaderFragment instead of BaseFragment, so it runs its own
 * ProgressDialog and keyboard handling rather than delegating to a BaseActivity. onCreate sets
 * mInitYear, mInitMonth and mInitDay from the current time as initial date values, with the month
 * zero-based. Subclasses must supply back().
 */
package com.vellania.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.achep.header2actionbar.HeaderFragment;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.PublicFunction;

import java.io.File;

public abstract class BaseHeaderFragment extends HeaderFragment {
	protected static final int				REQUEST_PICK_IMAGE			= 0x1;				// 相册
	protected ProgressDialog pDialog;
	
	protected ProgressDialog progressDialog = null;
	/**
	 * These defaults are replaced in onCreate.
	 */
	protected int mInitYear = 1970;
	protected int mInitMonth = 0;
	protected int mInitDay = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long birthdaytimestamp = PublicFunction.getCurrentTime();
    	String year = PublicFunction.getYear(birthdaytimestamp);
    	String month = PublicFunction.getMonth(birthdaytimestamp);
    	String day = PublicFunction.getDay(birthdaytimestamp);
		this.mInitYear = PublicFunction.String2int(year);
		int tMonth = PublicFunction.String2int(month);
		// Turns a 1–12 month into 0–11, so a parsed 3 becomes 2; any parsed value of 0 or below is
		// clamped to 0.
		this.mInitMonth = (tMonth > 0 ? tMonth - 1 : 0);
		this.mInitDay = PublicFunction.String2int(day);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any showing dialog and drops the reference so that the next showProgressDialog
		// builds a fresh dialog.
		dismissProgressDialog();
		progressDialog = null;
	}
	
	public void showLoadingProgressDialog(String msg) {
		showProgressDialog(msg);
	}
	
	public void showLoadingProgressDialog(int msg) {
		showProgressDialog(getString(msg));
	}

	public void showProgressDialog(CharSequence message) {
		// Created once and reused; later calls only update the style and message and show it
		// again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public static String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Returns an empty string when external storage is not mounted.
		return sdDir != null ? sdDir.toString() : ""; 
	}
	
	@Override
	public abstract void back();
	
	public void closeKeyboard() {
		try {
			// Uses the application context from MyApplication. If there is no activity or no
			// focused view, the NullPointerException is caught and the call does nothing.
			InputMethodManager imm = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}
}
