/*
 * Static helpers shared across the app: input validation, JSON and string conversion, date and
 * relative-time formatting, bitmap scaling, compositing and badge drawing, small SharedPreferences
 * accessors, and shortcuts that start activities, calls, SMS, sounds and notifications. Most
 * methods stand alone. Several read the application-wide context from MyApplication.context, so
 * that context must exist before they are called. The screen size is kept in two static fields
 * that stay 0 until setScreenWidth and setScreenHeight are called. The bitmap helpers chain
 * together: getIconTopRightCount and getIconTopRightDot draw a badge from getMenuCountBitmap or
 * getDotBitmap and scale the icon with resizeImage, and addWatermark falls back to resetImgage.
 */
package com.vellania.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.midatra.splash.SplashActivity;
import com.midatra.store.StoreBaseMap;
import com.midatra.video.FFmpegRecorderActivity;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiUtils;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.camera.CameraActivity;
import com.vellania.database.FoodSQLiteDB;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.dbmanager.DBManagerInfo;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.emoji.ParseMsgUtil;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreDetail;
import com.vellania.model.UserInfo;
import com.vellania.service.PushNotificationManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicFunction {

	/**
	 * Log tag used by addWatermark when it is handed a null source bitmap.
	 */
	private static final String TAG = "PublicFunction";

	/**
	 * Name of the main private preferences file, which holds user id, last message id, store phone
	 * and code, icon width, version code and the fragment and first-run flags; the store share id
	 * is kept in the separate file named on the next line.
	 */
	private static final String preferencesName = "PublicData";
	private static final String preferences_Share = "SHAREDATA";

	/**
	 * Screen size cache that nothing here measures; both getters return 0 until the setters have
	 * been called, typically once the display size is known.
	 */
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;

	/**
	 * 密码是否为6到32位的字母、数字或下划线
	 */
	public static boolean isPasswordValidity(String aPassword)	{
		Pattern pattern = null;
		Matcher matcher = null;
		// Letters, digits or underscore, 6 to 32 characters; matches() must consume the whole
		// input, so "abc_12" passes while "abc12" (5 chars) and "abc-123" fail.
		String pass = "[a-zA-Z0-9_]{6,32}$";
		pattern = Pattern.compile(pass);
		matcher = pattern.matcher(aPassword);

		boolean matches = matcher.matches();

		return matches;
	}

	/**
	 * Returns true for NUL, tab, LF, CR and for chars in 0x20..0xD7FF or 0xE000..0xFFFD, so it
	 * returns false for the other control chars, for surrogate halves 0xD800..0xDFFF and for
	 * 0xFFFE and 0xFFFF.
	 */
	public static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
				&& (codePoint <= 0x10FFFF));
	}

	/**
	 * Reads an asset file as text using the platform default charset; returns null when the asset
	 * cannot be opened or read.
	 */
	public static String getFromAssets(Context aContext, String fileName){

		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(aContext.getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line="";
			String Result="";
			// Lines are joined without separators, so an asset with lines "a" and "b" yields "ab".
			while((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the reader is closed even after the early
			// return.
			closeQuietly(bufReader);
		}
		return null;
	}

	/**
	 * Null-tolerant close that logs and swallows any IOException, so it can sit in finally blocks
	 * without masking an earlier exception.
	 */
	public static void closeQuietly(Closeable aCloseable) {
		if (aCloseable != null) {
			try {
				aCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a version label of the form versionName (code.42.channel.58); in test mode "test"
	 * replaces the code, and any failure returns null.
	 */
	public static String getAppInfo() {
		String ret = null;
		try {
			String pkName = MyApplication.context.getPackageName();
			String versionName = MyApplication.context.getPackageManager().getPackageInfo(pkName,0).versionName;
			int versionCode = MyApplication.context.getPackageManager().getPackageInfo(pkName,0).versionCode;
			ret = versionName + " ("
							+ (ApiConfig.TESTMODE == 1 ? "test" : versionCode) + "."
							+ 42 + "."
							+ ApiConfig.CHANNEL_ID + "."
							+ "58"
							+ ")";
		} catch (Exception e) {

		}
		return ret;
	}
	
	/**
	 * Walks the view tree depth-first and clears every background, and the image of each
	 * ImageView, so the views stop holding their drawables.
	 */
	public static void recycleImage(View aView) {
		aView.setBackgroundResource(0);
		if (aView instanceof ViewGroup){
			ViewGroup tView = (ViewGroup) aView;
			for (int i=0; i<tView.getChildCount(); ++i) {
				recycleImage(tView.getChildAt(i));
			}
		} else if (aView instanceof ImageView) {
			 ((ImageView) aView).setImageResource(0);
		}
	}
	
	/**
	 * Converts dp to pixels with the current display density, e.g. 10 dp at density 2.0 gives
	 * 20.0f; the result is a float and is not rounded.
	 */
	public static float dip2px(Context aContext, int dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		dpValue, aContext.getResources().getDisplayMetrics());
    }

	/**
	 * Returns true only for a non-empty name that the package manager knows; a null or empty name
	 * returns false without any lookup.
	 */
	public static boolean checkAppExist(String packageName) {
		boolean ret = false;

		if(packageName != null && packageName.length() > 0) {
			try {
				// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
				// data, so those count as existing too.
				MyApplication.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				ret = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return ret;
	}

	/**
	 * Opens the in-app web view on the URL ApiConfig builds for the store id, then records a
	 * GOTO_TUAN statistics event keyed by the context's toString().
	 */
	public static void gotoTuan(Context aContext, int aStoreID) {

        Intent i = new Intent(aContext, WebViewActivity.class);
        i.putExtra("url", ApiConfig.getTuanUrl(aStoreID));
        aContext.startActivity(i);
        StatiticsUtils.tongji(aContext.toString(), StatiticsUtils.GOTO_TUAN);

	}

	/**
	 * Same flow as the store-id variant, but the caller supplies the page title and URL directly.
	 */
	public static void gotoTuan(Context aContext, String aTuanTitle, String aTuanUrl) {
		
        Intent i = new Intent(aContext, WebViewActivity.class);
        i.putExtra("title", aTuanTitle);
		i.putExtra("url", aTuanUrl);
        aContext.startActivity(i);
        StatiticsUtils.tongji(aContext.toString(), StatiticsUtils.GOTO_TUAN);
	}

	/**
	 * Opens the web view on a fixed protocol page with no title extra.
	 */
	public static void gotoProtocol(Context aContext) {
		
        Intent i = new Intent(aContext, WebViewActivity.class);
        i.putExtra("url", "http://api.menuhub.example/protocol.php");
        aContext.startActivity(i);
	}
	/**
	 * 获取通知栏高度
	 * @param context
	 * @return int
	 */
	public static int getStatusBarHeight(Context context){
		// Default of 50 px is returned whenever the reflective lookup below fails.
		int statusBarHeight = 50;
		  try {
		    // Reads the resource id of status_bar_height from the framework's internal dimen class
		    // by reflection, then resolves it to pixels with the caller's resources.
		    Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    int x = Integer.parseInt(field.get(obj).toString());
		    statusBarHeight = context.getResources().getDimensionPixelSize(x);
		  } catch (Exception e1) {
		    e1.printStackTrace();
		  }
		  return statusBarHeight;
	}
	
	/**
	 * Returns the memory the system reports as available, in kilobytes; the argument is ignored
	 * and the application context is used.
	 */
	public static long getmem_UNUSED(Context mContext) {
		long MEM_UNUSED;
		ActivityManager am = (ActivityManager)MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Shifting right by 10 divides by 1024, so 2,097,152 bytes becomes 2048.
		MEM_UNUSED = mi.availMem >> 10;
		return MEM_UNUSED;
	}

    /**
     * Builds "longitude,latitude,0" with longitude first, e.g. 116.4 and 39.9 give "116.4,39.9,0".
     */
    public static String formatGps(double longitude, double latitude) {
    	return longitude+","+latitude+",0";
    }
    
    public static String formatGps(AMapLocation aAMapLocation) {
    	// A null location produces "0,0,0" rather than failing.
    	return (aAMapLocation != null) ? (aAMapLocation.getLongitude() + "," + aAMapLocation.getLatitude()+",0") : "0,0,0";
    }
	
	/**
	 * Returns an int from 0 to 999 inclusive.
	 */
	public static int getRandom() {
		return (int)(Math.random() * 1000);
	}
	
	/**
	 * Returns an int in [0, aRange); a range of 0 always gives 0.
	 */
	public static int getRandom(int aRange) {
		return (int) (Math.random() * aRange);
	}

	/**
	 * Falls back to a fixed string only when the telephony call throws; if getDeviceId returns
	 * null, null is returned.
	 */
	public static String getPhoneDeviceId(Context aContext) {
		String s ="1234567890123456789";
		try {
			TelephonyManager TM = (TelephonyManager)MyApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
			s = TM.getDeviceId();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Dials immediately with ACTION_CALL rather than opening the dialer; the context must be able
	 * to start activities.
	 */
	public static void callphone(Context aContext, String code, String aPhonenumber) {
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// A code "+86" gives "tel:+86" plus the number, "86" gets a "+" prepended to the same
		// result, and a null code dials the bare number; an empty code still takes the first
		// branch and yields "tel:+" plus the number.
		if(code!=null)
		{
			if (code.startsWith("+")){
				intent.setData(Uri.parse("tel:"+code+aPhonenumber));
			}
			else{
				intent.setData(Uri.parse("tel:+"+code+aPhonenumber));
			}
		}else{
			intent.setData(Uri.parse("tel:"+aPhonenumber));
		}
		
		
		aContext.startActivity(intent);
	}

	/**
	 * Opens the SMS composer for the given recipient with the body prefilled; unlike callphone, an
	 * empty code is treated like a null one.
	 */
	public static void sendsms(Context aContext, String code, String aPhonenumber, String aSendContent) {
        Uri uri;
        if (code != null && code.length() > 0) {
			if (code.startsWith("+")){
				uri = Uri.parse("smsto:"+code+aPhonenumber);
			}
			else{
				uri = Uri.parse("smsto:+"+code+aPhonenumber);
			}
        } else if (aPhonenumber != null && aPhonenumber.length() > 0) {
        	uri = Uri.parse("smsto:" + aPhonenumber);
        } else {
        	// With no code and no number the composer opens with no recipient filled in.
        	uri = Uri.parse("smsto:");
        }
        Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri);
        // "sms_body" is the extra that SMS apps read to prefill the message text.
        intent2.putExtra("sms_body", aSendContent);
        aContext.startActivity(intent2);
	}
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context aContext) {

		// Stays 0 when the package lookup fails.
		int versioncode = 0;

		try {
			PackageInfo pinfo = aContext.getPackageManager().getPackageInfo(
					aContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versioncode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}

	/**
	 * Formats a distance in metres: under 950 m it prints metres, otherwise kilometres to one
	 * decimal, and 0 or negative gives an empty string.
	 */
	public static String formatDistance(int aDistance) {
		String ret;
		// Rounds to the nearest 100 m then divides by 10: 1234 -> 12.34 -> 12 -> "1.2km"; 950 ->
		// 9.5 -> 10 -> "1.0km"; 940 -> 9.4 -> 9 -> 0.9, so "940m".
		double dis = Math.round(aDistance / 100.0) / 10.0;
		if (dis < 1) {
			ret = aDistance + "m";
		} else {
			ret = dis + "km";
		}
		// Checked last so it overrides either format; a negative distance would otherwise print as
		// metres.
		if (aDistance <= 0) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns null when either argument is null; otherwise wraps the bitmap and pins its target
	 * density to the current display so it draws at that density.
	 */
	public static Drawable Bitmap2Drawable(Context aContext, Bitmap aBitmap) {
		BitmapDrawable drawable = null;
		if (aBitmap != null && aContext != null) {
			drawable = new BitmapDrawable(aContext.getResources(), aBitmap);
		}
		if (drawable != null) {
			drawable.setTargetDensity(aContext.getResources().getDisplayMetrics());
		}
		return drawable;
	}

	/**
	 * Overwrites any existing file at the path with a JPEG at quality 100; errors are only logged,
	 * so callers cannot tell whether the write succeeded.
	 */
	public static void saveBitmap(Bitmap aBit, String aPath) {
		File f = new File(aPath);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// The bitmap stays owned by the caller and is not recycled here.
			aBit.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Convenience overload that recycles the source after scaling, so callers must not use the
	 * passed bitmap afterwards.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		return resizeImage(bitmap, w, h, true);
	}

	/**
	 * Scales to exactly w by h, ignoring aspect ratio; a 200x100 bitmap asked for 50x50 is
	 * squeezed by 0.25 horizontally and 0.5 vertically.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h, boolean aRecycle) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		if (aRecycle) {
			// Recycling frees the source pixels right away; when aRecycle is true, the caller
			// loses the input bitmap.
			bitmap.recycle();
		}
		return resizedBitmap;
	}
	
	/**
	 * 获取版本号名字
	 * @return 当前应用的版本号名字
	 */
	public static String getVersionName(Context aContext) {

		// Returned unchanged when the package lookup fails.
		String versionname = "0.0.1";
		try {
			PackageInfo pinfo = aContext.getPackageManager().getPackageInfo(
					aContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionname = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionname;
	}


	/**
	 * 获取系统当前时间
	 * @return 当前系统时间
	 */
	public static long getCurrentTime() {
		// Wall-clock time in milliseconds; Calendar.getInstance() gives the same instant as
		// System.currentTimeMillis().
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}
	
	/**
	 * 获取系当前时间(单位秒)
	 * @return 当前系统时间(单位秒)
	 */
	public static int getNow() {
		// Epoch seconds cast to int, the unit Calculate(Context, int) and getSessionKey work in.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * These three take a millisecond timestamp and return the zero-padded year, month or day in
	 * the default time zone; getKickDate and Calculate compare these strings to detect the same
	 * day or year.
	 */
	public static String getYear(long aTimeStamp) {
		//创建一个格式化日期对象
		SimpleDateFormat fm1 = new SimpleDateFormat("yyyy", Locale.getDefault());
		return fm1.format(aTimeStamp);
	}
	
	public static String getMonth(long aTimeStamp) {
		//创建一个格式化日期对象
		SimpleDateFormat fm1 = new SimpleDateFormat("MM", Locale.getDefault());
		return fm1.format(aTimeStamp);
	}
	
	public static String getDay(long aTimeStamp) {
		//创建一个格式化日期对象
		SimpleDateFormat fm1 = new SimpleDateFormat("dd", Locale.getDefault());
		return fm1.format(aTimeStamp);
	}
	
	/**
	 * Builds a per-call key from the device id, the current epoch seconds and a random 0..999,
	 * then passes that concatenation through MD5Utils.getStringHash.
	 */
	public static String getSessionKey(Context aContext) {
		String imei = PublicFunction.getPhoneDeviceId(aContext) ;
		int timestamp = (int) (PublicFunction.getCurrentTime() /1000);
		int randomint = new SecureRandom().nextInt(1000);
		// A null device id becomes the text "null" in this concatenation.
		String ret = imei + String.valueOf(timestamp) + String.valueOf(randomint);
		ret = MD5Utils.getInstance().getStringHash(ret);
		return ret;
	}

	/**
	 * SDK_INT is a plain static field, so the catch only guards the 0 default.
	 */
	public static int getOsBuildVersion(){
		int i=0;
		 try
		    {
		      i=Build.VERSION.SDK_INT;
		    }
		    catch (Exception localException)
		    {
		    }
		 	return i;
	}
	
	public static String getDeviceModel(){
	  return Build.MODEL;
	}
	
	public static String getDeviceBrand(){
		return Build.BRAND;
	}
	
	/**
	 * Returns e.g. "Android 9" for release "9".
	 */
	public static String getOsBuildVersionRelease() {
	    String str = null;
	    try
	    {
	      str = "Android " + Build.VERSION.RELEASE;
	    }
	    catch (Exception localException)
	    {
	    }
	    return str;
	  }
	

	/**
	 * Decodes UTF-8; returns null for null input or if decoding throws.
	 */
	public static final String bytes2String(byte[] b) {
		String ret = null;
		if (b == null) {

		} else {
			try {
				ret = new String(b, "UTF-8");
			} catch (Exception e) {
				BFLOG.e(" - bytes2String error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Deprecated overloads ignore the context and return the cached static value.
	 */
	@Deprecated
	public static int getScreenWidth(Context aContext) {
		return getScreenWidth();
	}
	
	/**
	 * Returns 0 until setScreenWidth has been called.
	 */
	public static int getScreenWidth() {
		return mScreenWidth;
	}
	
	public static void setScreenWidth(int aScreenWidth) {
		mScreenWidth = aScreenWidth;
	}

	@Deprecated
	public static int getScreenHeight(Context aContext) {
		return getScreenHeight();
	}
	
	public static void setScreenHeight(int aScreenHeight) {
		mScreenHeight = aScreenHeight;
	}
	
	public static int getScreenHeight() {
		return mScreenHeight;
	}
	
	/**
	 * Decodes an image file scaled down to roughly fit width by height, then rotates it upright
	 * according to its EXIF orientation tag.
	 */
	public static Bitmap getimage(String srcPath, float width, float heigth) {  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
        //只读取图片尺寸，不加载像素
        newOpts.inJustDecodeBounds = true;  
        // With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
        // pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空  
      
        newOpts.inJustDecodeBounds = false;  
        // Both stay -1 when the file cannot be decoded.
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  
        float ww = width;
        float hh = heigth;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
        int be = 1;//be=1表示不缩放  
        // Only the longer side picks the sample factor: a 3000x2000 photo with width 500 gives be
        // = 6, and an image already within bounds keeps be = 1.
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放  
            be = (int) (newOpts.outWidth / ww);  
        } else if (w <h && h > hh) {//如果高度高的话根据高度固定大小缩放  
            be = (int) (newOpts.outHeight / hh);  
        }  
        // Guards against a zero or negative factor, e.g. from the -1 sizes of an undecodable file.
        if (be <= 0)  
            be = 1;  
        newOpts.inSampleSize = be;//设置缩放比例  
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了  
        bitmap = BitmapFactory.decodeFile(srcPath,newOpts);  

        ExifInterface exif;  
        try {  
            // The EXIF data is read from the same path; an IOException skips rotation and returns
            // the decoded bitmap as is.
            exif = new ExifInterface(srcPath);  
            if (exif != null) {  
                // 读取图片中相机方向信息  
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  
                        ExifInterface.ORIENTATION_UNDEFINED);  
              
                int digree = 0;  
                // Flips and transposes are not mapped, so those orientations and
                // ORIENTATION_NORMAL leave digree at 0 and the bitmap unrotated.
                switch (ori) {  
                    case ExifInterface.ORIENTATION_ROTATE_90:  
                        digree = 90;  
                        break;  
                    case ExifInterface.ORIENTATION_ROTATE_180:  
                        digree = 180;  
                        break;  
                    case ExifInterface.ORIENTATION_ROTATE_270:  
                        digree = 270;  
                        break;  
                    case ExifInterface.ORIENTATION_UNDEFINED:  
                        digree = 0;  
                        break;  
                }  
                if(digree != 0) {  
                    // 旋转图片  
                    Matrix m = new Matrix();  
                    m.postRotate(digree);  
                    // Creates a rotated copy; the unrotated decode is not recycled here.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
                            bitmap.getHeight(), m, true);  
                }  
            }  
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Returns the external storage root when it is mounted, otherwise an empty string.
	 */
	public static String getSDPath()
	{ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);	//判断sd卡是否存在 
		if(sdCardExist) 
		{ 
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
		}
		return sdDir != null ? sdDir.toString() : ""; 
	}
	
	/**
	 * The directory is created on first use, so callers can write into the returned path; it ends
	 * with a slash for appending file names.
	 */
	public static String getPersonIconPath()
	{
		final String path = PublicFunction.getSDPath() + "/Food/heads/";
		final File dir = new File(path);
		if(!dir.exists())dir.mkdirs();
		return path;
	}
	
	public static String getFilePath()
	{
		final String path = PublicFunction.getSDPath() + "/Food/files/";
		final File dir = new File(path);
		if(!dir.exists())dir.mkdirs();
		return path;
	}


	/**
	 * 将时间格式化为日期字符串
	 * @return 	yyyyMMddhhmmss
	 */
	public static String getStrDate(long lTime) {

        Date nowTime = new Date(lTime);
		// "hh" is the 12-hour field and there are no separators; getimagePath uses this string in
		// file names.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);
		
		return sdFormatter.format(nowTime);
	}

	/**
	 * 将时间格式化为日期字符串,短时间格式。
	 * @return 	MM-dd HH:mm
	 */
	public static String getShortStrDate(long lTime) {

        Date nowTime = new Date(lTime);
		// Hours use 24-hour "HH" here.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		return sdFormatter.format(nowTime);
	}

	/**
	 * 获取踢人开始时间,短时间格式。
	 */
	public static String getKickDate(Context aContext, long lTime) {

		// Shows just "HH:mm" when the timestamp falls on today's date, otherwise month and day
		// with the localized month and day words followed by the time.
		String strDate;
        Date nowTime = new Date(lTime);

		final long currenttime = getCurrentTime();
		final String year = getYear(lTime);
		final String month = getMonth(lTime);
		final String day = getDay(lTime);

		final String currentyear = getYear(currenttime);
		final String currentmonth = getMonth(currenttime);
		final String currentday = getDay(currenttime);

		// The day check compares the year, month and day strings separately; all three must match.
		if(year.equals(currentyear) && month.equals(currentmonth) && day.equals(currentday))
		{
			SimpleDateFormat sdFormatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
			strDate = sdFormatter.format(nowTime);
		}
		else
		{
			// The localized unit words are concatenated into the SimpleDateFormat pattern itself.
			SimpleDateFormat sdFormatter = new SimpleDateFormat("MM"+aContext.getString(R.string.month)+"dd"+aContext.getString(R.string.day)+" HH:mm", Locale.CHINA);
			strDate = sdFormatter.format(nowTime);
		}

		return strDate;
	}

	/**
	 * Missing keys read as "" for strings and 0 for ints in these preference getters.
	 */
	public static String getUserId(){
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString("userid", "");
	}

	public static int getNow_Version_Code(){
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("v_code", 0);
	}

	public static void setNow_Version_Code(int vCode){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// commit() writes synchronously and blocks until the preferences file is stored.
		sp.edit().putInt("v_code", vCode).commit();
	}
	
	public static void setUserId(String id){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		sp.edit().putString("userid", id).commit();
	}

    public static String getLastmsgid(){
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString("msgid", "");
	}

	public static void setLastmsgid(String id){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		sp.edit().putString("msgid", id).commit();
	}

	/**
	 * The flag is stored under a per-user key made by appending "ifverify" to the id, e.g. id "17"
	 * uses "17ifverify"; unset users read 0.
	 */
	public static int getIfverify(String id){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		String userid = id+"ifverify";
		return sp.getInt(userid, 0);
	}
	
	public static void setIfverify(String id, int ifverify) {
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		 String userid = id+"ifverify";
	     sp.edit().putInt(userid, ifverify).commit();
	}


	public static String getStorePhone(){
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString("store_phone", "");
	}

	public static void setStorePhone(String phone){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		sp.edit().putString("store_phone", phone).commit();
	}
	
	public static String getStoreCode(){
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString("store_code", "");
	}

	public static void setStoreCode(String code){
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		sp.edit().putString("store_code", code).commit();
	}

	/**
	 * Icon width is kept in preferences, separate from the static screen size fields.
	 */
	public static int getwidth() {
		return MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt("iconwidth", 0);
	}

	public static void setwidth(int w) {
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		sp.edit().putInt("iconwidth", w).commit();
	}
	
	/**
	 * Store share id lives in the separate SHAREDATA file, not in PublicData.
	 */
	public static void setStoreShareID(int id)
	{
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferences_Share, Context.MODE_PRIVATE );
		sp.edit().putInt("storeshareid",id).commit();
	}
	
	public static int getStoreShareID()
	{
		return MyApplication.context.getSharedPreferences(preferences_Share, Context.MODE_PRIVATE).getInt("storeshareid", 0);
	}

	/**
	 * Reads the live display size in pixels from the application resources, unlike getScreenWidth
	 * which returns the cached static value; the first DisplayMetrics instance is replaced at
	 * once.
	 */
	public static Point getDisplayMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		dm = MyApplication.context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		return new Point(screenWidth, screenHeight);
	}
	
	/**
	 * Fragment flag and first-run flag are plain ints in PublicData, both defaulting to 0 when
	 * unset.
	 */
	public static void setFragmentFlag(final int flag) {
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = sp.edit();
		 edit.putInt("FragmentFlag", flag);
		 edit.commit();
	 }
	
	 public static int getFragmentFlag() {
		 SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		 return sp.getInt("FragmentFlag", 0);
	 }
	 
	 public static void setFirst(final int flag) {
		SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = sp.edit();
		 edit.putInt("First", flag);
		 edit.commit();
	 }
	 
	 public static int getFirst() {
		 SharedPreferences sp = MyApplication.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		 return sp.getInt("First", 0);
	 }
	
	/**
	 * 按尺寸缩放图片到临时文件夹 临时文件路径是image+当前时间
	 * @param srcPath 图片源文件地址
	 * @param width 缩放图片的宽
	 * @param heigth 缩放图片宽的高
	 * @return String 返回缩放后图片的路径
	 */
	public static String getimagePath(String srcPath, float width, float heigth){
	    // Scales and rotates the source via getimage, then writes it as JPEG quality 80 into the
	    // files directory; returns the new path, or null on failure.
	    Bitmap bitmap = getimage(srcPath,  width,  heigth);
	    
	    // The name is "image" + getStrDate(now) + ".jpg", so it has one-second resolution.
	    String fileName=PublicFunction.getFilePath() + "image"+PublicFunction.getStrDate(System.currentTimeMillis())+".jpg";
	    File file2=new File(fileName);
	    FileOutputStream out = null;
	    try {
	      out = new FileOutputStream(file2);
	      // compress returning false also yields null, so callers only get a path when the JPEG
	      // was written.
	      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
	        out.flush();
	      } else {
	        fileName = null;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	      fileName = null;
	    }finally{
	      // Closes the stream on every path; a close failure is logged but does not change the
	      // returned name.
	      if (out!=null) {
	        try {
	          out.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	    return fileName;
  }
	
	/**
	 * 时间戳格式化为日期 
	 * @param milliseconds 时间戳(毫秒)
	 * @return MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateToMMdd(long milliseconds) {
		// Formats with the default time zone and locale; the GregorianCalendar round trip leaves
		// the instant unchanged.
		Date dat = new Date(milliseconds);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return (format.format(gc.getTime()));
	}
	
	/**
	 * 时间戳格式化为日期 
	 * @param milliseconds 时间戳(毫秒)
	 * @return yyyy-MM-dd HH:mm
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDatetoYYMMddHHmm(long milliseconds) {
		Date dat = new Date(milliseconds);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return (format.format(gc.getTime()));
	}

	/**
	 * 时间戳格式化为日期 
	 * @param milliseconds 时间戳(毫秒)
	 * @return yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDatetoYYMMdd(long milliseconds) {
		Date dat = new Date(milliseconds);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return (format.format(gc.getTime()));
	}
	
	/**
	 * 时间戳转换为毫秒
	 * @param birthady 时间戳(秒)
	 * @return 毫秒
	 */
	public static Long getBirthdayLong(int birthady) {

		// Multiplying by 1000L widens to long before the product, so 3,000,000 seconds give
		// 3,000,000,000 ms instead of overflowing int.
		return birthady *1000L;
	}
	/**
	 * 时间戳转换为毫秒
	 * @param birthady 时间戳(秒)
	 * @return 毫秒
	 */
	public static Long getBirthdayLong(long birthady) {

		// Long overload; the result is boxed into a Long.
		return 1000L * birthady;
	}

	/**
	 * Returns the value as text only when it is a String or Integer, so "5" and 5 both give "5",
	 * while Long, Double, Boolean and nested values give null.
	 */
	public static final String getJSONString(JSONObject aObject, String name) {
		String ret = null;
		if (aObject != null) {
			try {
				Object o = (aObject.isNull(name)) ? null : aObject.get(name);
				// isNull is true for both a missing key and JSON null, so both map to null without
				// throwing.
				if (o != null && (o instanceof String || o instanceof Integer)) {
					ret = String.valueOf(o);
				}
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getJsonString error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Returns null unless the value is a nested JSONObject; a string that looks like JSON is not
	 * parsed.
	 */
	public static final JSONObject getJSONObject(JSONObject aObject, String name) {
		JSONObject ret = null;
		if (aObject != null) {
			try {
				Object o = (aObject.isNull(name)) ? null : aObject.get(name);
				if (o != null && o instanceof JSONObject) {
					ret = (JSONObject)o;
				}
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getJSONObject error", e.toString());
			}
		}
		return ret;
	}

	/**
	 * Returns whatever value is stored under the key, or null for missing, JSON-null or when the
	 * object is null.
	 */
	public static final Object getObject(JSONObject aObject, String name) {
		Object ret = null;
		if (aObject != null) {
			try {
				ret = (aObject.isNull(name)) ? null : aObject.get(name);
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getObject error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Returns null unless the value is a JSONArray.
	 */
	public static final JSONArray getJSONArray(JSONObject aObject, String name) {
		JSONArray ret = null;
		if (aObject != null) {
			try {
				Object o = (aObject.isNull(name)) ? null : aObject.get(name);
				if (o != null && o instanceof JSONArray) {
					ret = (JSONArray)o;
				}
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getJSONArray error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Defaults to -1 for missing, null, non-Integer values such as "5" or 5.0, or a null object,
	 * so callers cannot tell a stored -1 from absence.
	 */
	public static final int getJSONInt(JSONObject aObject, String name) {
		int ret = -1;
		if (aObject != null) {
			try {
				Object o = (aObject.isNull(name)) ? null : aObject.get(name);
				if (o != null && o instanceof Integer) {
					ret = (Integer)o;
				}
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getJSONInt error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Accepts Integer and Long and widens both; anything else, including numeric strings, gives 0.
	 */
	public static long getJSONLong(JSONObject aObject, String name) {
		long ret = 0;
		if (aObject != null) {
			try {
				Object o = (aObject.isNull(name)) ? null : aObject.get(name);
				if (o != null && (o instanceof Long || o instanceof Integer)) {
					ret = ((Number)o).longValue();
				}
			} catch (JSONException e) {
				BFLOG.e("PublicFunction - getJSONLong error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Returns -1 for null, empty or unparsable text such as "12a"; only the last case is logged.
	 */
	public static final int String2int(String s) {
		int ret = -1;
		if (s != null) {
			try {
				if (s.length() > 0) {
					ret = Integer.valueOf(s);
				}
			} catch (Exception e) {
				BFLOG.e("PublicFunction - String2int error", e.toString());
			}
		}
		return ret;
	}
	
	/**
	 * Same rules as String2int but parses a long.
	 */
	public static final long String2long(String s) {
		long ret = -1;
		if (s != null) {
			try {
				if (s.length() > 0) {
					ret = Long.valueOf(s);
				}
			} catch (Exception e) {
				BFLOG.e("PublicFunction - String2int error", e.toString());
			}
		}
		return ret;
	}

	 /**
	  * Resolves a media content URI to the file path in its DATA column, reading the first row of
	  * the query result.
	  */
	 public static String getPath(Uri uri,Activity context) {
	        String[] projection = { Images.Media.DATA };
	        // managedQuery ties the cursor's lifetime to the activity, which closes it.
	        Cursor cursor = context.managedQuery(uri, projection, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	 }
 
	/**
	 * Converts milliseconds to epoch seconds and delegates to the int overload.
	 */
	public static String Calculate(Context aContext, long time) {
		final int t = (int)(time / 1000);
		return Calculate(aContext, t);
	}

	/**
	 * Turns an epoch-seconds timestamp into relative text: "just now", minutes, hours, days up to
	 * 6, then MM-dd this year or yyyy-MM-dd for other years.
	 */
	public static String Calculate(Context aContext, int time) {

		String times;
		long currenttime;

		// Prefers the server time kept by ApiUtils so labels agree with server timestamps; 0 means
		// none is known yet and the device clock is used.
		if(ApiUtils.mCurrentServerTime == 0) {
			currenttime = getCurrentTime();
		} else {
			currenttime = ApiUtils.mCurrentServerTime;
		}
		// Age in seconds; a timestamp in the future gives a negative age and the "right now" text.
		int time1 = (int)(currenttime / 1000) - time;
		if (time1<0) {
			times=aContext.getString(R.string.right_now);
		} else if(time1/60/60/24>=1){
			int days=time1/60/60/24;
			if(days < 7)
			{
				times = String.valueOf(days)+aContext.getString(R.string.days_before);
			}
			else
			{
				// Back to milliseconds with a long multiply, because getYear and the date
				// formatters take milliseconds.
				final long timelong = time * 1000L;
				String year = PublicFunction.getYear(timelong);

				final String currentyear = getYear(getCurrentTime());

				// The year is compared against the device clock here, not the server time used for
				// the age.
				if(currentyear != null && currentyear.equals(year))
				{
					times = getDateToMMdd(timelong);
				}
				else
				{
					times = getDatetoYYMMdd(timelong);
				}
			}
		} else if(time1/60/60>=1){
			// 7,200 to 86,399 seconds gives 2 to 23 hours; 3,600 to 7,199 gives 1 hour.
			int hours=time1/60/60;
			times = String.valueOf(hours)+aContext.getString(R.string.hours_before);
		} else {
			// Under 60 seconds the minute count is 0 and "right now" is shown; 150 seconds gives 2
			// minutes.
			int minutes=time1/60;
			if (minutes==0) {
				times=aContext.getString(R.string.right_now);
			} else {
				times = String.valueOf(minutes)+aContext.getString(R.string.minutes_before);
			}
		}
		return times;
	}


	/** 
     * 返回View的截图，缩放为500x500
	 * @param view
	 * @return
	 */
    public static Bitmap getViewBitmap(View view) { 
		// Clears focus and pressed state first so the capture does not show highlight drawing.
		view.clearFocus(); 
        view.setPressed(false);

        // The view's caching flag and cache background colour are saved here and restored on both
        // return paths, leaving the view as it was.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        // A transparent cache background keeps the snapshot's empty areas transparent.
        view.setDrawingCacheBackgroundColor(0);

        // An existing cache built with a non-zero background is dropped so the rebuild uses the
        // transparent one.
        if (color != 0) {
                view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        // The cache can be null, e.g. when the view has no size yet; the view settings are
        // restored before returning null.
        if (cacheBitmap == null) {
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing(willNotCache);
                view.setDrawingCacheBackgroundColor(color);
                return null;
        }

		// aRecycle is false because the cache bitmap belongs to the view and is released by
		// destroyDrawingCache below.
		Bitmap bitmap = resizeImage(cacheBitmap,500,500,false);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap; 
    } 
    
    /** 
     * 重绘图片大小 
	 * @param src
	 * @return
	 */
    private static Bitmap resetImgage(Bitmap src) { 
        // Scales src to exactly 500x500; the source is recycled when a copy is made, while an
        // input already 500x500 is returned as is.
        Bitmap bitmap;
        float sWid = src.getWidth(); 
        float sHei = src.getHeight(); 
        
        if (sWid != 0 &&  sHei != 0) { 
            float scalewidth=1; 
            float scaleheight=1;
            // Any other size, e.g. 1000x750, is scaled by 0.5 and about 0.667 so both sides become
            // 500.
            if (sWid != 500 || sHei != 500) {
            	Matrix matrix = new Matrix(); 
                scalewidth=((float)500)/sWid; 
                scaleheight=((float)500)/sHei; 
                matrix.reset(); 
                matrix.postScale(scalewidth, scaleheight);
                bitmap = Bitmap.createBitmap(src, 0, 0, (int)sWid, (int)sHei, matrix, true); 
                if(!src.isRecycled()) {
                	src.recycle();
                }
            }
            else
            {
            	bitmap=src;
            	
            }

        } else { 
                // 图片尺寸为0时回收src 
                if(!src.isRecycled()) { 
                        src.recycle(); 
                } 
                // A zero-sized source is recycled and null is returned.
                bitmap = null; 
        } 
        return bitmap; 
} 

    /**
     * Starts FFmpegRecorderActivity with the filter flag and the store, which goes into the intent
     * as a serializable or parcelable extra.
     */
    public static void openShareCamera(Activity activity, boolean isNeedFilter, StoreDetail aStoreBase)
    {
        Intent intent = new Intent(activity, FFmpegRecorderActivity.class);
        intent.putExtra("needfilter", isNeedFilter);
        intent.putExtra("store", aStoreBase);
        activity.startActivity(intent);
    }

    /**
     * Same as above without a store extra; the recorder then receives no "store" value.
     */
    public static void openShareCamera(Activity activity, boolean isNeedFilter)
    {
        Intent intent = new Intent(activity, FFmpegRecorderActivity.class);
        intent.putExtra("needfilter", isNeedFilter);
        activity.startActivity(intent);
    }

    /**
     * Opens the same recorder activity with the same extras as openShareCamera.
     */
    public static void openShareVideo(Activity activity, boolean isNeedFilter, StoreDetail aStoreBase)
    {
        Intent intent = new Intent(activity, FFmpegRecorderActivity.class);
        intent.putExtra("needfilter", isNeedFilter);
        intent.putExtra("store", aStoreBase);
        activity.startActivity(intent);
    }

    public static void openShareVideo(Activity activity, boolean isNeedFilter)
    {
        Intent intent = new Intent(activity, FFmpegRecorderActivity.class);
        intent.putExtra("needfilter", isNeedFilter);
        activity.startActivity(intent);
    }

	/**
	 * Lets the user pick any image; the chosen content URI arrives in onActivityResult with
	 * aRequestCode.
	 */
	public static void OpenAlbum(Activity aActivity, int aRequestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		aActivity.startActivityForResult(intent, aRequestCode);
	}

	/**
	 * Fragment variant, so the result is delivered to the fragment's onActivityResult.
	 */
	public static void OpenAlbum(BaseFragment aFragment, int aRequestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		aFragment.startActivityForResult(intent, aRequestCode);
	}

    /**
     * Opens the in-app CameraActivity with filters off; the fragment receives the result under
     * aRequestCode.
     */
    public static void openCamera(BaseFragment aFragment, int aRequestCode) {
        Intent intent = new Intent(aFragment.getActivity(), CameraActivity.class);
        intent.putExtra("needfilter", false);
        aFragment.startActivityForResult(intent, aRequestCode);
    }

    public static void openCamera(Activity activity, int aRequestCode)
    {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("needfilter", false);
        activity.startActivityForResult(intent, aRequestCode);
    }

    /**
     * The system camera writes the full-size photo to aImagePath, so the caller reads that file
     * when the result arrives.
     */
    public static void openSystemCamera(BaseFragment aFragment, String aImagePath, int aRequestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(aImagePath)));
        intent.putExtra("outputFormat", "JPEG");
        aFragment.startActivityForResult(intent, aRequestCode);
    }
    
    /**
     * Overlays watermark on src, both scaled to 500x500, and returns a new 500x500 ARGB bitmap;
     * both inputs are consumed and recycled, so callers must not reuse them.
     */
    public static Bitmap addWatermark( Bitmap src, Bitmap watermark ) { 

        if (src == null) { 
            BFLOG.d(TAG,"src is null");
            return null; 
        } 

        // Without a watermark the source is only rescaled to 500x500 by resetImgage.
        if( watermark == null ) { 
        	return resetImgage(src); 
        } 

        // 获取背景图片的宽高 
        float sWid = src.getWidth(); 
        float sHei = src.getHeight(); 

        float wWid = watermark.getWidth(); 
        float wHei = watermark.getHeight(); 
        Bitmap newb;
        Bitmap bgbmp;
        
        // Fast path when both images are already 500 wide and of equal size; the originals are
        // drawn directly.
        if (sWid == 500 && wWid == 500 && sWid == wWid && sHei == wHei) {
        	newb = watermark;
        	bgbmp = src;
        }
        else
        {
        	// One Matrix is reused: first scaled for the watermark, then reset and scaled for the
        	// source, e.g. a 1000x800 source gets 0.5 by 0.625.
        	Matrix matrix = new Matrix(); 
            float scalewidth=((float)500)/wWid; 
            float scaleheight=((float)500)/wHei; 
            matrix.postScale(scalewidth, scaleheight); 
            // 水印和背景图片都缩放到500x500 
            newb = Bitmap.createBitmap(watermark, 0, 0, (int)wWid, (int)wHei, matrix, true);
            scalewidth=((float)500)/sWid; 
            scaleheight=((float)500)/sHei; 
            matrix.reset(); 
            matrix.postScale(scalewidth, scaleheight);
            bgbmp = Bitmap.createBitmap(src, 0, 0, (int)sWid, (int)sHei, matrix, true);
            // The scaled copy newb replaces the watermark, so the original is freed right away.
            if(!watermark.isRecycled()) {
    			watermark.recycle();
    			watermark = null;
    		}
        }
        Bitmap bitmap;
        // Checks the source's original size; zero dimensions recycle both inputs and return null.
        if (sWid != 0 && sHei != 0) { 
            // 创建一个500x500的空白位图 
            bitmap = Bitmap.createBitmap( 500, 500, Bitmap.Config.ARGB_8888 ); 
        }
    	else
    	{
    		// 图片尺寸为0时回收水印和src 
    		if(!watermark.isRecycled()) { 
    			watermark.recycle(); 
    		} 

    		if(!src.isRecycled()) { 
    			src.recycle(); 
    		} 
    		return null;
        } 

        try { 

            // Drawing order matters: background first, then the watermark on top at the same
            // origin, so transparent watermark pixels show the background.
            Canvas cv = new Canvas( bitmap ); 

            // draw src into : src和水印合并 
            cv.save(); 
            cv.drawBitmap( bgbmp, 0, 0, null );
            // draw watermark into 
            cv.drawBitmap( newb, 0, 0, null );
            // save all clip 保存
            cv.save( Canvas.ALL_SAVE_FLAG ); 
            // store : 存储
            cv.restore(); 
        } catch (Exception e) { 
        	bitmap = null;
            e.printStackTrace(); 
        } finally {
        	// newb and src are recycled on every path; in the fast path newb is the caller's
        	// watermark bitmap.
        	if(null != newb && !newb.isRecycled()) { 
        		newb.recycle(); 
        	} 

        	if(null != src && !src.isRecycled()) { 
        		src.recycle(); 
        		src = null;
        	}
        }

        return bitmap;
	}

    /**
     * Red message-count badge; shorthand for getMenuCountBitmap with isRed true.
     */
    public static Bitmap getMsgCountBitmap(Context aContext, final int aCount) {
    	return getMenuCountBitmap(aContext, aCount, true);
    }

	/**
	 * Draws a filled pink circle badge without text; returns null for a null context.
	 */
	public static Bitmap getDotBitmap(Context aContext) {
		Bitmap ret;
		if (aContext == null) {
			ret = null;
		} else {
			int bgcolor = aContext.getResources().getColor(R.color.pink);
			// Width and height read the same dimension, so the bitmap is square and the shape a
			// full circle.
			int width = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_text_size);
            int height = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_text_size);

			int left = 0;
			int top = 0;
			int right = width;
			int bottom = height;
			float roundPx = height / 2;
            // For a non-square size the shape is centred in a square of the shorter side, e.g.
            // 30x20 gives left 5, right 25 and radius 10.
            if(width > height) {
				left = (width - height) / 2;
				top = 0;
				right = left + height;
				bottom = height;
			} else if (height > width) {
				left = 0;
				top = (height - width) / 2;
				right = width;
				bottom = top + width;
				roundPx = width / 2;
			}

			//开始绘制格式
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect rect = new Rect(left, top, right, bottom);
			RectF rectF = new RectF(rect);


			//开始绘制背景层
			ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(ret);
			canvas2.save();
			paint.setColor(bgcolor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// With corner radius equal to half the side, the rounded rect draws a circle.
			canvas2.drawRoundRect(rectF, roundPx, roundPx, paint);
			canvas2.restore();
		}
		return ret;
	}

    /**
     * Draws a white circular badge with the count text in the sliding drawer colour, sized from
     * menu_count_icon_size; unlike the other badge helpers it assumes a non-null context.
     */
    public static Bitmap getNewContactCountBitmap(Context aContext, final int aCount) {
        int bgcolor = aContext.getResources().getColor(R.color.white);
        int txtcolor = aContext.getResources().getColor(R.color.slidingdrawer_bg);
        int txtsize = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_text_size);
        int width = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_size);
        int height = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_size);

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;
        float roundPx = height / 2;
        if(width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        }

        Paint pFont = new Paint();
        pFont.setTextSize(txtsize);
        Rect trect = new Rect();
        String showtxt;
        // Counts of 100 or more are shown as "N" so the text fits the circle.
        if (aCount<100) {
            showtxt = String.valueOf(aCount);
        } else {
            showtxt = "N";
        }

        // Text bounds measured with a separate paint of the same size give the width and height
        // used to centre the text.
        pFont.getTextBounds(showtxt, 0, showtxt.length(), trect);
        int strwid=trect.width();
        int strhei=trect.height();

        //开始绘制格式
        Paint paint = new Paint();
        paint.setTextSize(txtsize);
        paint.setAntiAlias(true);
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);


        //开始绘制背景层
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(ret);
        canvas2.save();
        paint.setColor(bgcolor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas2.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setColor(txtcolor);
        int i;

        //小于100显示数字，大于等于100显示N，文字居中
        if(aCount==1) {
            // A single "1" is shifted left of centre by using width/2 minus the full text width
            // instead of half of it.
            i = width / 2 - strwid;
        } else {
            i=(width - strwid)/2;
        }
        // Baseline y: for height 40 and text height 20 it is 10 + 20 = 30, which centres the glyph
        // box vertically.
        int showy = (height-strhei)/2 + strhei;
        canvas2.drawText(showtxt, i, showy, paint);

        canvas2.restore();
        return ret;
    }

        /**
	 *获取底部Menu未读个数气泡
	 * @param aContext
	 * @param aCount
	 * @return
	 */
	public static Bitmap getMenuCountBitmap(Context aContext, final int aCount, boolean isRed) {
		// Badge drawn like getNewContactCountBitmap but with white text on pink or grey; returns
		// null for a null context.
		Bitmap ret;
		if (aContext == null) {
			ret = null;
		} else {
            int bgcolor = aContext.getResources().getColor(isRed ? R.color.pink : R.color.huise);
			int txtcolor = aContext.getResources().getColor(R.color.white);
			int txtsize = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_text_size);
            int width = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_size);
            int height = aContext.getResources().getDimensionPixelSize(R.dimen.menu_count_icon_size);

			int left = 0;
			int top = 0;
			int right = width;
			int bottom = height;
			float roundPx = height / 2;
            if(width > height) {
				left = (width - height) / 2;
				top = 0;
				right = left + height;
				bottom = height;
			} else if (height > width) {
				left = 0;
				top = (height - width) / 2;
				right = width;
				bottom = top + width;
				roundPx = width / 2;
			}

			Paint pFont = new Paint();
			pFont.setTextSize(txtsize);
			Rect trect = new Rect();
			String showtxt;
			// 0 to 99 are shown as digits, 100 and above as "N"; a negative count shows with its
			// minus sign.
			if (aCount<100) {
				showtxt = String.valueOf(aCount);
			} else {
				showtxt = "N";
			}

			pFont.getTextBounds(showtxt, 0, showtxt.length(), trect);
			int strwid=trect.width();
			int strhei=trect.height();

			//开始绘制格式
			Paint paint = new Paint();
			paint.setTextSize(txtsize);
			paint.setAntiAlias(true);
			Rect rect = new Rect(left, top, right, bottom);
			RectF rectF = new RectF(rect);


			//开始绘制背景层
			ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(ret);
			canvas2.save();
			paint.setColor(bgcolor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas2.drawRoundRect(rectF, roundPx, roundPx, paint);
			//开始绘制文字内容
			paint.setColor(txtcolor);
			int i;

			//小于100显示数字，大于等于100显示N，文字居中
			if(aCount==1) {
				// Same left shift for "1" as in getNewContactCountBitmap.
				i = width/2-strwid;
			} else {
				i=(width - strwid)/2;
			}
			// Vertical centring as above: for height 40 and text height 20 the baseline is 30.
			int showy = (height-strhei)/2 + strhei;
			canvas2.drawText(showtxt, i, showy, paint);

			canvas2.restore();
		}
		return ret;
	}
	
	/**
	 * Returns a copy of the icon scaled to menu_icon_size with a count badge drawn in its
	 * top-right corner; the caller's icon is left untouched.
	 */
	public static Bitmap getIconTopRightCount(final Context aContext, Bitmap aIcon, final int aCount, final boolean aIsRed) {

		Bitmap countbit = getMenuCountBitmap(aContext, aCount, aIsRed);

		// A mutable ARGB copy is needed because Canvas can only draw into mutable bitmaps and the
		// caller's icon is not modified.
		aIcon = aIcon.copy(Bitmap.Config.ARGB_8888, true);

        int width = aContext.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
        int height = aContext.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);

		// resizeImage recycles the copy made above, not the caller's icon.
		Bitmap ret = resizeImage(aIcon, width, height);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Aligns the badge's right edge with the icon's, e.g. a 60 px icon and 24 px badge give x
		// = 36.
		int offsetx = ret.getWidth() - countbit.getWidth();

		Canvas canvas = new Canvas(ret);

		canvas.save();

		canvas.drawBitmap(countbit, offsetx, 0, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		// The temporary badge is freed once drawn onto the icon.
		countbit.recycle();
		return ret;
	}

	/**
	 * Like getIconTopRightCount but draws the plain dot from getDotBitmap, which needs a non-null
	 * context here.
	 */
	public static Bitmap getIconTopRightDot(final Context aContext, Bitmap aIcon) {

		Bitmap dotimg = getDotBitmap(aContext);

		aIcon = aIcon.copy(Bitmap.Config.ARGB_8888, true);

        int width = aContext.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
        int height = aContext.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);

		Bitmap ret = resizeImage(aIcon, width, height);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int offsetx = ret.getWidth() - dotimg.getWidth();

		Canvas canvas = new Canvas(ret);

		canvas.save();

		canvas.drawBitmap(dotimg, offsetx, 0, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		return ret;
	}

	/**
	 * Crops the centred square of the bitmap into a circle and returns it on a white disc, leaving
	 * a 5-pixel white ring; the input bitmap is not recycled.
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int left = 0;
		int top = 0;
		int right = width;
		int bottom = height;
		float roundPx = height / 2;
		// A 200x100 input uses the square from x 50 to 150 with radius 50; a square input uses the
		// whole bitmap.
		if(width > height) {
			left = (width - height) / 2;
			top = 0;
			right = left + height;
			bottom = height;
		} else if (height > width) {
			left = 0;
			top = (height - width) / 2;
			right = width;
			bottom = top + width;
			roundPx = width / 2;
		}
		BFLOG.e("PublicFunction", "ps:"+left + ", " + top + ", " + right + ", " + bottom);
		// output keeps the input's full size; only the centred square ends up non-transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  

		//以下两步混合图像以产生效果  
		Canvas canvas = new Canvas(output);  
		canvas.save();

		final int color = 0xffffffff;  
		final Paint paint = new Paint();  
		final Rect rect = new Rect(left, top, right, bottom);  
		final RectF rectF = new RectF(rect);  

		paint.setAntiAlias(true);  
		// Clears to fully transparent so only the rounded rect drawn next counts as destination
		// for SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);  
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
		// SRC_IN keeps source pixels only where the destination already has the white shape, so
		// the bitmap is clipped to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
		// Same rect for source and destination, so the square is copied in place without scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		canvas.restore();

		//创建带边框的圆角
		final Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(color);
		// Second pass: a white disc of the same shape under a slightly smaller copy of the circle
		// produces the border.
		Bitmap ret = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(ret);
		canvas2.save();
		canvas2.drawRoundRect(rectF, roundPx, roundPx, paint2);

		// Insetting by 5 on each side shrinks the circle by 10 px per axis, e.g. a 100 px square
		// is drawn into 90 px.
		Rect outrect = new Rect(left + 5, top + 5, right - 5, bottom - 5);
		// The intermediate bitmap is recycled once copied into ret.
		canvas2.drawBitmap(output, rect, outrect, paint2);
		output.recycle();
		canvas2.restore();
		return ret;
	}


	/**
	 * 复制单个文件 
	 * @param oldPath String 原文件路径 
	 * @param newPath String 复制后路径 
	 */ 
	public static void copyFile(String oldPath, String newPath) { 
	// Copies oldPath to newPath byte for byte, overwriting the target; a missing source silently
	// does nothing, and errors are only logged.
	try { 
		File oldfile = new File(oldPath); 
	    if (oldfile.exists()) { //文件存在时 
	    	InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	        FileOutputStream fs = null;
	        try {
	          fs = new FileOutputStream(newPath); 
	          // Copies in 1 KB chunks until read returns -1 at end of stream.
	          byte[] buffer = new byte[1024]; 
	          int byteread;
	          while ( (byteread = inStream.read(buffer)) != -1) { 
	            fs.write(buffer, 0, byteread); 
	          } 
	          fs.close(); 
	          inStream.close(); 
	        } finally {
	          // Runs after the explicit closes too; closeQuietly on an already closed stream does
	          // no harm.
	          closeQuietly(fs);
	          closeQuietly(inStream);
	        }
		} 
	} catch (Exception e) 
	{ 
		e.printStackTrace(); 
	}
	} 

	public static void playSound(Context aContext, int aSoundResID)
	{
		// Plays a raw sound resource once and releases the player when playback completes;
		// failures are logged, not thrown.
		MediaPlayer mMediaPlayer = null;
		try
		{
			// MediaPlayer.create returns null when the resource cannot be loaded; then the block
			// below is skipped.
			mMediaPlayer = MediaPlayer.create(aContext, aSoundResID);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.seekTo(0);
			mMediaPlayer.setLooping(false);
		}
		catch (Exception localException)
		{
			BFLOG.e("PublicFunction - DoMsgSound error", localException.toString());
		}
		if (mMediaPlayer != null)
		{
			try
			{
				// Errors here are only logged and execution continues to start().
				mMediaPlayer.prepareAsync();
			}
			catch (Exception localException)
			{
				BFLOG.e("PublicFunction - DoMsgSound error", localException.toString());
			}
			// Releasing in the completion listener frees the player after a normal finish, since
			// no reference is kept anywhere else.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		}
	}

	public static void playSoundForRingerMode(Context aContext, int aSoundResID)
	{
		// Uses the application context for the audio service; aContext is only passed on to
		// playSound.
		final AudioManager mAudioManager = (AudioManager) MyApplication.context.getSystemService(Context.AUDIO_SERVICE); 
	
		int RingerMode = mAudioManager.getRingerMode(); 
      
	   	// Plays in normal and vibrate ringer modes and stays quiet in silent mode.
	   	if (RingerMode == AudioManager.RINGER_MODE_NORMAL || RingerMode == AudioManager.RINGER_MODE_VIBRATE) 
		{ 
		   	playSound(aContext, aSoundResID);
		}
	}
	
	public static void playPushSound(Context aContext, int aSoundResID) {
		
		// Only plays while the app process is in the background, per isBackground.
		if (isBackground(aContext)) {
			playSoundForRingerMode(aContext, aSoundResID);
		}
	}

    /**
     * Prefixes the country code unless it is "86", e.g. ("86","138...") stays as is, ("+1","555")
     * gives "+1555" and ("44","20") gives "+4420".
     */
    public static String formatPhonenumber(String aCountryCode, String aPhoneNumber) {
        String ret;

        if (aCountryCode != null) {
            if(aCountryCode.equals("86")) {
                ret = aPhoneNumber;
            } else if (aCountryCode.startsWith("+")) {
                ret = aCountryCode + aPhoneNumber;
            } else {
                ret = "+" + aCountryCode + aPhoneNumber;
            }
        } else {
            ret = aPhoneNumber;
        }

        return ret;
    }
	
	public static void showNotification(Context aContext, String aContent, boolean aPlaySound, long aServerTime, String aSoundName) {
		
		if (isBackground(aContext)) {
			// Posts through PushNotificationManager only while the app is in the background; the
			// message text is converted for display by ParseMsgUtil.convetToNotice.
			boolean playsound = aPlaySound;
			// 超过48小时的消息不再播放提示音
			if (PublicFunction.getCurrentTime() - aServerTime > 48 * 60 * 60 * 1000 && playsound) {
				playsound = false;
			}
			// aServerTime is compared with current milliseconds, so it must be in ms; anything
			// older than 48 hours (172,800,000 ms) is shown without sound.
			PushNotificationManager.getInstance(aContext).showNotification(aContent, ParseMsgUtil.convetToNotice(aContent), PublicFunction.getCurrentTime(), PushNotificationManager.ID_NOTIFICATION,  playsound, aSoundName);
		}
	}

	public static void showNotification(Context context, String tickertext, String title) {
		// Tapping the notification opens SplashActivity.
		Intent intent = new Intent(context, SplashActivity.class);
		final PendingIntent pd = PendingIntent.getActivity(context, 0, intent, 0);//点击提示后进入的类
		final NotificationManager nm = (NotificationManager)MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 110 means each call replaces the previous notification of this kind instead
		// of stacking.
		nm.cancel(110);

		Notification baseNF = new Notification();
		baseNF.icon = R.drawable.cate_book_icon;
		baseNF.tickerText = tickertext;
		baseNF.setLatestEventInfo(context, title, tickertext, pd);
		
		nm.notify(110, baseNF);
	}

    /**
     * Restores session state for the current database: sets the DB file, then the user id and
     * token from account storage; returns true only when the app info init is finished, otherwise
     * both credentials are cleared.
     */
    public static synchronized boolean initAppConfig(Context context) {

        boolean ret = false;

        DBManagerInfo tDbManagerInfo = DBManagerStorage.getInstance().getCurrentDBManageInfo();
        if (tDbManagerInfo != null) {
            // The DB file is set before the account data is read, matching the store selected by
            // DBManagerStorage.
            FoodSQLiteDB.getInstance().setDBFile(tDbManagerInfo.getDBFileName());
            UserInfo tUserInfo = AccountInfoStorage.getInstance().getUserInfo();
            if (tUserInfo != null) {
                ApiConfig.setUserID(tUserInfo.getUser_id());
            }

            String accesstoken = AccountInfoStorage.getInstance().getAccessToken();
            if (accesstoken != null) {
                ApiConfig.setToken(accesstoken);
            }

            // Without a finished init, any credentials just set are wiped, so a half-initialised
            // session never keeps a user id or token.
            final boolean isFinish = InitAppUtils.getInstance().isInfoInitFinish();

            if (isFinish) {
                ret = true;
            } else {
                ApiConfig.setUserID(null);
                ApiConfig.setToken(null);
            }
        } else {
            ApiConfig.setUserID(null);
            ApiConfig.setToken(null);
        }

        return ret;
    }
	
	/**
	 * Finds this app's process in the running-process list and reports whether its importance is
	 * BACKGROUND or SERVICE; if the process is not listed, it returns false.
	 */
	public static boolean isBackground(Context context) {
		boolean ret = false;
		
		ActivityManager activityManager = (ActivityManager) MyApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				// Foreground and visible importances give false, so sounds and notifications above
				// only fire while the app is not on screen.
				ret = (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Returns true only if the file existed and delete() succeeded.
	 */
	public static boolean delFile(final String aFileName) {
		boolean ret = false;
		final File t = new File(aFileName);
		if(t.exists()) {
			ret = t.delete();
		}
		return ret;
	}
	
	/**
	 * 验证手机号码 
	 * 
	 * @param mobiles
	 * @return 是否为13、14、15、17、18开头的11位号码
	 */

	public static boolean isMobileNO(String mobiles) {  
		// True only for exactly 11 digits beginning 13, 14, 15, 17 or 18, e.g. "13800000000"; a
		// "+86" prefix or spaces fail, and the result is logged.
		boolean ret = false;  
		  
		Pattern p = Pattern  
				.compile("^(13|15|18|14|17)[0-9]{9}$");
		Matcher m = p.matcher(mobiles);  
		ret = m.matches();  
		BFLOG.e("isMobileNO", String.valueOf(ret));
		return ret;  
	} 
	

	public static boolean isGuHuaNO(String mobiles) {  
		boolean ret;  
		// Numbers starting 400 or 800 are validated as toll-free numbers instead of landlines.
		if(mobiles.startsWith("400") || mobiles.startsWith("800"))
		{
			ret = isFreeNO(mobiles);
		}
		else
		{
			// Optional leading 0, then area code 10, 20 to 25, 27 to 29 or any three digits, then
			// 7 or 8 digits; "01012345678" passes as 0, 10 and eight digits.
			Pattern p  = Pattern  
				 .compile("^0?(10|2[0-5789]|\\d{3})\\d{7,8}$");  
			Matcher m = p.matcher(mobiles);
			ret = m.matches();
		}

		BFLOG.e("isGuHuaNO", String.valueOf(ret));
		return ret;  
	}

	/**
	 * Exactly 10 digits starting 400 or 800, e.g. "4001234567"; matches() requires the whole
	 * string to fit.
	 */
	public static boolean isFreeNO(String mobiles){
		boolean ret;
		Pattern p  = Pattern
				.compile("(400|800)[0-9]{7}$");
		Matcher m = p.matcher(mobiles);
		ret = m.matches();
		BFLOG.e("isFreeNO", String.valueOf(ret));
		return ret;
	}

	/**
	 * True only when the Wi-Fi radio is enabled and the Wi-Fi network is actually connected.
	 */
	public static boolean isWifiEnabled() {

		boolean ret = false;
		final WifiManager wifiMgr = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			final ConnectivityManager conManager = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			ret = wifiInfo.isConnected();
		}

		return ret;
	}

	/**
	 * Opens the store map screen with a place name and a GpsLocation, which goes into the intent
	 * as a serializable or parcelable extra.
	 */
	public static void showMapView(Context aContext, String aPositionName, GpsLocation aLocation) {

		final Intent is = new Intent(aContext, StoreBaseMap.class);
		is.putExtra("name", aPositionName);
		is.putExtra("location", aLocation);
		aContext.startActivity(is);

	}

	/**
	 * Returns the connected network's SSID, or null when Wi-Fi is not connected or no connection
	 * info exists.
	 */
	public static String getWifiName() {

	    String wifiId = null;
	    if(isWifiEnabled()) {
		    final WifiManager wifiMgr = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = wifiMgr.getConnectionInfo();
		    if (info != null) {
			    wifiId = info.getSSID();
		    }
	    }
	    return wifiId;
    }

	public static String cutString(String str) {
		String strings = str;
		if(str != null && str.startsWith("+"))
		{
			// replace removes every '+', not only the leading one, e.g. "+86+1" becomes "861".
			strings = str.replace("+", "");
		}
		return strings;
	}

	/**
	 * Starts another app's launcher activity; its own package, null or empty names and apps
	 * without a launcher intent are ignored, and any exception is swallowed.
	 */
	public static void launchApp(Context aContext, String aAppPackageName)
	{
		try
		{
			final String selfpackagename = aContext.getPackageName();

			// equals(null) is false, so a null name still reaches the null check that rejects it.
			if(!selfpackagename.equals(aAppPackageName) && aAppPackageName != null && aAppPackageName.length() > 0)
			{
				// Returns null when the package is not installed or has no launcher activity, so
				// nothing is started.
				Intent intent = aContext.getPackageManager().getLaunchIntentForPackage(aAppPackageName);
				if(intent != null)
				{
					aContext.startActivity(intent);
				}
			}
		}
		catch (Exception e)
		{

		}
	}
}
