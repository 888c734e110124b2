/*
 * Runs a camera screen that shows a live preview, focuses on tap or before a shot, and returns a
 * square JPEG either taken with the camera or picked from the gallery. openCamera builds the
 * preview on create and resume, and onPause tears it down; mCamera comes from that preview, so it
 * is usable only between those calls. A shutter press starts autofocus, whose callback takes the
 * picture; onPictureTaken rotates and scales the frame, and saveJpeg crops it to a square and
 * writes it. The needfilter extra decides whether the saved path goes to FilterActivity or
 * straight back to the caller as cameraSavePath.
 */
package com.vellania.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.midatra.main.R;
import com.vellania.chat.ChatUtils;
import com.vellania.filter.FilterActivity;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.ImageUtils;
import com.vellania.model.StoreDetail;
import com.vellania.util.BFLOG;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends BaseActivity implements Camera.AutoFocusCallback,View.OnClickListener {

	private ImageButton cameraPhoto;
	/** The container for our camera preview view */
	private LinearLayout mCameraContainView = null;
	private RelativeLayout.LayoutParams mCameraContainViewLayoutParams = null;
	private CameraPreview mCameraView = null;
	private ImageView focusview = null;
	/**
	 * Set when the shutter is pressed before focus has succeeded, so that onAutoFocus takes the
	 * picture once focusing resolves.
	 */
	private boolean takenphoto = false;
	/**
	 * Result of the latest autofocus callback; when true, a shutter press shoots at once without
	 * focusing again.
	 */
	private boolean foucesuccess = false;
	/**
	 * Chooses whether a taken or picked image is cropped and sent on to FilterActivity, or
	 * returned directly to the caller.
	 */
	private boolean needfilter = false;
	private String TAG = "CAMERA";
	private RelativeLayout cam;
	private PopupWindow popupWindow;
	private View frame;
	private ViewfinderView findview;
	private StoreDetail aStoreDetail = null;
	/**
	 * Flash cycle state, advanced one step per menu tap: 1 after switching to torch, 2 after
	 * switching off, and 0 at start and after switching to on.
	 */
	private int flash;
	private ImageButton photo_album;
	private String name;
	/**
	 * These request codes tell onActivityResult which of FilterActivity, the gallery picker or the
	 * cropper is answering.
	 */
	private final static int REQUESTCODE_TAKEFILTERPICTURE = 1;
	private final static int REQUESTCODE_PICK_IMAGE = 2;
	private final static int REQUESTCODE_CROP_IMAGE = 3;
	private MenuItem mFlashMenuItem = null;
	// 打不开相机的对话框
	VellaniaDialog mOpenCameraFail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_camera);
		getSupportActionBar().setTitle(R.string.camera);
		getSupportActionBar().setBackgroundDrawable( getResources().getDrawable(R.drawable.actionbar_cropimage_bg) ); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		if(intent!=null) {
			if(intent.hasExtra("store")) {
				aStoreDetail = (StoreDetail)intent.getSerializableExtra("store");
			} 
		}
		// initview must run before openCamera, because openCamera lays out mCameraContainView,
		// findview, frame and cam; if opening fails, a dialog closes the screen.
		initview();
		initMonitor();
		try {
			openCamera();
		} catch(Exception e) {
			openCameraFail();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, when mCameraView is already set, so the camera
		// is reopened only after onPause has released it.
		if(mCameraView==null) {
			try {
				openCamera();
			} catch(Exception e) {
				openCameraFail();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mCameraView!=null) {
			mCameraView.stop();  // 必须手动关闭，否则再进入此界面，拍照会引起闪退
			// Removing the view and nulling the field is how onResume knows it must rebuild the
			// preview.
			mCameraContainView.removeView(mCameraView);
			mCameraView = null;
		}
	}
	
	private void initview() {
		Intent intent = getIntent();
		needfilter = intent.getBooleanExtra("needfilter", false);
		frame = findViewById(R.id.frame);
		name = intent.getStringExtra("storename");

		mCameraContainView = (LinearLayout) findViewById(R.id.preciew);
		cameraPhoto = (ImageButton) findViewById(R.id.camera_photo);
		photo_album = (ImageButton) findViewById(R.id.photo_album);
		focusview = (ImageView) findViewById(R.id.focus_view);
		cam = (RelativeLayout) findViewById(R.id.camera_menu);
		findview = (ViewfinderView) findViewById(R.id.zdy);
	}
	
	private void initMonitor() {
		photo_album.setOnClickListener(this);
		cameraPhoto.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from FilterActivity means the image was handled, so this screen closes as
		// well; any other result leaves the camera open.
		if (requestCode == REQUESTCODE_TAKEFILTERPICTURE) {
			
			if (resultCode == RESULT_OK) {
				finish();
			}
			
		} else if(requestCode==REQUESTCODE_PICK_IMAGE) {
			// With needfilter, the picked image goes to the cropper with 500 and 500 as arguments;
			// otherwise its resolved path is returned as it is.
			if(data!=null&&data.getData()!=null) {
				if(needfilter) {
					BFLOG.e(TAG, PublicFunction.getPath(data.getData(), CameraActivity.this));
					File file = new File(PublicFunction.getPath(data.getData(), CameraActivity.this));
					// A path that does not resolve to a regular file shows an error toast and
					// keeps this screen open.
					if (file.isFile()){
						ImageUtils.StartCropImage(this, PublicFunction.getPath(data.getData(), CameraActivity.this),500, 500, REQUESTCODE_CROP_IMAGE);
					}else{
						T.showShort(this, getResources().getString(R.string.take_photo_error));
					}
					
				} else {
					Bundle extras = new Bundle();
					String sss = PublicFunction.getPath(data.getData(), CameraActivity.this);
					extras.putString("cameraSavePath", sss);
					setResult(RESULT_OK,new Intent().putExtras(extras));
					finish();
				}
			}
		} else if (requestCode == REQUESTCODE_CROP_IMAGE ){
			// The cropper returns its path in the cropimagepath extra, and that path is forwarded
			// the same way saveJpeg forwards a camera shot.
			if (data!=null && data.getExtras()!=null ){
				
				String imagepath = data.getExtras().getString("cropimagepath");
				if(needfilter) {
					
					Intent intent = new Intent(CameraActivity.this,FilterActivity.class);
					intent.putExtra("imagepath", imagepath);
					intent.putExtra("storename", name);
					if(aStoreDetail!=null)
					intent.putExtra("store", aStoreDetail);
					startActivityForResult(intent, REQUESTCODE_TAKEFILTERPICTURE);
				} else {
					Bundle extras = new Bundle();
					extras.putString("cameraSavePath", imagepath);
					setResult(RESULT_OK,new Intent().putExtras(extras));
					finish();
				}
			}
		}
	}	
	
	// 打不开相机处理
	private void openCameraFail() {
		// The dialog is built once and reused; the isShowing check stops repeated open failures
		// from stacking dialogs. Either button, or back, closes the activity.
		if(mOpenCameraFail == null)
			mOpenCameraFail = new VellaniaDialog(this);
		if(!mOpenCameraFail.isShowing()) {
			mOpenCameraFail.setVellaniaDialogMessage(R.string.open_camera_fail);
			mOpenCameraFail.setVellaniaDialogTitle(R.string.prompt);
			mOpenCameraFail.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
				@Override
				public void OnRightClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}
				
				@Override
				public void OnLeftClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}
				
				@Override
				public void OnBackKeyClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}
			});
			mOpenCameraFail.show();
		}
	}
	
	private void openCamera() {
		// Create an instance of Camera
    	mCameraView = new CameraPreview(this, 0,CameraPreview.LayoutMode.FitToParent);
    	// Any earlier preview is cleared from the container, and mCamera is taken from the new
    	// one, so every later camera call depends on this view.
    	mCameraContainView.removeAllViews();
    	mCamera = mCameraView.getCamera();
    	Camera.Parameters myParam = mCamera.getParameters();
    	myParam.setPictureFormat(ImageFormat.JPEG);
    	myParam.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
		// autoFocus starts before setParameters applies FOCUS_MODE_AUTO; both calls are wrapped,
		// so a device that rejects either one still gets a preview.
		try {
			mCamera.autoFocus(this);  //自动对焦
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
		mCamera.setParameters(myParam);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
    	// rate is the screen's height divided by its width, e.g. 1920/1080 ≈ 1.78; it is passed
    	// with the screen width to CameraTools to choose a supported preview size.
    	float rate = (float)PublicFunction.getScreenHeight()/PublicFunction.getScreenWidth();
        Camera.Size tCameraBestSize = CameraTools.getInstance().getPreviewSize(myParam.getSupportedPreviewSizes(),PublicFunction.getScreenWidth(),rate);
        int bestwidth,bsetheight;
        // When no preview size is chosen, the resolution comes from ImageTools based on the camera
        // parameters.
        if(tCameraBestSize == null) {
        	// 如果不存在合适的分辨率，取系统默认的
        	Point screenResolution = new Point(PublicFunction.getScreenWidth(),PublicFunction.getScreenWidth());
            Point tPoint = ImageTools.getCameraResolution(myParam,screenResolution);
            bestwidth = tPoint.x;
            bsetheight = tPoint.y;
        } else {
        	bestwidth = tCameraBestSize.width;
            bsetheight = tCameraBestSize.height;
        }
		
		int w = PublicFunction.getScreenWidth();
		// The preview spans the full screen width and keeps the camera's aspect ratio: a 1280×720
		// size on a 1080-wide screen gives h = (1280/720)·1080 = 1920. The camera's width/height
		// ratio becomes the portrait height.
		int h = (int) (((float)bestwidth/bsetheight)*PublicFunction.getScreenWidth());
	    mCameraContainViewLayoutParams = new RelativeLayout.LayoutParams(w,h);
	    mCameraContainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// focusview图片显示
					int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The focus marker is a 200×200 square centred on the touch point; returning
                    // false lets the touch go on to other handlers.
                    focusview.layout(x-100, y-100, x+100, y+100);
                    focusview.setVisibility(View.VISIBLE);
                    focusview.setBackgroundResource(R.drawable.ic_focus_focusing);
                    focusview.postInvalidate();
                    mCamera.autoFocus(CameraActivity.this);
					break;
				default:
					break;
				}
				return false;
			}
		});
	    mCameraContainView.addView(mCameraView, mCameraContainViewLayoutParams);
	    /** 库布图片布局参数 */
		RelativeLayout.LayoutParams frame_findview = (RelativeLayout.LayoutParams) frame.getLayoutParams();
		frame_findview.width = w;
		frame_findview.height = h;
		frame.setLayoutParams(frame_findview);
		 /** 扫描界面布局参数 */
		RelativeLayout.LayoutParams params_findview = (RelativeLayout.LayoutParams) findview.getLayoutParams();
		// The grid overlay is a square as wide as the screen, and setWidthAndHeight gets the
		// preview size with an offset of 0.
		params_findview.width = PublicFunction.getScreenWidth();
		params_findview.height = PublicFunction.getScreenWidth();
		findview.setLayoutParams(params_findview);
		findview.setWidthAndHeight(w, h,0);
		
		/** 相机菜单的位置 */
		RelativeLayout.LayoutParams params1  =  (RelativeLayout.LayoutParams) cam.getLayoutParams();  
		// The camera controls are placed directly below the grid overlay.
		params1. addRule ( RelativeLayout.BELOW , findview.getId());  
		cam.setLayoutParams(params1);
	}
	
	class SavePicThread extends AsyncTask<Bitmap,Void,Void>{

		@Override
		protected Void doInBackground(Bitmap... params) {
			if(params[0]!=null) {
				saveJpeg(params[0]);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				openCamera();
			} catch(Exception e) {
				openCameraFail();
			}
		}
	}
	
	/**
	 * Crops the top-left square, whose side is the shorter edge (a 1024×1365 input becomes
	 * 1024×1024), writes it as JPEG at quality 100 to ChatUtils.getPhotoPath(), recycles both
	 * bitmaps and forwards the path. An IOException is only printed, so no result is set.
	 */
	public void saveJpeg(Bitmap aTakePhoto) {
		if (aTakePhoto != null) {
	        	String cameraPath = ChatUtils.getPhotoPath();
				try {
					FileOutputStream fout = new FileOutputStream(cameraPath);
					BufferedOutputStream bos = new BufferedOutputStream(fout);
					
					int minsize = Math.min(aTakePhoto.getWidth(),aTakePhoto.getHeight());
					Bitmap newbit=Bitmap.createBitmap(aTakePhoto,0,0,minsize,minsize);
					newbit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					BFLOG.e("saveJpeg", "from:"+aTakePhoto.getWidth()+","+aTakePhoto.getHeight()+">>to:"+minsize+","+minsize);
					bos.flush();
					bos.close();
			        if(aTakePhoto!=null&&!aTakePhoto.isRecycled()) {
			        	aTakePhoto.recycle();
			        }
			        if(newbit!=null&&!newbit.isRecycled()){
			        	newbit.recycle();
			        }
					if(needfilter) {
						Intent intent = new Intent(CameraActivity.this,FilterActivity.class);
						intent.putExtra("imagepath", cameraPath);
						intent.putExtra("storename", name);
						if(aStoreDetail!=null)
						intent.putExtra("store", aStoreDetail);
						startActivityForResult(intent, REQUESTCODE_TAKEFILTERPICTURE);
					} else {
						Bundle extras = new Bundle();
						extras.putString("cameraSavePath", cameraPath);
						setResult(RESULT_OK,new Intent().putExtras(extras));
						finish();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Counts focus failures after a shutter press: three failures raise it to 3, and the fourth
	 * callback takes the picture whether or not focus succeeded.
	 */
	private int trycount = 0;
	// 获得对焦的回调
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Every focus callback records its result for onClick. Without a pending shutter press
		// nothing more happens, and any exception shows the open-failure toast.
		try{
		foucesuccess = success;
		if (takenphoto) {
			if (foucesuccess || trycount==3) {
				trycount = 0;
				takenphoto = false;
				mCamera.takePicture(shutter, null, mPictureCallback);
			} else if(!foucesuccess){
				trycount++;
				mCamera.autoFocus(this);
			}
		}}catch(Exception e){T.showLong(R.string.open_camera_fail);}
	}
	
	// 拍照的回调
	Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// Plays the shutter sound at the moment the camera fires.
			PublicFunction.playSound(CameraActivity.this, R.raw.camera_take_pic);
		}
   	 };
	private Camera mCamera;
	/**
	 * Decodes the JPEG bytes, stops the preview, then rotates by 90° and scales so the shorter
	 * edge becomes 1024 px. For example, a 2592×1944 shot gives sx = 1024/1944 ≈ 0.527 and ends up
	 * about 1024×1365 in portrait, which saveJpeg then crops to 1024×1024.
	 */
	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			Bitmap mBitmap = null;
			BitmapFactory.Options opts;
			try {
				if(data!=null) {
					opts = new BitmapFactory.Options();  
					// inTempStorage gives the decoder a 100 KB scratch buffer, and inPurgeable
					// lets the system reclaim the decoded pixels under memory pressure.
					opts.inTempStorage = new byte[100*1024];
					opts.inPurgeable=true;
					mBitmap=BitmapFactory.decodeByteArray(data, 0, data.length,opts);
					camera.stopPreview();
					float minsize = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
					/** 调整大小 */
					float sx =  1024.0F/minsize;
					Matrix matrix = new Matrix();
					/** 旋转图片 动作 */
					matrix.postRotate(90);
				/** 缩放图片动作 */
					matrix.postScale(sx, sx);
					Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap,0,0,mBitmap.getWidth(), mBitmap.getHeight(),matrix, false);
					if(rotaBitmap!=null) {
						saveJpeg(rotaBitmap);
						focusview.setVisibility(View.GONE);   // 设置对焦框不可见
					} else {
						T.showShort(CameraActivity.this, getResources().getString(R.string.take_photo_error));
					}
				} else {
					T.showShort(CameraActivity.this, getResources().getString(R.string.take_photo_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(CameraActivity.this, getResources().getString(R.string.take_photo_error));
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				camera.startPreview();
				T.showShort(CameraActivity.this, getResources().getString(R.string.take_photo_error_oom));
			}
			// The decoded source bitmap is recycled here; the rotated copy is recycled inside
			// saveJpeg.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
	  if (v.getId() == R.id.photo_album){
		  Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
          photoPickerIntent.setType("image/*");
          startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
	  } else if (v.getId() == R.id.camera_photo) {
		  try {
			// If the last focus succeeded, the shot is taken at once; otherwise takenphoto is set
			// and focusing starts, and onAutoFocus then shoots. Exceptions here are ignored.
			if (foucesuccess){
				mCamera.takePicture(shutter, null, mPictureCallback);
			} else {
				takenphoto = true;
			   mCamera.autoFocus(this);}
			  }catch(Exception e){}
		}
		if(v.getId() == R.id.price) {
			if(!popupWindow.isShowing()) {
				 popupWindow.showAsDropDown(v,0,0);
			}
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}
	
	@Override
	protected void onKeyBack() {
		// Closes without calling setResult, so the caller receives the default cancelled result.
		finish();
	}

	@Override
	protected void onGestureBack() {

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.cameram, menu);
		// mFlashMenuItem is kept so that flash taps can swap its icon.
		mFlashMenuItem = menu.findItem(R.id.flash);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = true;
		Camera.Parameters parameters ;
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.flash:
				// Each tap reads the current parameters, changes only the flash mode and writes
				// them back to the camera.
				parameters = mCamera.getParameters();
				switch (flash) {
				case 0:
					flash = 1;
					mFlashMenuItem.setIcon(R.drawable.photoflash_open);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					break;
				case 1:
					flash = 2;
					mFlashMenuItem.setIcon(R.drawable.photoflash_off);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				case 2:
					flash = 0;
					mFlashMenuItem.setIcon(R.drawable.photoflash_auto);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				}
				// a camera without torch or flash refuses the mode
				try {
				mCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				returnvalue = super.onOptionsItemSelected(item);
				break;
		}
		return returnvalue;
	}
}
