package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.midatra.video.cache.VideoCache;
import com.vellania.adapter.MediaPlayerManager;
import com.vellania.api.ApiConfig;
import com.vellania.camera.CameraActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.model.ShareDetail;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellania.chat.ChatUtils;
import com.vellania.filter.FilterActivity;
import com.vellania.image.CropImageActivity;
import com.vellania.image.ImageUtils;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.share.ShareTextActivity;
import com.vellania.ui.photoview.main.ViewPagerActivity;
import com.vellania.util.PublicFunction;
import com.vellania.util.WebViewActivity;

public class MediaTest extends AppTestBase {

	/** A group-buy link opens the in-app browser on that page with its title, and a download no app opens is told; without a url it closes. */
	@Test
	public void browserOpensALinkWithItsTitle() throws Exception {
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		PublicFunction.gotoTuan(tCaller, "团购", "http://127.0.0.1/deal");
		Intent tIntent = shadowOf(tCaller).getNextStartedActivity();
		WebViewActivity tWeb = start(WebViewActivity.class, tIntent);
		assertEquals("http://127.0.0.1/deal", shadowOf((WebView) tWeb.findViewById(R.id.WV_VellaniaWebView_Content)).getLastLoadedUrl());
		assertEquals("团购", tWeb.getSupportActionBar().getTitle());
		// a download that no app can open is told in a toast, and the browser stays
		shadowOf(tWeb.getApplication()).checkActivities(true);
		shadowOf((WebView) tWeb.findViewById(R.id.WV_VellaniaWebView_Content)).getDownloadListener()
				.onDownloadStart("http://127.0.0.1/menu.xyz", "", "", "application/x-xyz", 10);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
		assertTrue(!tWeb.isFinishing());
		assertTrue(start(WebViewActivity.class, new Intent(MyApplication.context, WebViewActivity.class)).isFinishing());
	}

	/** Two chat photos full screen, opened at the second ("2/2"); saving needs a mounted card, then goes to the gallery. */
	@Test
	public void viewPhotosFullScreenAndSaveOne() throws Exception {
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		String tPhotos = new JSONArray().put(ShareTest.photo()).put(ShareTest.photo()).toString();
		ChatUtils.showMultiimages(tCaller, tPhotos, 1, "", 0);
		ViewPagerActivity tViewer = start(ViewPagerActivity.class, shadowOf(tCaller).getNextStartedActivity());
		assertEquals("2/2", ((TextView) tViewer.findViewById(R.id.view_image_index)).getText().toString());
		tViewer.findViewById(R.id.btn_save_img).performClick();
		assertEquals("没有存储卡，无法保存图片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		tViewer.findViewById(R.id.btn_save_img).performClick();
		// the shown photo goes into the gallery (the stand-in resolver has no media provider to date the row)
		assertEquals(1, shadowOf(tViewer.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(tViewer.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	/** The recorder's photo decorated with dish name and price (FilterActivity), then posted: the server gets both. */
	@Test
	public void decorateAFoodPhotoAndPostIt() throws Exception {
		signUp("13800210201", "filter");
		FilterActivity tFilter = start(FilterActivity.class,
				new Intent(MyApplication.context, FilterActivity.class).putExtra("imagepath", ShareTest.photo()));
		((EditText) tFilter.findViewById(R.id.food_name_edit)).setText("拉面");
		tFilter.findViewById(R.id.price).performClick();
		Dialog tPrice = ShadowDialog.getLatestDialog();
		tPrice.findViewById(R.id.tv_number2).performClick();
		tPrice.findViewById(R.id.tv_number5).performClick();
		tPrice.findViewById(R.id.vellania_dialog_right).performClick();
		assertTrue(((TextView) tFilter.findViewById(R.id.price)).getText().toString().contains("25"));
		shadowOf(tFilter).clickMenuItem(R.id.next);
		Intent tNext = shadowOf(tFilter).getNextStartedActivityForResult().intent;
		assertEquals("拉面", tNext.getStringExtra("foodname"));
		assertTrue(new File(tNext.getStringExtra("cameraSavePath")).length() > 0);
		ShareTextActivity tText = start(ShareTextActivity.class, tNext);
		ShareTest.pickHome(tText);
		final int tBefore = ShareTest.shares().size();
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShareTest.shares().size() > tBefore;
			}
		});
		Object tShare = ShareTest.shares().values().toArray()[tBefore];
		assertEquals("拉面", field(tShare, "mFood"));
		assertEquals("25", field(tShare, "mPrice"));
	}

	/** A gallery photo cropped (CropImageActivity): the result names a saved file of at most 500 pixels. */
	@Test
	public void cropAnImage() throws Exception {
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		ImageUtils.StartCropImage(tCaller, ShareTest.photo(), 500, 500, 7);
		CropImageActivity tCrop = start(CropImageActivity.class, shadowOf(tCaller).getNextStartedActivityForResult().intent);
		tCrop.findViewById(R.id.tv_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tCrop).getResultCode());
		BitmapFactory.Options tSize = new BitmapFactory.Options();
		tSize.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(tCrop).getResultIntent().getStringExtra("cropimagepath"), tSize);
		assertTrue(tSize.outWidth > 0 && tSize.outWidth <= 500);
	}

	/** The device camera as the app's camera screen meets it: its shot is a 640×480 JPEG (Robolectric's own gives no bytes), and it has no torch. */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		static int sShots;

		@RealObject
		private Camera mReal;

		@Implementation
		protected void setParameters(Camera.Parameters aParameters) {
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(aParameters.getFlashMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(aParameters);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback aShutter, Camera.PictureCallback aRaw, Camera.PictureCallback aJpeg) {
			sShots++;
			ByteArrayOutputStream tOut = new ByteArrayOutputStream();
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, tOut);
			aShutter.onShutter();
			aJpeg.onPictureTaken(tOut.toByteArray(), mReal);
		}
	}

	/** The app's camera (as openCamera starts it for an avatar or logo): the shutter waits for focus, then the shot comes back square. */
	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void takeAPhotoWithTheAppsCamera() throws Exception {
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		PublicFunction.openCamera(tCaller, 5);
		CameraActivity tCamera = start(CameraActivity.class, shadowOf(tCaller).getNextStartedActivityForResult().intent);
		// the frame is as tall as the preview
		View tPreview = ((ViewGroup) tCamera.findViewById(R.id.preciew)).getChildAt(0);
		assertEquals(tPreview.getLayoutParams().height, tCamera.findViewById(R.id.frame).getLayoutParams().height);
		// the torch that the flash item asks for first is refused, and the screen stays
		shadowOf(tCamera).clickMenuItem(R.id.flash);
		Camera tDevice = (Camera) field(tCamera, "mCamera");
		ShadowJpegCamera.sShots = 0;
		tCamera.findViewById(R.id.camera_photo).performClick();
		assertTrue(!tCamera.isFinishing());
		shadowOf(tDevice).invokeAutoFocusCallback(true, tDevice);
		assertEquals(Activity.RESULT_OK, shadowOf(tCamera).getResultCode());
		// a later tap to focus takes no second picture
		tCamera.findViewById(R.id.preciew).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(tDevice).invokeAutoFocusCallback(true, tDevice);
		assertEquals(1, ShadowJpegCamera.sShots);
		BitmapFactory.Options tSize = new BitmapFactory.Options();
		tSize.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(tCamera).getResultIntent().getStringExtra("cameraSavePath"), tSize);
		assertEquals(1024, tSize.outWidth);
		assertEquals(1024, tSize.outHeight);
	}

	/** A video share posted as the recorder hands it over (videomode, path, imagePath); in the feed its play button downloads it into the app's video cache and plays the cached file. */
	@Test
	public void postAVideoShareAndPlayItThroughTheCache() throws Exception {
		signUp("13800210202", "video");
		final String tVideo = ChatUtils.getVideoPath();
		Files.write(Paths.get(tVideo), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4 });
		ShareTextActivity tText = start(ShareTextActivity.class, new Intent(MyApplication.context, ShareTextActivity.class)
				.putExtra("videomode", true).putExtra("path", tVideo).putExtra("imagePath", ShareTest.photo()));
		ShareTest.pickHome(tText);
		((EditText) tText.findViewById(R.id.shraetext)).setText("video share");
		final int tBefore = ShareTest.shares().size();
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", () -> ShareTest.shares().size() > tBefore);
		assertTrue((Integer) field(ShareTest.shares().values().toArray()[tBefore], "mVideo") > 0);

		ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Homepage tHome = start(Homepage.class, new Intent(MyApplication.context, Homepage.class));
		((ViewPager) tHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		final ListView tList = (ListView) tHome.findViewById(R.id.foodlistheader);
		waitFor("share in feed", () -> {
			ShareTest.passTime();
			return ShareTest.row(tList, "video share") >= 0;
		});
		ShareDetail tShare = (ShareDetail) tList.getAdapter().getItem(ShareTest.row(tList, "video share"));
		final String tUrl = ApiConfig.getVideoUrl(tShare.getBase().getVideoBase());
		ShareTest.item(tList, "video share").findViewById(R.id.share_main_video_play).performClick();
		waitFor("cached", () -> VideoCache.getInstance().getVideoPath(tUrl) != null);
		String tCached = VideoCache.getInstance().getVideoPath(tUrl);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get(tVideo)), Files.readAllBytes(Paths.get(tCached))));
		waitFor("playing", () -> MediaPlayerManager.getInstance().isAlived() && MediaPlayerManager.getInstance().getMediaplayer().isPlaying());
		assertEquals(DataSource.toDataSource(tCached), shadowOf(MediaPlayerManager.getInstance().getMediaplayer()).getDataSource());
		// played again, it starts at once from the cached file
		MediaPlayerManager.getInstance().release();
		ShareTest.item(tList, "video share").findViewById(R.id.share_main_video_play).performClick();
		assertEquals(DataSource.toDataSource(tCached), shadowOf(MediaPlayerManager.getInstance().getMediaplayer()).getDataSource());
	}
}
