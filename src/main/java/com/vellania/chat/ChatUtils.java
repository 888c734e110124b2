package com.vellania.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.UserBase;
import com.vellania.ui.photoview.main.ViewPagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

public class ChatUtils {

	/**
	 * Action strings for voice and image transfers, each with a request variant and an upload
	 * variant.
	 */
	public static final String IM_VoiceRequestAction = "audio::requestup";
	public static final String IM_VoiceUpAction = "audio::up";

	public static final String IM_ImageRequestAction = "imfile::requestup";
	public static final String IM_ImageUpAction = "imfile::up";

	public static String CHAT_SESSION_MESSAGECENTER = "CHAT_SESSION_MESSAGECENTER";

	public static String CHAT_SESSION_STORE_MODIFY = "CHAT_SESSION_STORE_MODIFY";

	/**
	 * Request codes for activity results; the two values differ so that a result handler can tell
	 * the picker and the camera apart.
	 */
	public static int REQUESTCODE_OPENLOCALIMAGEVIEW_ID = 11;

	public static int REQUESTCODE_OPENCAMERAVIEW_ID = 12;
	
	/**
	 * Resolved once when the class loads, and all three media folders below are built from it.
	 */
	private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static final String IMAGE_SAVE_FILE_DIR = externalStorageRoot + "/midatra/image/";
	public static final String VOICE_RECORD_FILE_DIR = externalStorageRoot + "/midatra/voice/";
	public static final String VOICE_RECORD_VIDEO_DIR = externalStorageRoot + "/midatra/video/";
	
	/**
	 * Looks up any stored single session for this user and passes it to ChatActivity under
	 * "sessioninfo", together with the user ("userinfo") and the prefilled text ("sendcontent").
	 */
	public static void showSingleSession(Context context, UserBase aUserInfo, String aSendContent){
		ChatSessionInfo sessionInfo = ChatSessionInfoStorage.getInstance().getSession(aUserInfo.getUser_id(), ChatSessionInfo.SESSIONTYPE.SINGLE);
		Intent intent =  new Intent(context, ChatActivity.class);
		intent.putExtra("sessioninfo", sessionInfo);
		intent.putExtra("userinfo", aUserInfo);
		intent.putExtra("sendcontent", aSendContent);
		context.startActivity(intent);
	}

	public static void OpenAlbum(Activity aActivity, int aRequestCode) {
		Intent albumIntent = new Intent();
		albumIntent.setType("image/*");
		albumIntent.setAction(Intent.ACTION_GET_CONTENT);
		aActivity.startActivityForResult(albumIntent, aRequestCode);
	}
	
	public static File getFile(String aImagePath){
		String path = getFilePath(aImagePath);
		if(path != null)
			return new File(path);
		else
			return null;
	}
	
	public static String getFilePath(String aImagePath){
		return aImagePath != null ? aImagePath.replace("sdcard://", "") : null;
	}
	
	/**
	 * The folder is created if it is missing and the name comes from
	 * PublicFunction.getCurrentTime, so two calls that get the same time value return the same
	 * path.
	 */
	public static String getPhotoPath() {
		File dir = new File(IMAGE_SAVE_FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filepath = IMAGE_SAVE_FILE_DIR + PublicFunction.getCurrentTime() + ".jpg.frd";
		return filepath;
	}
	
	public static String getVoicePath() {
		File dir = new File(VOICE_RECORD_FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filepath = VOICE_RECORD_FILE_DIR + PublicFunction.getCurrentTime() + ".amr.frd";
		return filepath;
	}
	
	public static String getVideoPath() {
		File dir = new File(VOICE_RECORD_VIDEO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filepath = VOICE_RECORD_VIDEO_DIR + PublicFunction.getCurrentTime() + ".mp4.frd";
		return filepath;
	}

	/**
	 * Creates the target file, or keeps it if it exists, since FileOutputStream truncates it
	 * anyway. It then copies in 1024-byte chunks until read returns -1. The output is closed in
	 * finally, while the caller still owns and closes ins. Any exception is only logged, so the
	 * caller gets no failure signal.
	 */
	public static void inputstreamtofile(InputStream ins, String aImagePath) {
		try {
			File file = new File(aImagePath);
			file.createNewFile();
			OutputStream os = new FileOutputStream(file);
			try {
				int bytesRead = 0;
				byte[] buffer = new byte[1024];
				while ((bytesRead = ins.read(buffer, 0, 1024)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
			} finally {
				os.close();
			}
		} catch (Exception e) {
			BFLOG.e(" - inputstreamtofile error", e.toString());
		}
	}

	/**
	 * aMultiimages is passed through as is; showSingleimages below builds the same extra as a JSON
	 * array with one element.
	 */
	public static void showMultiimages(Context aContext, String aMultiimages, int aSelectedIndex,
			String aFdid, int aReportType) {
		Intent intent = new Intent(aContext, ViewPagerActivity.class);
		intent.putExtra("multiimages", aMultiimages);
		intent.putExtra("selectedindex", aSelectedIndex);
		intent.putExtra("reporttype", aReportType);
		intent.putExtra("fdid", aFdid);
		aContext.startActivity(intent);
	}

	public static void showSingleimages(Context aContext, String aImageUrl, String aFdid,
			int aReportType) {
		// Wraps the single URL as JSON array text, such as ["url"], to match the multi-image
		// extra; no selected index is sent.
		JSONArray array = new JSONArray();
		array.put(aImageUrl);
		
		Intent intent = new Intent(aContext, ViewPagerActivity.class);
		intent.putExtra("multiimages", array.toString());
		intent.putExtra("reporttype", aReportType);
		intent.putExtra("fdid", aFdid);
		aContext.startActivity(intent);
	}
}
