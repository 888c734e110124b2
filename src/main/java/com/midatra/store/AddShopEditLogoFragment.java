/*
 * Lets the user pick a store logo from the gallery, the camera or a network image picker, has it
 * cropped to 500 by 500, shows a half-scaled preview, uploads it and then hands phone, country
 * code, name and the uploaded image id to the host activity's location step. setData supplies the
 * values that are passed along. These values, together with the image path and id, survive
 * recreation through the saved-state bundle. Gallery and camera results both lead to the crop
 * screen, and only a crop result sets imagepath and redraws the preview. The next menu item calls
 * donext, which uploads first when no id is held and moves on once one is.
 */
package com.midatra.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.vellania.camera.ImageTools;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.StoreLogos;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class AddShopEditLogoFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Request codes that onActivityResult uses to tell results apart; the crop code is also given to
   * the network picker, so its result is read the same way as a finished crop.
   */
  private final static int REQUESTCODE_PICK_IMAGE = 1;
  private final static int REQUESTCODE_CROPIMAGE = 2;
  private final static int REQUESTCODE_OPENCAMERA = 3;
  private String shopnamestr;
  private String imagepath;
  private ImageView camera;
  private Dialog dialog;
  private String code, phone;
  /**
   * Id returned by the upload of the current imagepath, or -1 while that image has not been
   * uploaded; donext chooses between uploading and moving on by this value.
   */
  private int imageid = -1;
  /**
   * Preview bitmap held by this fragment; it is recycled before a new one replaces it and again in
   * onDestroy.
   */
  private Bitmap rotaBitmap;

  public void setData(String countrycode, String phones, String aName) {
    phone = phones;
    code = countrycode;
    shopnamestr = aName;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root view is kept when the view is recreated, so on reuse it is first detached from its
    // old parent, because a view with a parent cannot be added to another one.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.addshop_add_logo, container, false);
    } else {
      ViewGroup parentview = (ViewGroup) mRootView.getParent();
      if (parentview != null) {
        parentview.removeView(mRootView);
      }
    }
    setTitle(R.string.addshop_input_photo_title);
    // initview blanks the image, which is why a restored logo is redrawn afterwards in
    // onViewCreated.
    initview();
    return mRootView;
  }



  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read back in onViewCreated.
    outState.putString("ccode", code);
    outState.putString("phonenumber", phone);
    outState.putString("name", shopnamestr);
    outState.putString("imagepath", imagepath);
    outState.putInt("imageid", imageid);
  }

  private void initview() {
    camera = (ImageView) mRootView.findViewById(R.id.add_shop_take_photo);
    camera.setImageBitmap(null);
    camera.setOnClickListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState != null) {
      code = savedInstanceState.getString("ccode");
      phone = savedInstanceState.getString("phonenumber");
      shopnamestr = savedInstanceState.getString("name");
      imagepath = savedInstanceState.getString("imagepath");
      imageid = savedInstanceState.getInt("imageid");
      // Only a non-empty path is decoded; if decoding fails the trace is printed and the image
      // stays blank.
      if (imagepath != null && imagepath.length() > 0) {
        try {
          updateStoreLogo();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // One listener serves the logo view and the rows of the chooser dialog; each row dismisses the
    // dialog before launching its picker.
    if (v.getId() == R.id.add_shop_take_photo) {
      Select_headimg_Dialog();
    } else if (v.getId() == R.id.cancel) {
      if (dialog != null) {
        dialog.dismiss();
      }
    } else if (v.getId() == R.id.xiangce) {
      if (dialog != null) {
        dialog.dismiss();
      }
      Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
      photoPickerIntent.setType("image/*");
      startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
    } else if (v.getId() == R.id.paizhao) {
      if (dialog != null) {
        dialog.dismiss();
      }
      PublicFunction.openCamera(this, REQUESTCODE_OPENCAMERA);
    } else if (v.getId() == R.id.netimage) {
      if (dialog != null) {
        dialog.dismiss();
      }
      // The network picker reports back under the crop request code, so its result is handled like
      // a crop, by reading "cropimagepath".
      ImageUtils.selectNetworkActivity(this, shopnamestr, REQUESTCODE_CROPIMAGE);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    PublicFunction.setFragmentFlag(2);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    shopnamestr = null;
    if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
      rotaBitmap.recycle();
      rotaBitmap = null;
    }
    camera = null;
    imagepath = null;
    dialog = null;
    imageid = -1;
    phone = null;
    code = null;
  }

  /**
   * Decodes imagepath in two passes: the first reads only the bounds so ImageTools can pick a
   * sample size, and the second decodes the sampled pixels. The matrix then halves both sides, so
   * a 150 by 150 decode becomes a 75 by 75 preview. Callers catch any exception from here.
   */
  private void updateStoreLogo() throws Exception {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagepath, opts);
    opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 22500);
    opts.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(imagepath, opts);
    Matrix matrix = new Matrix();
    matrix.postScale((float) (0.5), (float) (0.5));
    // The old preview is recycled before the new one is made, so at most one preview bitmap is
    // held.
    if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
      rotaBitmap.recycle();
      rotaBitmap = null;
    }
    rotaBitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    camera.setImageBitmap(rotaBitmap);
  }


  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    switch (requestCode) {
      case REQUESTCODE_PICK_IMAGE:
        // A result without an intent, for example when the user backs out, leaves the state
        // unchanged.
        if (data != null) {
          ImageUtils.StartCropImage(this, PublicFunction.getPath(data.getData(), getActivity()),
              500, 500, REQUESTCODE_CROPIMAGE);
        }
        break;
      case REQUESTCODE_CROPIMAGE:
        if (data != null) {
          try {
            imagepath = data.getExtras().getString("cropimagepath");
            // A new crop resets the id so donext uploads this image instead of reusing the id of
            // an earlier one.
            imageid = -1;
            updateStoreLogo();
          } catch (Exception e) {
            e.printStackTrace();
            // Shown when reading the crop path or decoding the cropped file fails.
            T.showLong(R.string.crop_getimage_fail);
          }
        }
        break;
      case REQUESTCODE_OPENCAMERA:
        if (data != null) {
          // The camera's saved file goes through the same 500 by 500 crop as a gallery pick.
          String pathStr = data.getExtras().getString("cameraSavePath");
          ImageUtils.StartCropImage(this, pathStr, 500, 500, REQUESTCODE_CROPIMAGE);
        }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.addshop, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    if (item.getItemId() == android.R.id.home) {
      back();
    } else if (item.getItemId() == R.id.next) {
      donext();
    } else {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  private void donext() {
    // No image gives a message, an image without an id is uploaded, and an uploaded image moves on
    // to the location step.
    if (imagepath == null || imagepath.length() == 0) {
      T.showLong(R.string.nologomessage);

    } else if (imageid == -1) {
      sendImg();
    } else {
      showLocationView();
    }
  }


  /**
   * A new dialog is built on each tap and replaces the dialog field; its rows use this fragment as
   * click listener, so they are handled in onClick.
   */
  private void Select_headimg_Dialog() {
    View viewList = View.inflate(getActivity(), R.layout.search_select_dialog, null);
    dialog = new Dialog(getActivity(), R.style.dialog);
    dialog.setContentView(viewList);
    RelativeLayout cancel = (RelativeLayout) viewList.findViewById(R.id.cancel);
    TextView dialog_title = (TextView) viewList.findViewById(R.id.dialog_title);
    dialog_title.setText(getString(R.string.setstorelogo));
    LinearLayout xiangce = (LinearLayout) viewList.findViewById(R.id.xiangce);
    LinearLayout paizhao = (LinearLayout) viewList.findViewById(R.id.paizhao);
    LinearLayout netimage = (LinearLayout) viewList.findViewById(R.id.netimage);

    xiangce.setOnClickListener(this);
    paizhao.setOnClickListener(this);
    netimage.setOnClickListener(this);
    cancel.setOnClickListener(this);
    dialog.show();
  }

  /**
   * Loads a remote logo into the preview view from the logo's picture url and id; imagepath and
   * imageid are left as they are, so donext still asks for a local image.
   */
  public void setLogo(StoreLogos logo) {
    String avatarurl =
        ApiConfig.getIconPicUrl(logo.getLogo().getPic_url(), logo.getLogo().getPic_id());
    AsyncImageLoader.setAsynAvatarImages(camera, avatarurl);
  }

  private void sendImg() {
    // The progress dialog stays up until an error or cancel callback, or until onPause.
    showLoadingProgressDialog(getActivity().getResources().getString(R.string.uploadlogo));

    ApiImage.getInstance().uploadImage(getActivity(), imagepath,
        new UploadFileSocket.UploadFileSocketListener() {
          @Override
          public void OnUploadPercentage(String aFileName, float aPercent) {}

          @Override
          public void OnStart(String aFileName) {

          }

          @Override
          public void OnFinish(String aFileName, String aImageID) {
            // The returned id string becomes imageid and donext runs again; with imagepath set and
            // the id no longer -1, it continues to the location step.
            imageid = Integer.valueOf(aImageID);
            donext();
          }

          @Override
          public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
            BFLOG.e("OnError", "UPLOADFILECODE:" + aCode);
            // On error the progress dialog is closed and a network message is shown; exceptions
            // from showing it, such as when the fragment is no longer attached, are ignored.
            dismissProgressDialog();
            try {
              T.showShort(getActivity(), getActivity().getResources().getString(
                  R.string.network_error));
            } catch (Exception e) {
            }
          }

          @Override
          public void OnCancel(String aFileName) {
            dismissProgressDialog();
            T.showShort(getActivity(), getActivity().getResources().getString(
                R.string.network_error));
            BFLOG.e("OnError", "OnCancel");
          }
        });
  }

  @Override
  public void onPause() {
    super.onPause();
    // The upload progress dialog is closed whenever the fragment leaves the foreground.
    dismissProgressDialog();
  }

  @Override
  public void back() {
    ((AddShopActivity) getBaseActivity()).showAddShopConfirmStoreBaseFragment();
  }

  private void showLocationView() {
    ((AddShopActivity) getBaseActivity()).showLocationView(phone, code, shopnamestr, imageid);
  }

  @Override
  protected void onHandleMessage(Message aMsg) {

  }
}
