/*
 * Static helpers for the app's image handling. They launch the crop, preview and network-picker
 * screens with request codes, decode image files into bitmaps that are downscaled and turned
 * upright from their EXIF orientation, write JPEG thumbnails, resolve drawables by name, and build
 * fixed scratch paths for camera and crop photos. The launchers come in Activity and fragment
 * pairs that build the same Intent and differ only in which component receives onActivityResult.
 * The decoders share one pattern: read the bounds with inJustDecodeBounds, choose an inSampleSize,
 * then retry the decode with a larger sample size after each OutOfMemoryError, up to a cap.
 * deleteCameraPhotoFile removes the same path that getCameraPhotoPath builds, because it gets the
 * path by calling that method.
 */
package com.vellania.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageButton;

import com.midatra.friend.SelectNetworkActivity;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.NetImageBase;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * ImageUtils - Helper class for image manipulating.
 */
public class ImageUtils {
	
	
    
    /**
     * Deletes the file at the fixed path from getCameraPhotoPath; building that path also creates
     * the image directory if it is missing.
     */
    public static void deleteCameraPhotoFile(Context aContext){
    	String strphoto=getCameraPhotoPath(aContext);
    	PublicFunction.delFile(strphoto);
    }
    
    /**
     * The result comes back to the fragment's onActivityResult under requestcode. The "search"
     * extra is added only for a non-null, non-empty query, so the receiving screen sees no key at
     * all rather than an empty string.
     */
    public static void selectNetworkActivity(BaseFragment aBaseFragment,String aSearchContent,int requestcode){
		Intent intent=new Intent(aBaseFragment.getActivity(), SelectNetworkActivity.class);
		if(aSearchContent!=null&&aSearchContent.length()>0){
			intent.putExtra("search", aSearchContent);
		}
		aBaseFragment.startActivityForResult(intent, requestcode);
	}
    

	/**
	 * Activity counterpart of the fragment overload above; it builds the same Intent.
	 */
	public static void selectNetworkActivity(BaseActivity activity,String aSearchContent,int requestcode){
		Intent intent=new Intent(activity, SelectNetworkActivity.class);
		if(aSearchContent!=null&&aSearchContent.length()>0){
			intent.putExtra("search", aSearchContent);
		}
		activity.startActivityForResult(intent, requestcode);
	}
	
    /**
     * Start crop image
     * 
     * @param aImagePath
     * @param aOutCropX
     * @param aOutCropY
     * @param aRequestCode
     */
    public static void StartCropImage(Activity aActivity, String aImagePath, int aOutCropX, int aOutCropY, int aRequestCode)
    {
    	Intent i = new Intent(aActivity, CropImageActivity.class);
        // No "iscrop" extra is sent, which is what separates this from showPreviewImage with the
        // same arguments.
        i.putExtra("path", aImagePath);
        aActivity.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Start crop image
     * 
     * @param aImagePath
     * @param aOutCropX
     * @param aOutCropY
     * @param aRequestCode
     */
    
    public static void StartCropImage(BaseFragment aFragment, String aImagePath, int aOutCropX, int aOutCropY, int aRequestCode){
    	Intent i = new Intent(aFragment.getActivity(), CropImageActivity.class);
        i.putExtra("path", aImagePath);
        aFragment.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Start crop network image
     * 
     * @param aNetImageBase
     * @param aRequestCode
     */
    
    public static void StartCropNetworkImage(BaseFragment aFragment, NetImageBase aNetImageBase, int aRequestCode){
    	Intent i = new Intent(aFragment.getActivity(), CropImageActivity.class);
    	// The network image object itself travels under "netimage" instead of a path, so
    	// NetImageBase has to be a type that putExtra accepts, such as Serializable or Parcelable.
    	i.putExtra("netimage", aNetImageBase);
    	aFragment.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Start crop network image
     * 
     * @param aNetImageBase
     * @param aRequestCode
     */
    
    public static void StartCropNetworkImage(Activity aActivity, NetImageBase aNetImageBase, int aRequestCode){
    	Intent i = new Intent(aActivity, CropImageActivity.class);
    	i.putExtra("netimage", aNetImageBase);
    	aActivity.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Show image preview without cropping
     * 
     * @param aPath
     * @param aRequestCode
     */
    public static void showPreviewImage(Activity aActivity, String aPath,  int aRequestCode){
    	Intent i = new Intent(aActivity, CropImageActivity.class);
        i.putExtra("path", aPath);
        // Setting "iscrop" to false is the only difference from StartCropImage(Activity, String,
        // ...).
        i.putExtra("iscrop", false);
        aActivity.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Show image preview without cropping
     * 
     * @param aPath
     * @param aRequestCode
     */
    
    public static void showPreviewImage(BaseFragment aFragment, String aPath, int aRequestCode){
    	Intent i = new Intent(aFragment.getActivity(), CropImageActivity.class);
        i.putExtra("path", aPath);
        i.putExtra("iscrop", false);
        aFragment.startActivityForResult(i, aRequestCode);
    }
    
    
    /**
     * Show network image preview without cropping
     * 
     * @param aNetImageBase
     * @param aRequestCode
     */
    public static void showPreviewImage(Activity aActivity, NetImageBase aNetImageBase, int aRequestCode){
    	Intent i = new Intent(aActivity, CropImageActivity.class);
    	i.putExtra("netimage", aNetImageBase);
    	i.putExtra("iscrop", false);
    	aActivity.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Show network image preview without cropping
     * 
     * @param aNetImageBase
     * @param aRequestCode
     */
    
    public static void showPreviewImage(BaseFragment aFragment, NetImageBase aNetImageBase, int aRequestCode){
    	Intent i = new Intent(aFragment.getActivity(), CropImageActivity.class);
    	i.putExtra("netimage", aNetImageBase);
    	i.putExtra("iscrop", false);
    	// Only this overload also sets "preview" to true; the other three preview launchers send
    	// just "iscrop".
    	i.putExtra("preview", true);
    	aFragment.startActivityForResult(i, aRequestCode);
    }
    
    /**
     * Get Bitmap size
     * 
     * @param bitmap
     * @return
     */
    @SuppressLint("NewApi")
    public static long getBitmapsize(Bitmap bitmap) {
        // A null bitmap gives 0. On older versions the size is row bytes times height: a 100x50
        // ARGB_8888 bitmap has 400 row bytes, so 400 * 50 = 20000. The product is computed as an
        // int and widened to long on return.
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getByteCount();
            }
            // 在低版本中用一行的字节x高度
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return 0;

    }

	public static void  createThumb(String aImagePath) throws Exception {
		// Writes aImagePath + ".thumb" as a quality-100 JPEG whose longer side is reduced by about
		// longer side / 100. A missing or empty file produces nothing, and no thumb is written if
		// every decode attempt fails.
		File file = new File(aImagePath);
		if (file.exists()&&file.length()>0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// If the bounds decode cannot read the file, outWidth and outHeight are -1, so maxsize
			// is -1, be becomes 0 and is then raised to 1 below.
			int maxsize = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;			
				// For example, a 4000x3000 image gives maxsize 4000 and be 40, aiming for roughly
				// 100 px on the long side.
				int be = maxsize / 100; // 默认缩放比例
				if (be <=0) {
					be = 1;
				}
				options.inSampleSize = be;
	
				options.inJustDecodeBounds = false;
				
				Bitmap Thumbnails=null;
				// The do-while makes at least one attempt. Each OutOfMemoryError raises the sample
				// size by one, and the loop stops once it passes 16, so a starting be of 40 gets
				// exactly one attempt.
				do {
					try {
						Thumbnails = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						// only an OutOfMemoryError is worth a retry with a larger sample size
						break;
					} catch (Exception e) {
						e.printStackTrace();
						// Any other exception ends the loop with Thumbnails still null, so nothing
						// is saved.
						break;
					}catch (OutOfMemoryError e) {
						options.inSampleSize++;
						BFLOG.e("OutOfMemoryError", e.toString());
					}
				} while (options.inSampleSize <= 16);
				
				if(Thumbnails!=null)
				{
					saveBitmap(Thumbnails,100, new File(aImagePath + ".thumb"));
				}
		}		
	}

    /**
     * Compresses bm as JPEG at quality 0–100 into aFile, replacing its contents. It returns true
     * once the flush and close finish, and false if the file can't be opened or an IOException
     * occurs.
     */
    public static boolean saveBitmap(Bitmap bm, int quality,File aFile)
    {
    
     boolean ret=false;
     BufferedOutputStream bos = null;
     try
     {
     bos = new BufferedOutputStream(new FileOutputStream(aFile));
     bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		
		
     bos.flush();
     bos.close();
     ret=true;
     } catch (FileNotFoundException e)
     {
           e.printStackTrace();
     } catch (IOException e)
     {
           e.printStackTrace();
     } finally
     {
           // Runs on every path, so the stream is closed even when compress or flush throws.
           PublicFunction.closeQuietly(bos);
     }
     return ret;
    }
    
    /**
     * Get drawable by Android resource name
     * 
     * @param aContext
     * @param aResName
     * @return
     */
    
    public static Drawable GetDrawableByResName(Context aContext, String aResName){
    	Drawable ret = null;
    	String iconName = aResName.replace("res://", "").replace(".png", "").toLowerCase(Locale.ENGLISH);
    	int indentify = GetResIdByResName(aContext, iconName);
    	// getIdentifier returns 0 for an unknown name, so the result is null rather than an
    	// exception.
    	if (indentify > 0){
    		ret = GetDrawableByResId(aContext, indentify);
    	}
    	return ret;
    }
    
    /**
     * Get Android resource id by resource name
     * 
     * @param aContext
     * @param aResName
     * @return
     */
    
    public static int GetResIdByResName(Context aContext, String aResName){
    	String iconName = aResName.replace("res://", "").replace(".png", "").toLowerCase(Locale.ENGLISH);
    	// The fully qualified "package:drawable/name" string lets getIdentifier take null for both
    	// type and package; only drawables in this app's own package are found.
    	int indentify = aContext.getResources().getIdentifier(
    			  aContext.getPackageName()+ ":drawable/" + iconName, null, null);
    	return indentify;
    }
    
    /**
     * Get bitmap by Android resource id
     * 
     * @param aContext
     * @param aDrawableId
     * @return
     */
    
    public static Bitmap GetBitmapByResId(Context aContext, int aDrawableId){
    	Drawable bmp = aContext.getResources().getDrawable(aDrawableId);
    	// Goes through Drawable2Bitmap, so the resource must load as a BitmapDrawable (a plain
    	// image, not, for example, a shape XML); otherwise the cast throws ClassCastException.
    	return Drawable2Bitmap(bmp);
    	 
    }
    
    /**
     * Get Drawable by Android resource id
     * 
     * @param aContext
     * @param aDrawableId
     * @return
     */
    
    public static Drawable GetDrawableByResId(Context aContext, int aDrawableId){
    	return aContext.getResources().getDrawable(aDrawableId);
    }
    
    /**
     * Convert bitmap to drawable
     * 
     * @param aBitmap
     */
    
    public static Drawable Bitmap2Drawable(Context aContext, Bitmap aBitmap){
    	BitmapDrawable drawable = null;
    	if (aBitmap != null){
    		drawable = new BitmapDrawable(aBitmap);
    		// Setting the target density to the display metrics makes the drawable size and draw
    		// itself for the screen's density.
    		drawable.setTargetDensity(aContext.getResources().getDisplayMetrics());
    	}
    	return drawable;
    }
    
    /**
     * Convert drawable to bitmap
     * 
     * @param aDrawable
     */
    
    public static Bitmap Drawable2Bitmap(Drawable aDrawable){
    	// A null drawable passes through as null; any other Drawable must be a BitmapDrawable, or
    	// the cast throws ClassCastException.
    	return (aDrawable != null ? ((BitmapDrawable)aDrawable).getBitmap() : null);
    }
    
    /**
     * change drawable color when it is highlight mode or not.
     * 
     * @param view
     * @param isClick
     */
    public static void setDarkImage(ImageButton view, boolean isClick) {
		// Each color matrix is 4x5, row-major, with rows for R, G, B and A. In BT_SELECTED each
		// color row has an offset of -50, so a pixel (200, 120, 40) becomes (150, 70, 0) after
		// clamping, and alpha is left unchanged. BT_NOT_SELECTED is the identity matrix and
		// restores the original colors.
		float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50,
				0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };

		float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		ColorMatrixColorFilter colorFilter = null;
		if (isClick) {
			// 改变高亮的的效果 -50 --- 50 越小图片越黑
			colorFilter = new ColorMatrixColorFilter(BT_SELECTED);
		} else {
			colorFilter = new ColorMatrixColorFilter(BT_NOT_SELECTED);
		}
		// The button must already have a drawable. Setting that same drawable again afterwards
		// makes the button redraw with the new filter.
		view.getDrawable().setColorFilter(colorFilter);
		view.setImageDrawable(view.getDrawable());
	}
	
	/**
     * Get Picture save into file path
     * 
     * @return
     */
    public static String getCameraPhotoPath(Context aContext){
    	String filepath=null;
    	// FROYO and later use the app-specific external files directory; older versions fall back
    	// to an image folder under the device data directory. In both cases the folder is created
    	// if missing and the file name is fixed, so every call returns the same path and each new
    	// photo overwrites the last one.
    	if (PublicFunction.getOsBuildVersion() >= Build.VERSION_CODES.FROYO)
	    {
			String dirpath = aContext.getExternalFilesDir(null).getAbsoluteFile()+"/image";  
			File file = new File(dirpath);
			if(!file.exists()){
				file.mkdirs();
			}			
			filepath = dirpath+"/cameraphoto.jpg.frd";
		}
		else
		{
			
			String dirpath = Environment.getDataDirectory().getAbsolutePath() + "/image"; 
			File file = new File(dirpath);
			if(!file.exists()){
				file.mkdirs();
			}			
			filepath = dirpath+"/cameraphoto.jpg.frd";
		}
	
		return filepath;
    }
    
    /**
     * Get crop photo save into file path
     * 
     * @return
     */
    public static String getCropPhotoDirFilePath(Context aContext){
    	// Same layout as getCameraPhotoPath but with its own fixed name, so a crop result and a
    	// camera photo can sit side by side in the same folder.
    	String filepath=null;
    	if (PublicFunction.getOsBuildVersion() >= Build.VERSION_CODES.FROYO)
	    {
			String dirpath = aContext.getExternalFilesDir(null).getAbsoluteFile()+"/image";  
			File file = new File(dirpath);
			if(!file.exists()){
				file.mkdirs();
			}			
			filepath = dirpath+"/cropphoto.jpg.frd";
		}
		else
		{
			
			String dirpath = Environment.getDataDirectory().getAbsolutePath() + "/image"; 
			File file = new File(dirpath);
			if(!file.exists()){
				file.mkdirs();
			}			
			filepath = dirpath+"/cropphoto.jpg.frd";
		}
		
		return filepath;
    }
	
	
	
	/**
	 * Open image file
	 * @param aImageName
	 * @return
	 */
	public static final Bitmap File2BitmapHW(String aImageName,int aWidth,int aHeight){
		// Decodes the file downsampled toward a target of aWidth by aHeight and rotated upright
		// from EXIF. It returns null for a null or empty name, a missing or empty file, an
		// undecodable image, or a failed decode.
		Bitmap  aTmpBitmp=null;
    	Bitmap  ret=null;
    	if(aImageName==null||aImageName.length()<=0) return ret;
    	File imageFile=new File(aImageName);
    	if(!imageFile.exists()||imageFile.length()<=0){
    		return ret;
    	}
    	
    	try{
    		//-加载图片的大小
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 不去真的解析图片，只是获取图片的头部信息，包含宽高等
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            
            float degrees=0;
            if(options.mCancel||options.outWidth == -1||options.outHeight==-1) //如果文件打开失败
            {
            	BFLOG.e("File2BitmapHW", "alert!!!"+options.mCancel+options.outWidth+" "+options.outHeight);
            	ret=null;
            	return ret;
            }else{
            	// outWidth and outHeight are only results of the bounds pass; overwriting them
            	// does not steer the next decode, which inSampleSize controls.
            	options.outHeight=aHeight;
            	options.outWidth=aWidth;
            	int maxsize = (aHeight > aWidth) ? aHeight : aWidth;
        		try {
        			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        			
        			// The sample size comes from the EXIF image width, with 1000 used when the tag
        			// is absent, not from the bounds just decoded.
        			int picwidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1000);

        			if(orientation == ExifInterface.ORIENTATION_NORMAL)
        				degrees=0;
        			else if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
        				degrees=90;
        			else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
        				degrees=180;
        			else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
        				degrees=270;
        			// For example, picwidth 4000 with an 800x600 target gives maxsize 800 and be
        			// 5. If both target sides are 0, this divides by zero; the ArithmeticException
        			// escapes the IOException catch and reaches the outer catch, which returns
        			// null.
        			int be = picwidth / maxsize; // 默认缩放比例
        			if (be <=0) be = 1;
        			options.inJustDecodeBounds = false;
                	options.inSampleSize = be;
        		
        		} catch (IOException e) {
        			e.printStackTrace();
        			// Without EXIF data the sample size keeps its default of 0, which
        			// BitmapFactory treats as 1, so the image is decoded at full size and not
        			// rotated.
        			options.inJustDecodeBounds = false;
        		}        	
        	
            }
            
            aTmpBitmp=null;
			// The loop ends on a bitmap, a null decode, a non-memory exception, or once
			// OutOfMemoryError pushes inSampleSize past 8. Starting from 5, decodes are tried at
			// 5, 6, 7 and 8; starting from 20, only one attempt is made.
			while(aTmpBitmp==null)
			{
				try {
					aTmpBitmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
					// only an OutOfMemoryError is worth a retry with a larger sample size
					if(aTmpBitmp==null) break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}catch (OutOfMemoryError e) {
					options.inSampleSize++;
					BFLOG.e("OutOfMemoryError", e.toString());
				}
				if(options.inSampleSize>8) break;	
			}
			
			if (aTmpBitmp!=null)
			{
				if(degrees!=0){		
					Matrix localMatrix1 = new Matrix();
					localMatrix1.reset();
					// The rotation turns about the bitmap's centre, and createBitmap sizes the
					// result to the rotated bounds, so 90 or 270 degrees swap width and height: an
					// 800x600 bitmap becomes 600x800.
					localMatrix1.setRotate(degrees,aTmpBitmp.getWidth() / 2, aTmpBitmp.getHeight() / 2);
					try {
						ret=Bitmap.createBitmap(aTmpBitmp, 0, 0, aTmpBitmp.getWidth(), aTmpBitmp.getHeight(),localMatrix1, true);
					} catch (OutOfMemoryError e) {
						BFLOG.e("OutOfMemoryError", e.toString());
					}
					// The unrotated source is recycled even when the rotated copy failed with
					// OutOfMemoryError, and in that case null is returned.
					aTmpBitmp.recycle();
				}
				else ret = aTmpBitmp;
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}catch (OutOfMemoryError e) {
			BFLOG.e("OutOfMemoryError", e.toString());
		}
    	
		return ret;
	}
	
	
	/**
	 * Get image MIME type
	 * 
	 * @param aFilePath
	 * @return
	 */
	public static String getImageFormat(String aFilePath){
		// The "jpeg" default is kept only if the bounds decode throws. Otherwise outMimeType is
		// returned, which is a full type such as "image/png", or null when the file can't be
		// decoded.
		String ret = "jpeg";
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();       
			opts.inJustDecodeBounds = true;   
			BitmapFactory.decodeFile(aFilePath,opts);
			ret = opts.outMimeType;
		}catch(Exception ex){
			BFLOG.e("getImageFormat", ex.toString());
		}
		return ret;
	}
	
	
	/**
	 * Open image file
	 * @param aImageFilePath
	 * @return
	 */
	public static final Bitmap File2Bitmap(File aImageFilePath){
		// Works like File2BitmapHW but starts at full size (inSampleSize 1). When EXIF can't be
		// read, the outer IOException catch returns null instead of decoding without rotation.
		Bitmap ret=null;
    	if(aImageFilePath==null||!aImageFilePath.exists()) return ret;
    	long length=aImageFilePath.length();
    	try{
    		if(length>0){
    			//-加载图片的大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 不去真的解析图片，只是获取图片的头部信息，包含宽高等
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(aImageFilePath.getAbsolutePath(), options);
                //-如果文件打开失败，或者文件不是图片格式，返回null
                if(options.mCancel || options.outWidth == -1 || options.outHeight == -1){
                	BFLOG.e("File2BitmapHW", "alert!!!"+options.mCancel+options.outWidth+" "+options.outHeight);
                	return ret;
                }
                else{
                	float degrees=0;
                	ExifInterface exif = new ExifInterface(aImageFilePath.getAbsolutePath());
                	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            		// Only the three pure rotations are mapped; flip and transpose orientations
            		// leave degrees at 0, so those images are returned unrotated.
            		if(orientation == ExifInterface.ORIENTATION_NORMAL)
            			degrees=0;
            		else if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
            			degrees=90;
            		else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
            			degrees=180;
            		else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
            			degrees=270;
                	//-加载图片，需要去真的解析图像内容
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    Bitmap  orgBit=null;
                    int trytimes=0;
        			// trytimes counts only decodes that return without throwing, so a decode that
        			// keeps returning null is repeated until trytimes exceeds 8, which is nine
        			// attempts. OutOfMemoryError raises the sample size by one each time, so sizes
        			// 1 through 8 are tried before giving up.
        			while(orgBit==null){
        				try {
        					orgBit = BitmapFactory.decodeFile(aImageFilePath.getAbsolutePath(), options);
        					trytimes++;
        				} catch (Exception e) {
        					e.printStackTrace();
        					break;
        				}catch (OutOfMemoryError e) {
        					options.inSampleSize++;
        					BFLOG.e("OutOfMemoryError", e.toString());
        				}
        				if(options.inSampleSize>8) break;
        				if(trytimes>8){
        					break;
        				}
        			}
        			if(orgBit!=null){
        				if(degrees!=0){		
        					Matrix localMatrix1 = new Matrix();
        					localMatrix1.reset();
        					localMatrix1.setRotate(degrees,orgBit.getWidth() / 2, orgBit.getHeight() / 2);
        					try {
        						ret=Bitmap.createBitmap(orgBit, 0, 0, orgBit.getWidth(), orgBit.getHeight(),localMatrix1, true);
        					} catch (OutOfMemoryError e) {
        						BFLOG.e("OutOfMemoryError", e.toString());
        					}
        					// Recycled whether or not the rotated copy was created; after an
        					// OutOfMemoryError above, null is returned.
        					orgBit.recycle();
        				}
        				else ret = orgBit;
        			}
                }
    		}
    	}catch(IOException e){
    		//-读取EXIF信息失败
    		e.printStackTrace();
    	}
    	
		return ret;
	}
	
	
	/**
	 * Open image file
	 * @param aImageName
	 * @return
	 */
	public static final Bitmap File2Bitmap(String aImageName){
		Bitmap ret=null;
		// Wraps the name in a File and delegates, so every check and the decode itself happen in
		// File2Bitmap(File).
		File file=new File(aImageName);
		ret=File2Bitmap(file);
		return ret;
	}

}
