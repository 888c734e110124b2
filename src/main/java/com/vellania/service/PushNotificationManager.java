package com.vellania.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class PushNotificationManager {
	private String TAG = "FunchatNotification";
	private Context mContext = null;
	private Notification mNotification = null;
	private String mTitle = null;
	private String mContent = null;
	private long mTime = 0;
	private String mTickerText = null;
	private int mNotificationId = 0;
	private NotificationManager mNotificationManager = null;
	private String mSummaryText = null;
	private String mBigViewTitle = null;
	private static PushNotificationManager mInstance = null;
	private ArrayList<String> mUnReadContentList = new ArrayList<String>();
	public final static int ID_NOTIFICATION = 19850914;

	public PushNotificationManager(Context aContext) {

		mContext = aContext;
	}

	public PushNotificationManager(Context aContext, String aTitle, String aContent, String aTickerText, long aTime, int aNotificationId,
			boolean aPlaySound, String aSoundName) {

		mContext = aContext;
		mTitle = aTitle;
		mContent = aContent;
		mTickerText = aTickerText;
		mTime = aTime;
		mNotificationId = aNotificationId;
		init(aPlaySound, aSoundName);
	}

	public static PushNotificationManager getInstance(Context aContext) {

		if (mInstance == null) {
			mInstance = new PushNotificationManager(aContext);
		}
		return mInstance;
	}

	private void init(boolean aPlaySound, String aSoundName) {

		initNotification(aPlaySound, aSoundName);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBigContentView();
		}
	}

	public void showNotification(String aContent, String aTickerText, long aTime, int aNotificationId, boolean aPlaySound, String aSoundName) {

		mTitle = mContext.getString(R.string.app_name);
		mContent = aContent;
		mTickerText = aTickerText;
		mTime = aTime;
		mNotificationId = aNotificationId;
		mUnReadContentList.add(0, aContent);
		init(aPlaySound, aSoundName);
		doNotify();
		BFLOG.e(TAG, "showNotification");
	}

	public int getmNotificationId() {

		return mNotificationId;
	}

	public void setmNotificationId(int mNotificationId) {

		this.mNotificationId = mNotificationId;
	}

	public String getmTitle() {

		return mTitle;
	}

	public void setmTitle(String mTitle) {

		this.mTitle = mTitle;
	}

	public String getmContent() {

		return mContent;
	}

	public void setmContent(String mContent) {

		this.mContent = mContent;
	}

	public String getmTickerText() {

		return mTickerText;
	}

	public void setmTickerText(String mTickerText) {

		this.mTickerText = mTickerText;
	}

	public long getmTime() {

		return mTime;
	}

	public void setmTime(long mTime) {

		this.mTime = mTime;
	}

	private void initNotification(boolean aPlaySound, String aSoundName) {

		try {
			Intent contentIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			 
				contentIntent.putExtra("clearnotifications", true);
			PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			mNotificationManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			if (aPlaySound) {
				int resiconSound = R.raw.tuwen;
				if (aSoundName != null && aSoundName.length() > 0) {
					resiconSound = mContext.getResources().getIdentifier(aSoundName.replace(".wav", ""), "raw", mContext.getPackageName());
				}
				PublicFunction.playPushSound(mContext, resiconSound);
			}
			mNotification.ledARGB = 0xffffff00; // set the color led
			mNotification.ledOffMS = 1000; // set the LED Off time to 1s
			mNotification.ledOnMS = 300; // set the LED On time to 300ms
			mNotification.icon = R.drawable.cate_book_icon;
			mNotification.tickerText = mTickerText;
			mNotification.when = mTime;
			
			mNotification.number = mUnReadContentList.size();
			if (mNotificationId == ID_NOTIFICATION) {
				mBigViewTitle = mContext.getString(R.string.notification_msg_count).replace("%", String.valueOf(mUnReadContentList.size()));
				mSummaryText = mContext.getString(R.string.app_name);
				mTitle = mContext.getString(R.string.app_name);
			}
			mNotification.setLatestEventInfo(mContext, mTitle, mUnReadContentList.get(0),contentPendingIntent);
			mNotification.contentIntent =contentPendingIntent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void clearContentList() {

		mUnReadContentList.clear();
	}

	private void setBigContentView() {

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(mBigViewTitle).setSummaryText(mSummaryText);
		for (int i = 0; i < mUnReadContentList.size(); i++) {
			inboxStyle.addLine(mUnReadContentList.get(i));
		}
		mNotification.bigContentView = new NotificationCompat.Builder(mContext).setLargeIcon(GetBitmapByResId(mContext, R.drawable.cate_book_icon))
				.setStyle(inboxStyle).build().bigContentView;
	}

	public static Bitmap GetBitmapByResId(Context aContext, int aDrawableId) {

		Drawable bmp = aContext.getResources().getDrawable(aDrawableId);
		return Drawable2Bitmap(bmp);
	}

	public static Bitmap Drawable2Bitmap(Drawable aDrawable) {

		if (aDrawable != null) {
			BitmapDrawable bd = (BitmapDrawable) aDrawable;
			return bd.getBitmap();
		}
		return null;
	}

	
	
	public void doNotify() {

		if(mNotificationManager==null)
		{
			mNotificationManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mNotification != null ) {
			mNotificationManager.cancel(mNotificationId);
			mNotificationManager.notify(mNotificationId, mNotification);

			
		}
	}

	public void clearNotificationById(int aNotificationId) {

		if(mNotificationManager==null)
		{
			mNotificationManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancel(aNotificationId);
	}

	public void clearAllNotification() {

		if(mNotificationManager==null)
		{
			mNotificationManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancelAll();
	}
}
