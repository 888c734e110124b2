/*
 * Lets the user pick a store logo, either from a grid of existing logos or from a new image taken
 * from the gallery, the camera or a network image search. Gallery and camera images are cropped to
 * 500x500 and shown as a half-size preview, then uploaded when the user confirms. The flag and
 * logo fields record the current choice, and donext branches on flag. In EditStoreActivity a
 * choice is sent to the server through editLogo, saved locally and returned to the caller before
 * the activity finishes. In AddShopActivity the picture id, plus the preview bitmap for uploads,
 * goes to the confirm fragment, and back() shows that fragment.
 */
package com.midatra.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.ImageGridAdapter;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnEditStoreLogoListener;
import com.vellania.camera.ImageTools;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.Pic;
import com.vellania.model.StoreLogos;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class EditStoreLogoFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Choice state: 0 means nothing chosen yet, 1 means a grid entry is in logo, and 2 means a
     * cropped image is at imagepath; donext picks its action from this value.
     */
    private int flag = 0;

    private ImageView camera;
    /**
     * Path returned by the crop or network-image screen; sendImg uploads the file found here.
     */
    private String imagepath;
    /**
     * Currently chosen logo; after an upload it is replaced by a new StoreLogos that holds only
     * the picture id, and it is cleared after a successful edit or on back() in the edit flow.
     */
    private StoreLogos logo;
    /**
     * Logos shown in the grid; onItemClick indexes it directly with the grid position, so it must
     * match the data given to the adapter.
     */
    private StoreLogos list[];
    private ImageGridAdapter mImageGridAdapter;
    private GridView grid;
    private String shopnamestr;
    private TextView other_photo_tips;
    /**
     * Half-size preview of the cropped image; initview puts it back on the camera view when the
     * view is recreated and is null before any image is chosen.
     */
    private Bitmap rotaBitmap;
    private AddShopConfirmStoreBaseFragment mAddShopConfirmStoreBaseFragment = null;

    /**
     * The network-image screen also reports under this code, so its result, like a crop result,
     * goes straight to handleImage.
     */
    private final int REQUESTCODE_CROPIMAGE = 1;
    private final int REQUESTCODE_PICK_IMAGE = 2;
    private final int REQUESTCODE_CAMERA = 3;

    public EditStoreLogoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.addshopthree, container, false);
        setTitle(R.string.setstorelogo);
        // initview must run first because initMonitor and initdata use the views it looks up.
        initview();
        initMonitor();
        initdata();
        return mRootView;
    }

    /**
     * Sets data.
     *
     * @param aAddShopConfirmStoreBaseFragment the a add shop confirm store base fragment
     * @param aShowName                        the a show name
     * @param aStoreLogos                      the a store logos
     * @param aStoreLogoList                   the a store logo list
     */
    public void setData(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment, String aShowName, StoreLogos aStoreLogos, StoreLogos[] aStoreLogoList ) {
        // Only stores references; initdata reads list and logo later, so in the add flow this must
        // be called before the view is created, while in the edit flow initdata replaces list and
        // shopnamestr with the activity's values.
        shopnamestr = aShowName;
        mAddShopConfirmStoreBaseFragment = aAddShopConfirmStoreBaseFragment;
        logo = aStoreLogos;
        list = aStoreLogoList;
    }

    private void initview() {
        camera = (ImageView) mRootView.findViewById(R.id.camera);
        grid = (GridView) mRootView.findViewById(R.id.grid);
        other_photo_tips = (TextView) mRootView.findViewById(R.id.other_photo_tips);
        camera.setImageBitmap(rotaBitmap);
    }

    /**
     * Fills the grid from list and marks the selected logo by id: the current store's logo in the
     * edit flow, or logo (if set) in the add flow.
     */
    private void initdata() {
        if (getBaseActivity() instanceof EditStoreActivity) {
            list = ((EditStoreActivity) getBaseActivity()).getaStoreLogos();
            shopnamestr = ((EditStoreActivity) getBaseActivity()).getCurrentStoreInfo().getName().getName();
            // Each "%" in the tip text is replaced by the store name.
            other_photo_tips.setText(getString(R.string.store_logos).replace("%", shopnamestr));
        }
        // The adapter is kept across view recreation, so only its data and selection are reset
        // here.
        if (mImageGridAdapter == null) {
            mImageGridAdapter = new ImageGridAdapter(this);
        }
        grid.setAdapter(mImageGridAdapter);
        mImageGridAdapter.setData(list);
        if (getBaseActivity() instanceof EditStoreActivity) {
            mImageGridAdapter.setselected(((EditStoreActivity) getBaseActivity()).getCurrentStoreInfo().getLogo().getId());
        } else if (getBaseActivity() instanceof AddShopActivity) {
            if (logo != null) {
                mImageGridAdapter.setselected(logo.getId());
            }
        }
        grid.setCacheColorHint(Color.TRANSPARENT);
        grid.setNumColumns(3);
        grid.setTextFilterEnabled(true);
        grid.setOnItemClickListener(this);
        // The tip text and grid are hidden together when there is no logo to show, null or empty
        // list alike.
        if (list != null && list.length > 0) {
            other_photo_tips.setVisibility(View.VISIBLE);
            grid.setVisibility(View.VISIBLE);
        } else {
            other_photo_tips.setVisibility(View.GONE);
            grid.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads the logo list and the selected logo from the edit activity.
     */
    public void newDataNotify() {
        if (getBaseActivity() instanceof EditStoreActivity) {
            EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
            list = ma.getaStoreLogos();
            shopnamestr = ma.getCurrentStoreInfo().getName().getName();
            other_photo_tips.setText(getString(R.string.store_logos).replace("%", shopnamestr));
            mImageGridAdapter.setData(list);
            mImageGridAdapter.setselected(ma.getCurrentStoreInfo().getLogo().getId());
        }
    }

    /**
     * Source-choice dialog made by Select_headimg_Dialog; onClick dismisses it before starting any
     * choice.
     */
    private Dialog dialog;
    private View viewList;

    private void initMonitor() {
        camera.setOnClickListener(this);
    }


    /**
     * One handler for the logo view and all four dialog buttons; each source choice closes the
     * dialog and starts an activity whose result arrives in onActivityResult.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.camera) {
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
            // The picked image comes back under REQUESTCODE_PICK_IMAGE and is then sent for
            // cropping.
            startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
        } else if (v.getId() == R.id.paizhao) {
            if (dialog != null) {
                dialog.dismiss();
            }
            PublicFunction.openCamera(this, REQUESTCODE_CAMERA);
        } else if (v.getId() == R.id.netimage) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The store name goes to the network image screen, whose result path is handled like a
            // crop result.
            ImageUtils.selectNetworkActivity(this, shopnamestr, REQUESTCODE_CROPIMAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PublicFunction.setFragmentFlag(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_CROPIMAGE:
                if (data != null) {
                    flag = 2;
                    imagepath = data.getExtras().getString("cropimagepath");
                    handleImage(imagepath);
                }
                break;
            case REQUESTCODE_PICK_IMAGE:
                if (data != null) {
                    // getPath turns the gallery's content URI into a file path for the crop
                    // screen.
                    ImageUtils.StartCropImage(this, PublicFunction.getPath(data.getData(), getActivity()), 500, 500, REQUESTCODE_CROPIMAGE);
                }
                break;
            case REQUESTCODE_CAMERA:
                if (data != null) {
                    // The camera screen returns the saved file path under the "cameraSavePath"
                    // extra.
                    String pathStr = data.getExtras().getString("cameraSavePath");
                    ImageUtils.StartCropImage(this, pathStr, 500, 500, REQUESTCODE_CROPIMAGE);
                }
                break;
        }
    }

    /**
     * Decodes the image in two passes: the first reads only the size into opts, the second decodes
     * the pixels at the sample size worked out from that size.
     */
    private void handleImage(String selectedImage) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImage, opts);
        // The sample size comes from the decoded bounds with the arguments -1 and 500 * 45
        // (22,500).
        opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 500 * 45);
        opts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(selectedImage, opts);
        // If the file cannot be decoded, the earlier preview stays on screen.
        if (bitmap == null) {
            return;
        }

        // 将图片缩小一半
        Matrix matrix = new Matrix();
        matrix.postScale((float) 0.5, (float) 0.5);
        // With this matrix a bitmap decoded at 200x200 becomes 100x100; false turns off filtering
        // while scaling.
        rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        camera.setImageBitmap(rotaBitmap);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getBaseActivity() instanceof EditStoreActivity) {
            inflater.inflate(R.menu.addshop, menu);
            menu.findItem(R.id.next).setIcon(R.drawable.general_title_button_sure);
            menu.findItem(R.id.next).setTitle(null);
        } else if (getBaseActivity() instanceof AddShopActivity) {
            inflater.inflate(R.menu.addshop, menu);
            menu.findItem(R.id.next).setIcon(R.drawable.general_title_button_sure);
            menu.findItem(R.id.next).setTitle(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and next are handled here; any other item is passed to the superclass, whose result
        // is returned.
        boolean isConsume = true;
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.next) {
            donext();
        } else {
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    /**
     * With flag 1 the grid logo is applied again, with flag 2 the cropped image is uploaded, and
     * with flag 0 a toast asks the user to choose a logo.
     */
    private void donext() {
        if (flag == 1) {
            if (getBaseActivity() instanceof EditStoreActivity) {
                EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
                ma.getCurrentStoreInfo().setLogo(logo);
                // false marks an existing logo, so onSuccess keeps its author and time instead of
                // filling them in.
                editLogo(ma, ma.getCurrentStoreInfo().getId(), logo.getId(), logo.getAuthor().getUser_id(), false);
            } else if (getBaseActivity() instanceof AddShopActivity) {
                if (mAddShopConfirmStoreBaseFragment != null) {
                    // For an existing logo no bitmap is passed, only its picture id.
                    mAddShopConfirmStoreBaseFragment.setStoreLogo(null, logo.getLogo().getPic_id());
                }
                back();
            }
        } else if (flag == 2) {
            sendImg();
        } else {
            T.showLong(R.string.setstorelogo_null);
        }
    }

    /**
     * Builds a new dialog on each call and sends all four buttons to onClick, which tells them
     * apart by view id.
     */
    private void Select_headimg_Dialog() {
        viewList = View.inflate(getBaseActivity(),
                R.layout.search_select_dialog, null);
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(viewList);
        RelativeLayout cancel = (RelativeLayout) viewList
                .findViewById(R.id.cancel);
        TextView dialog_title = (TextView) viewList
                .findViewById(R.id.dialog_title);
        dialog_title.setText(getString(R.string.setstorelogo));
        LinearLayout xiangce = (LinearLayout) viewList
                .findViewById(R.id.xiangce);
        LinearLayout paizhao = (LinearLayout) viewList
                .findViewById(R.id.paizhao);
        LinearLayout netimage = (LinearLayout) viewList
                .findViewById(R.id.netimage);
        xiangce.setOnClickListener(this);
        paizhao.setOnClickListener(this);
        netimage.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * A grid tap applies the logo at once, without waiting for the confirm button: the edit flow
     * sends the edit request and the add flow hands back the picture id and returns.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        flag = 1;
        logo = list[position];
        String avatarurl;
        // The icon URL is built from the logo's picture URL and id, then loaded into the logo view
        // in the background.
        avatarurl = ApiConfig.getIconPicUrl(logo.getLogo().getPic_url(),logo.getLogo().getPic_id());
        AsyncImageLoader.setAsynAvatarImages(camera, avatarurl);
        if (getBaseActivity() instanceof EditStoreActivity) {
            EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
            ma.getCurrentStoreInfo().setLogo(logo);
        }
        mImageGridAdapter.setselected(logo.getId());

        if (getBaseActivity() instanceof EditStoreActivity) {
            EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
            ma.getCurrentStoreInfo().setLogo(logo);
            editLogo(ma, ma.getCurrentStoreInfo().getId(), logo.getId(), logo.getAuthor().getUser_id(), false);
        } else if (getBaseActivity() instanceof AddShopActivity) {
            if (mAddShopConfirmStoreBaseFragment != null) {
                mAddShopConfirmStoreBaseFragment.setStoreLogo(null,logo.getLogo().getPic_id());
            }
            back();
        }

    }

    /**
     * Uploads the file at imagepath with a progress dialog shown; the dialog stays open into
     * editLogo in the edit flow, and is closed here in the add flow or on error or cancel.
     */
    private void sendImg() {
        showLoadingProgressDialog(R.string.uploadlogo);
        ApiImage.getInstance().uploadImage(getActivity(), imagepath, new UploadFileSocket.UploadFileSocketListener() {
            @Override
            public void OnUploadPercentage(String aFileName, float aPercent) {

            }

            @Override
            public void OnStart(String aFileName) {

            }

            @Override
            public void OnFinish(String aFileName, String aImageID) {
                logo = new StoreLogos();
                Pic pic = new Pic();
                // Integer.valueOf throws NumberFormatException if the returned image id is not a
                // decimal number.
                pic.setPic_id(Integer.valueOf(aImageID));
                logo.setLogo(pic);
                if (getBaseActivity() instanceof EditStoreActivity) {
                    EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
                    // true marks a new logo, so onSuccess fills in its author from the signed-in
                    // account.
                    editLogo(ma, ma.getCurrentStoreInfo().getId(), Integer.valueOf(aImageID), PublicFunction.getUserId(), true);
                } else if (getBaseActivity() instanceof AddShopActivity) {
                    if (mAddShopConfirmStoreBaseFragment != null) {
                        mAddShopConfirmStoreBaseFragment.setStoreLogo(rotaBitmap,Integer.valueOf(aImageID));
                    }
                    dismissProgressDialog();
                    back();
                }
            }

            @Override
            public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
                // Both an upload error and a cancel show the same timeout toast, and the fragment
                // stays open so the user can retry.
                BFLOG.e("OnError", "UPLOADFILECODE:" + aCode);
                dismissProgressDialog();
                T.showLong(R.string.network_error_timeout);
            }

            @Override
            public void OnCancel(String aFileName) {
                BFLOG.e("OnError", "OnCancel");
                dismissProgressDialog();
                T.showLong(R.string.network_error_timeout);
            }
        });
    }

    /**
     * Sends the logo change to the server; on success it updates local store storage, sets the
     * logo on the current store and finishes the activity with RESULT_OK and the store under the
     * "store" extra.
     */
    private void editLogo(final EditStoreActivity ma, final int storeid, int imageid, String userid, final boolean aIsNewLogo) {
        // sendImg has already opened a progress dialog for uploads, so a second one is only shown
        // for grid choices.
        if (!isProgressDialogShowing()) {
            showLoadingProgressDialog(ma.getResources().getString(R.string.uploadlogo));
        }
        mCurrentRequestHandle = ApiStore.getInstance().editStoreLogo(ma, storeid, imageid, userid, new OnEditStoreLogoListener() {
            @Override
            public void onFailure(String aResponseCode) {
                // The response code is mapped to a message by ErrorCode; the activity stays open
                // and the choice is kept.
                T.showLong(getActivity(), ErrorCode.getErrorStr(getActivity(), aResponseCode));
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Pic aNewLogo,String aAuthorUserID) {
                BFLOG.e("editStoreLogo", "onSuccess");
                StoreInfoStorage.getInstance().editStoreLogo(ma.getCurrentStoreInfo().getId(), aNewLogo,PublicFunction.getUserId());

                // A freshly uploaded logo has no author or time, so both are taken from the
                // signed-in account and the current time, and the picture is replaced by the one
                // the server returned.
                if (aIsNewLogo) {
                    UserInfo user = AccountInfoStorage.getInstance().getUserInfo();
                    UserBase userBase = new UserBase();
                    userBase.setUser_id(user.getUser_id());
                    userBase.setHead(user.getHead());
                    userBase.setName(user.getName());
                    logo.setAuthor(userBase);
                    logo.setAddtime(PublicFunction.getNow());
                    logo.setLogo(aNewLogo);
                }
                ma.getCurrentStoreInfo().setLogo(logo);
                Bundle extras = new Bundle();
                extras.putSerializable("store", ma.getCurrentStoreInfo());
                ma.setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
                dismissProgressDialog();
                ma.finish();
                // Cleared last because setLogo above has already handed the object to the store
                // info.
                logo = null;
            }
        });
    }


    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    @Override
    public void back() {
        if (getBaseActivity() instanceof EditStoreActivity) {
            EditStoreActivity ma = (EditStoreActivity) getBaseActivity();
            logo = null;
            Bundle extras = new Bundle();
            ma.setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
            ma.finish();
        } else if (getBaseActivity() instanceof AddShopActivity) {
            AddShopActivity ma = (AddShopActivity) getBaseActivity();
            ma.showAddShopConfirmStoreBaseFragment();
        }
    }
}
