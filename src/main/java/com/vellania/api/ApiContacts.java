package com.vellania.api;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.vellania.api.listener.OnContactsUploadListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ServerConfig;
import com.vellania.model.UserInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.network.socket.UploadContactsSocket;
import com.vellania.network.socket.UploadContactsSocket.UploadContactsSocketListener;
import com.vellania.util.BFLOG;
import com.vellania.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录上传: 读取手机通讯录(姓名、号码), 写成 JSON 文件, 经 UploadContactsSocket 传到文件服务器.
 * 匹配结果由推送返回(10012/10013).
 */
public class ApiContacts {
	private static final String TAG = "ApiContacts";

	private static ApiContacts mInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnContactsUploadListener mOnContactsUploadListener = null;

	public static ApiContacts getInstance() {
		if (mInstance == null) {
			mInstance = new ApiContacts();
		}
		return mInstance;
	}

	public void doUploadContact(OnContactsUploadListener aOnContactsUploadListener, final boolean aFromRegister) {
		mOnContactsUploadListener = aOnContactsUploadListener;
		new Thread() {
			@Override
			public void run() {
				String tFailCode = null;
				try {
					JSONArray tContacts = readContacts();
					File tFile = new File(MyApplication.context.getCacheDir(), "contacts.json");
					FileOutputStream tOut = new FileOutputStream(tFile);
					tOut.write(tContacts.toString().getBytes("UTF-8"));
					tOut.close();
					tFailCode = upload(tFile, aFromRegister);
				} catch (Exception e) {
					BFLOG.e(TAG, "doUploadContact: " + e);
					tFailCode = "ERROR_SYSTEM";
				}
				final String tCode = tFailCode;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						OnContactsUploadListener tListener = mOnContactsUploadListener;
						if (tListener == null) {
							return;
						}
						if (tCode == null) {
							tListener.onSuccess();
						} else {
							tListener.onFailure(tCode);
						}
						tListener.onFinish();
					}
				});
			}
		}.start();
	}

	/** 通讯录中每个号码一项: {"name":姓名, "phone":号码} */
	private JSONArray readContacts() throws Exception {
		JSONArray tRet = new JSONArray();
		Cursor tCursor = MyApplication.context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (tCursor != null) {
			while (tCursor.moveToNext()) {
				JSONObject tContact = new JSONObject();
				tContact.put("name", tCursor.getString(0));
				tContact.put("phone", tCursor.getString(1));
				tRet.put(tContact);
			}
			tCursor.close();
		}
		return tRet;
	}

	/** 上传文件, 成功返回 null, 否则返回错误码 */
	private String upload(File aFile, boolean aFromRegister) {
		ServerConfig tServerConfig = ApiConfig.getFileServerConfig(MyApplication.context);
		UploadContactsSocket tSocket = new UploadContactsSocket();
		if (tServerConfig == null || !tSocket.Connect(tServerConfig.getIp(), tServerConfig.getPort())) {
			return ApiUtils.getResponseCode("0");
		}
		String tNetworkType = "0";
		int tNetType = HttpTools.getAPNType();
		if (tNetType == HttpTools.APNTYPE_MOBILE) {
			tNetworkType = "3";
		} else if (tNetType == HttpTools.APNTYPE_WIFI) {
			tNetworkType = "1";
		}
		String tHash = MD5Utils.getInstance().getFileHash(aFile.getPath()).toUpperCase(Locale.getDefault());
		UserInfo tUserInfo = AccountInfoStorage.getInstance().getUserInfo();
		tSocket.setUploadFileConfig(aFile.getPath(), tUserInfo != null ? tUserInfo.getUser_id() : null, "100579", "1", (int) aFile.length(), tHash,
				aFile.getName(), tNetworkType, aFromRegister ? 1 : 0, "contact::requestup", "contact::up");
		tSocket.SetOnUploadCallback(new UploadContactsSocketListener() {
			@Override
			public void OnStart() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnContactsUploadListener != null) {
							mOnContactsUploadListener.onStart();
						}
					}
				});
			}

			@Override
			public void OnUploadPercentage(final float fPercent) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnContactsUploadListener != null) {
							mOnContactsUploadListener.onProgress((int) fPercent, 100);
						}
					}
				});
			}

			@Override
			public void OnFinish() {
			}

			@Override
			public void OnFail() {
			}
		});
		boolean tOk = tSocket.doUploadFile();
		tSocket.stop();
		if (tOk) {
			return null;
		}
		return tSocket.getErrorCode() != null ? tSocket.getErrorCode().name() : "ERROR_FAIL";
	}

	/** 界面销毁时放开回调, 不再持有界面 */
	public void recycleMem() {
		mOnContactsUploadListener = null;
	}
}
