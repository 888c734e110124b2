package com.vellania.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatra.main.R;

import java.io.File;

/**
 * 下载新版本安装包并打开系统安装界面; 单按钮取消下载。
 * 安装包在外部缓存目录, Android 7.0 起经 FileProvider(授权 包名.fileprovider)交给安装程序
 */
public class DownloadingSoftwareDialog extends VellaniaDialog implements DownloadingSoftwareUtils.DownloadCallBack {

	private final DownloadingSoftwareUtils mDownloader = new DownloadingSoftwareUtils();
	private ProgressBar mProgressBar = null;
	private TextView mTipsView = null;
	private String mDownloadUrl = null;
	private File mApkFile = null;
	private boolean mDownloading = false;

	public DownloadingSoftwareDialog(Context aContext) {
		super(aContext);
		View tView = View.inflate(aContext, R.layout.downloading_software_dialog, null);
		mProgressBar = (ProgressBar) tView.findViewById(R.id.downloading_software_progress);
		mTipsView = (TextView) tView.findViewById(R.id.downloading_software_tips);
		setVellaniaDialogView(tView);
		setVellaniaDialogTitle(R.string.downloading_software_title);
		setVellaniaDialogType(TYPE_VELLANIA_DIALOG.SINGLE_BUTTON);
		setSingleButtonString(R.string.cancel);
		setOnVellaniaDialogSingleClick(new OnVellaniaDialogSingleClick() {
			@Override
			public void OnClick(Dialog aDialog) {
				mDownloader.stopDownload();
				aDialog.dismiss();
			}
		});
		File tDir = aContext.getExternalCacheDir();
		mApkFile = new File(tDir != null ? tDir : aContext.getCacheDir(), "update.apk");
	}

	public void setDownloadUrl(String aUrl) {
		mDownloadUrl = aUrl;
	}

	@Override
	public void show() {
		super.show();
		if (!mDownloading) {
			mDownloading = true;
			mProgressBar.setProgress(0);
			mTipsView.setText(null);
			mDownloader.startDownload(mDownloadUrl, mApkFile.getPath(), this);
		}
	}

	@Override
	public void ondownstart() {
	}

	@Override
	public void ondownloading(final int percent, final String tips) {
		mTipsView.post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setProgress(percent);
				mTipsView.setText(tips);
			}
		});
	}

	@Override
	public void ondownsucess() {
		mTipsView.post(new Runnable() {
			@Override
			public void run() {
				mDownloading = false;
				dismiss();
				install();
			}
		});
	}

	@Override
	public void ondownfaile() {
		mTipsView.post(new Runnable() {
			@Override
			public void run() {
				mDownloading = false;
				if (isShowing()) {
					T.showLong(R.string.downloading_software_fail);
					dismiss();
				}
			}
		});
	}

	private void install() {
		Context tContext = getContext();
		Uri tUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(tContext, tContext.getPackageName() + ".fileprovider", mApkFile)
				: Uri.fromFile(mApkFile);
		Intent tIntent = new Intent(Intent.ACTION_VIEW);
		tIntent.setDataAndType(tUri, "application/vnd.android.package-archive");
		tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		tContext.startActivity(tIntent);
	}
}
