/*
 * Lets the signed-in user view and change their avatar, name, sex, birthday and signature, working
 * on the AccountInfo held by the host MyProfileActivity. Field edits are handed to
 * UserProfileUtils and come back through onActivityResult under REQUESTCODE_EDIT_PROFILE, with a
 * "type" extra naming the field. Avatar changes go from a gallery, camera or network pick, through
 * a 500x500 crop, to handleImage. handleImage shows a downsampled preview and uploads the cropped
 * file. The upload's image id is then sent by editProfileAvatarID, and only its success updates
 * the account model, the avatar view and AccountInfoStorage.
 */
package com.midatra.friend.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnEditProfileAvatarListener;
import com.vellania.camera.ImageTools;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.AccountInfo;
import com.vellania.model.Pic;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

public class MyProfileEditIndexFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes route each returning activity in onActivityResult; every avatar path ends
	 * under REQUESTCODE_CROPIMAGE, whose result must carry a "cropimagepath" extra.
	 */
	private static final int REQUESTCODE_EDIT_PROFILE = 1;
	private static final int REQUESTCODE_CROPIMAGE = 2;
	private static final int REQUESTCODE_PICK_IMAGE = 3;
	private static final int REQUESTCODE_CAMERA = 4;

	private AccountInfo mAccountInfo = null;

	private ImageView mAvatarView = null;
	private TextView mNameView = null;
	private TextView mSexView = null;
	private TextView mBirthdayView = null;
	private EmojiTextView mSignatureView = null;
	/**
	 * Keeps the preview bitmap last shown in the avatar view so handleImage can recycle it before
	 * showing a new one.
	 */
	private Bitmap mSelectedAvatarBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile_center_edit_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast fails unless the host is MyProfileActivity; the setters in onActivityResult and
		// editProfileAvatarID write into the object returned here.
		mAccountInfo = ((MyProfileActivity) getBaseActivity()).getAccountInfo();
		return inflater.inflate(R.layout.profile_mine_edit_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first because the set* helpers below write into the views it looks up.
		initView(view);
		setAvatar(mAccountInfo.getUserinfo().getHead());
		setName(mAccountInfo.getUserinfo().getName());
		setBirthday(mAccountInfo.getUserinfo().getBirthday());
		setSignature(mAccountInfo.getUserinfo().getSignature());
		setSex(mAccountInfo.getUserinfo().getSex());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = false;
		// Home returns to the profile summary through back() and reports the event as handled;
		// other items fall through to BaseFragment.
		if (item.getItemId() == android.R.id.home) {
			back();
			back = true;
		} else {
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void onClick(View v) {
		// Rows map to the type codes onActivityResult reads back: 0 name, 1 sex, 2 birthday, 4
		// signature. Sex and birthday are passed as their numbers converted to strings.
		if (v.getId() == R.id.profile_mine_edit_avatar) {
			showSelectImageDialog();
		} else if (v.getId() == R.id.profile_mine_edit_name) {
			showEditProfile(0, mAccountInfo.getUserinfo().getName());
		} else if (v.getId() == R.id.profile_mine_edit_sex) {
			showEditProfile(1, String.valueOf(mAccountInfo.getUserinfo().getSex()));
		} else if (v.getId() == R.id.profile_mine_edit_birthday) {
			showEditProfile(2, String.valueOf(mAccountInfo.getUserinfo().getBirthday()));
		} else if (v.getId() == R.id.profile_mine_edit_signature) {
			showEditProfile(4, mAccountInfo.getUserinfo().getSignature());
		}
	}
	@SuppressWarnings("deprecation")
	private void showSelectImageDialog(){
	    // Every choice in this dialog dismisses it before starting anything. xiangce opens the
	    // system image picker, paizhao the camera helper, and netimage the network picker.
	    View viewList = View.inflate(getBaseActivity(), R.layout.search_select_dialog, null);
        final Dialog dialog = new Dialog(getBaseActivity(),R.style.dialog);
        dialog.setContentView(viewList);
        RelativeLayout cancel = (RelativeLayout)viewList.findViewById(R.id.cancel);
        TextView mtitle = (TextView)viewList.findViewById(R.id.dialog_title);
        mtitle.setText(R.string.setuserlogo_title);
        LinearLayout xiangce = (LinearLayout)viewList.findViewById(R.id.xiangce);
        LinearLayout paizhao = (LinearLayout)viewList.findViewById(R.id.paizhao);
        LinearLayout netimage = (LinearLayout)viewList.findViewById(R.id.netimage);
        
        View.OnClickListener mSelectImageDialog = new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                
                if(v.getId() == R.id.xiangce){
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
                    photoPickerIntent.setType("image/*");  
                    startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);  
                }else if(v.getId() == R.id.paizhao){
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    PublicFunction.openCamera(MyProfileEditIndexFragment.this, REQUESTCODE_CAMERA);
                }else if(v.getId() == R.id.netimage){
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // Uses REQUESTCODE_CROPIMAGE directly, so the network picker's result is
                    // handled by the crop branch and must supply "cropimagepath".
                    ImageUtils.selectNetworkActivity(MyProfileEditIndexFragment.this,null,REQUESTCODE_CROPIMAGE);
                }else if(v.getId() == R.id.cancel){
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
                
            }
        };
        xiangce.setOnClickListener(mSelectImageDialog);
        paizhao.setOnClickListener(mSelectImageDialog);
        netimage.setOnClickListener(mSelectImageDialog);
        cancel.setOnClickListener(mSelectImageDialog);
        dialog.show();
    }  
	
	private void showEditProfile(int aType, String aData) {
		// Passes the user id, type code and current value, asking for a result under
		// REQUESTCODE_EDIT_PROFILE.
		UserProfileUtils.showUserProfileEdit(this, mAccountInfo.getUserinfo().getUser_id(), aType, aData, REQUESTCODE_EDIT_PROFILE);
	}

	private void initView(View aView) {
		aView.findViewById(R.id.profile_mine_edit_avatar).setOnClickListener(this);
		aView.findViewById(R.id.profile_mine_edit_name).setOnClickListener(this);
		aView.findViewById(R.id.profile_mine_edit_sex).setOnClickListener(this);
		aView.findViewById(R.id.profile_mine_edit_birthday).setOnClickListener(this);
		aView.findViewById(R.id.profile_mine_edit_signature).setOnClickListener(this);
		mAvatarView = (ImageView) aView.findViewById(R.id.profile_mine_avatar);
		mNameView = (TextView) aView.findViewById(R.id.profile_mine_edit_name_content);
		mSexView = (TextView) aView.findViewById(R.id.profile_mine_edit_sex_content);
		mBirthdayView = (TextView) aView.findViewById(R.id.profile_mine_edit_birthday_content);
		mSignatureView = (EmojiTextView) aView.findViewById(R.id.profile_mine_edit_signature_content);
	}

	private void setAvatar(Pic aAvatarPic) {
		// Builds the icon-size URL from the pic's URL and id and loads it asynchronously.
		String avatarurl = ApiConfig.getIconPicUrl(aAvatarPic.getPic_url(), aAvatarPic.getPic_id());
		AsyncImageLoader.setAsynAvatarImages(mAvatarView ,avatarurl);
	}

	private void setAvatar(Bitmap aAvatarBit) {
		mAvatarView.setImageBitmap(aAvatarBit);
	}

	private void setName(String aName) {
		mNameView.setText(aName);
	}

	private void setSex(int aSex) {
		// Only 1 selects profile_edit_nan; every other value, including 0, selects
		// profile_edit_nv.
		mSexView.setText((aSex == 1) ? R.string.profile_edit_nan : R.string.profile_edit_nv);
	}

	private void setBirthday(long aBirthday) {
		// getBirthdayLong returns a Long, which is unboxed before getDatetoYYMMdd formats it.
		mBirthdayView.setText(PublicFunction.getDatetoYYMMdd(PublicFunction.getBirthdayLong(aBirthday).longValue()));
	}

	private void setSignature(String aSignature) {
		mSignatureView.setEmojiText(aSignature);
	}

	@Override
	public void back() {
		((MyProfileActivity) getBaseActivity()).showMyProfileFragment();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each edit result updates both mAccountInfo and the on-screen row. A missing data Intent
		// is ignored, and a missing "type" reads as -1, which matches no branch. Name results also
		// carry a "pinyin" value, stored next to the name.
		if(REQUESTCODE_EDIT_PROFILE == requestCode){
		    if(data != null){ 
		      int type = data.getIntExtra("type", -1);
		      if(type == 0){
		          String name = data.getStringExtra("name");
			      String pinyin = data.getStringExtra("pinyin");
			      mAccountInfo.getUserinfo().setName(name);
		    	  mAccountInfo.getUserinfo().setName_pinyin(pinyin); 
		    	  setName(name);
		      }else if(type ==1){
		    	  String sex = data.getStringExtra("sex");
		    	  // The sex comes back as a string and is parsed with String2int before it is
		    	  // stored and shown.
		    	  mAccountInfo.getUserinfo().setSex(PublicFunction.String2int(sex));
		    	  setSex(PublicFunction.String2int(sex));
		      }else if(type == 2){
		    	  // A missing birthday extra defaults to 0, which is stored and displayed.
		    	  long birthdaylong = data.getLongExtra("birthday", 0);
		    	  mAccountInfo.getUserinfo().setBirthday(birthdaylong);
		    	  setBirthday(birthdaylong);
		      }else if(type == 4){
		          String signature = data.getStringExtra("signature");
		          mAccountInfo.getUserinfo().setSignature(signature);
		          setSignature(signature);
		      }
		      
		    }
		}else if(REQUESTCODE_CROPIMAGE == requestCode){
		       if(data != null){
	               String path = data.getExtras().getString("cropimagepath");
	               // A null crop path leaves the avatar unchanged.
	               if (path != null) {
                    handleImage(path);
                }
            }
		}else if(REQUESTCODE_PICK_IMAGE == requestCode){
		       if(data != null){
                   // Turns the picked content Uri into a file path, then asks for a 500x500 crop
                   // that returns under REQUESTCODE_CROPIMAGE.
                   String pathStr =  PublicFunction.getPath(data.getData(),getBaseActivity());
                   ImageUtils.StartCropImage(MyProfileEditIndexFragment.this, pathStr, 500,500,REQUESTCODE_CROPIMAGE);
		       }
		}else if(REQUESTCODE_CAMERA == requestCode){
            if(data != null){
                // The camera result gives the saved photo path in "cameraSavePath", which goes to
                // the same 500x500 crop.
                String pathStr =  data.getExtras().getString("cameraSavePath");
                ImageUtils.StartCropImage(MyProfileEditIndexFragment.this, pathStr, 500,500,REQUESTCODE_CROPIMAGE);
            }
        }
	    
	}
	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills opts with the
	 * dimensions. computeSampleSize then uses them with a 150*150 = 22500 pixel target to pick
	 * inSampleSize, and the second pass decodes the subsampled bitmap. A file that fails to decode
	 * returns null and throws at createBitmap, so it also ends in the toast and skips the upload.
	 */
	private void handleImage(String imagepath){
	    try {
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imagepath, opts);
	        opts.inSampleSize = ImageTools
	                .computeSampleSize(opts,
	                -1, 150 * 150);
	        opts.inJustDecodeBounds = false;
	        Bitmap bitmap = BitmapFactory
	                .decodeFile(imagepath, opts);
	        Matrix matrix = new Matrix();
	        // Halves each side for the preview, e.g. a 300x300 decode becomes 150x150. The upload
	        // still sends the file at imagepath unchanged.
	        matrix.postScale(0.5f, 0.5f);

	        Bitmap tSelectedRotaBitmap = Bitmap
	                .createBitmap(bitmap, 0,
	                        0, bitmap.getWidth(),
	                        bitmap.getHeight(), matrix,
	                        false);
	        // Frees the previous preview's pixels before replacing it; the isRecycled check stops
	        // a second recycle.
	        if(mSelectedAvatarBitmap != null && !mSelectedAvatarBitmap.isRecycled()){
	            mSelectedAvatarBitmap.recycle();
	            mSelectedAvatarBitmap = null;
	        }
	        mSelectedAvatarBitmap = tSelectedRotaBitmap;
	        setAvatar(mSelectedAvatarBitmap);
	        sendimg(imagepath);
	    } catch (Exception e) {
	        com.vellania.util.T
	            .showLong(R.string.crop_getimage_fail);
	    }
	}
	
	private void sendimg(String imagepath) {
        // The progress dialog stays up through the upload and the avatar update that follows it.
        // Upload error or cancel dismisses it here; after OnFinish, the editProfileAvatarID
        // callbacks dismiss it.
        showLoadingProgressDialog(R.string.uploaddata);
        ApiImage.getInstance().uploadImage(getBaseActivity(), imagepath,
                new UploadFileSocket.UploadFileSocketListener() {

                    @Override
                    public void OnUploadPercentage(String aFileName,
                            float aPercent) {

                    }

                    @Override
                    public void OnStart(String aFileName) {

                    }

                    @Override
                    public void OnFinish(String aFileName,
                            String aImageID) {
                        editProfileAvatarID(aImageID);
                    }

                    @Override
                    public void OnError(UploadFileSocket.UPLOADFILECODE aCode,
                            String aFileName) {
                        BFLOG.e("OnError", "UPLOADFILECODE:"
                                + aCode);
                        dismissProgressDialog();
                    }

                    @Override
                    public void OnCancel(String aFileName) {
                        dismissProgressDialog();
                    }
                });
    }
	private void editProfileAvatarID(String imageid){
        // Keeps the request handle in mCurrentRequestHandle, inherited from BaseFragment. Success
        // with a non-null Pic stores it as the head pic, reloads the view by URL and persists it
        // through AccountInfoStorage.editAvatar. A null Pic changes nothing.
        mCurrentRequestHandle = ApiUser.getInstance().editProfileAvatarID(getBaseActivity(), imageid,new OnEditProfileAvatarListener() {
            
            @Override
            public void onSuccess(Pic aPic) {
                dismissProgressDialog();
                if(aPic != null){
                    mAccountInfo.getUserinfo().setHead(aPic);
                    setAvatar(aPic);
                    dismissProgressDialog();
                    AccountInfoStorage.getInstance().editAvatar(aPic);
                }
            }
            
            @Override
            public void onFailure(String aResponseCode) {
                dismissProgressDialog();
            }
        });
    }
    }
