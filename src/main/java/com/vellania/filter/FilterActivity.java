/*
 * Lets the user place a dish-name text field and an optional watermark image over a photo, set a
 * price, and then save the composed picture and pass it on for sharing. onCreate reads the image
 * path and store data from the intent, then builds the views, fills their text, wires the
 * listeners and loads the photo, in that order. Clicks on the twelve style buttons move the name
 * field and the watermark by swapping layout rules and margins computed once in reSizeHeight.
 * Saving renders the image layout, adds the edit layout as a watermark only when a name was typed,
 * writes the result to a file, and opens ShareTextActivity.
 */
package com.vellania.filter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.midatra.friend.CaculateDialog;
import com.midatra.friend.CaculateDialog.OnMoneySelectListener;
import com.midatra.main.R;
import com.vellania.camera.ImageTools;
import com.vellania.chat.ChatUtils;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.StoreDetail;
import com.vellania.share.ShareTextActivity;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

import java.io.File;

public class FilterActivity extends BaseActivity implements OnClickListener {
    /**
     * Name-position buttons strip; title1 and title3 toggle it against hsv_signPos so only one
     * strip is visible at a time.
     */
    private HorizontalScrollView hsv_namePos;
    private HorizontalScrollView hsv_signPos;
    private RelativeLayout editlayout;
    private RelativeLayout bottomlayout;
    /**
     * Layout rendered to a bitmap as the base picture in saved().
     */
    private RelativeLayout imageLayout;
    private FrameLayout mPicfram;
    private TextView storename;

    private RadioButton title1, title3;
    private TextView pricetext;

    /**
     * Text field for the dish name; its position changes with the chosen style, and a non-empty
     * value decides whether a watermark is added on save.
     */
    private MyEditText foodnameedit;
    /**
     * Twelve style buttons: indexes 0–3 are the name positions and 4–11 the eight watermarks, and
     * setBackground highlights one by this index.
     */
    private ImageButton[] imageButtons;
    /**
     * sy is the selectable watermark image placed by setImageAndPos; shuiyin is sized to a
     * centered square in handleImage.
     */
    private ImageView sy, shuiyin; // 水印
    private ImageView mGPUImageView;

    /**
     * An empty string means no price; it is sent as the "price" extra on save.
     */
    private String mSelectedPrice = "";
    private String name, path;

    private StoreDetail storeDetail;
    /**
     * Both are set in reSizeHeight and read by every text and watermark placement, so reSizeHeight
     * must run before any of them.
     */
    private int bottomLayoutHeight;
    private int margin_size;
    private String TAG = "FILTER";
    /**
     * Offset from a watermark number to its index in imageButtons: watermark 1 is index 4, and
     * watermark 8 is index 11.
     */
    private int COUNT = 4;

    /**
     * Request code for ShareTextActivity; an OK result for it closes this screen too.
     */
    private final static int REQUEST_CLOSE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setTitle(R.string.filter);
        Intent i = getIntent();
        // The "storename" extra is used only when no "store" extra is present, because the store's
        // own name overrides it.
        path = i.getStringExtra("imagepath");
        name = i.getStringExtra("storename");
        if (i.hasExtra("store")) {
            storeDetail = (StoreDetail) i.getSerializableExtra("store");
            name = storeDetail.getStoreBase().getName();
        }
        // initView must come first, since initData and initMonitor use the views it looks up;
        // handleImage runs last and needs the sized image view.
        initView();
        initData();
        initMonitor();
        this.handleImage(path);
    }

    private void initMonitor() {
        // Only the twelve style buttons, the two tabs and the price label get this listener.
        for (int i = 0; i < imageButtons.length; i++) {
            imageButtons[i].setOnClickListener(this);
        }
        title1.setOnClickListener(this);
        title3.setOnClickListener(this);
        pricetext.setOnClickListener(this);
    }

    private void initData() {
        title1.setText(getString(R.string.filtertitle1));
        title3.setText(getString(R.string.filtertitle2));
        storename.setText(name);
        // Starts with the "no price" label, matching the empty mSelectedPrice.
        pricetext.setText(getString(R.string.price)
                + getResources().getString(R.string.price_no));
    }

    private void initView() {

        // The array order must match COUNT and the indexes passed to setBackground in onClick.
        imageButtons = new ImageButton[12];
        imageButtons[0] = (ImageButton) findViewById(R.id.name1);
        imageButtons[1] = (ImageButton) findViewById(R.id.name2);
        imageButtons[2] = (ImageButton) findViewById(R.id.name3);
        imageButtons[3] = (ImageButton) findViewById(R.id.name4);
        imageButtons[4] = (ImageButton) findViewById(R.id.camera_watermark_photo_1);
        imageButtons[5] = (ImageButton) findViewById(R.id.camera_watermark_photo_2);
        imageButtons[6] = (ImageButton) findViewById(R.id.camera_watermark_photo_3);
        imageButtons[7] = (ImageButton) findViewById(R.id.camera_watermark_photo_4);
        imageButtons[8] = (ImageButton) findViewById(R.id.camera_watermark_photo_5);
        imageButtons[9] = (ImageButton) findViewById(R.id.camera_watermark_photo_6);
        imageButtons[10] = (ImageButton) findViewById(R.id.camera_watermark_photo_7);
        imageButtons[11] = (ImageButton) findViewById(R.id.camera_watermark_photo_8);

        hsv_namePos = (HorizontalScrollView) findViewById(R.id.hsv_namePos);
        sy = (ImageView) findViewById(R.id.sy);
        hsv_signPos = (HorizontalScrollView) findViewById(R.id.hsv_signPos);
        shuiyin = (ImageView) findViewById(R.id.shuiyin);
        editlayout = (RelativeLayout) findViewById(R.id.editlayout);
        mPicfram = (FrameLayout) findViewById(R.id.fram);
        // The picture frame and the edit layout are square, with sides equal to the screen width,
        // so the overlay covers the photo exactly.
        mPicfram.getLayoutParams().width = PublicFunction.getScreenWidth();
        mPicfram.getLayoutParams().height = PublicFunction.getScreenWidth();
        editlayout.getLayoutParams().height = PublicFunction.getScreenWidth();
        editlayout.getLayoutParams().height = PublicFunction.getScreenWidth();
        mGPUImageView = (ImageView) findViewById(R.id.gpuimage);
        title1 = (RadioButton) findViewById(R.id.title1);
        title3 = (RadioButton) findViewById(R.id.title3);
        foodnameedit = (MyEditText) findViewById(R.id.food_name_edit);
        // Limits the dish name to 20 characters.
        foodnameedit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        bottomlayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        pricetext = (TextView) findViewById(R.id.price);
        storename = (TextView) findViewById(R.id.shopname);
        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        // Margins are computed first so the default left-top placement uses them; the first name
        // button starts out highlighted.
        reSizeHeight();
        setTextLeftTop();
        setBackground(0);
    }

    @Override
    public void onClick(View v) {
        // The dialog starts from the current price; its listener updates both the stored value and
        // the label.
        if (v.getId() == R.id.price) {
            CaculateDialog dialog = new CaculateDialog(this);
            dialog.setPrice(mSelectedPrice);
            dialog.setOnMoneySelectListener(new OnMoneySelectListener() {

                @Override
                public void OnMoneySelect(String content) {
                    // A null, empty or "0" result clears the price; for example, "25" gives the
                    // price label, then 25, then the unit string.
                    if (content == null || content.length() == 0 || content.equals("0")) {
                        mSelectedPrice = "";
                        String string = getString(R.string.price_no);
                        pricetext.setText(getString(R.string.price) + string);
                    } else {
                        mSelectedPrice = content;
                        pricetext.setText(getString(R.string.price) + content
                                + getString(R.string.price_unit));
                    }
                }
            });
            dialog.show();

        } else if (v.getId() == R.id.camera_watermark_photo_1) {// 底部水印1
            // Each watermark button highlights its own index, places its image and moves the name
            // to a bottom corner; watermarks 2 and 7 put it bottom left, and the rest put it
            // bottom right.
            setBackground(COUNT + 0);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_2) {
            setBackground(COUNT + 1);
            setImageAndPos(v.getId());
            setTextLeftBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_3) {
            setBackground(COUNT + 2);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_4) {
            setBackground(COUNT + 3);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_5) {
            setBackground(COUNT + 4);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_6) {
            setBackground(COUNT + 5);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_7) {
            setBackground(COUNT + 6);
            setImageAndPos(v.getId());
            setTextLeftBottom();
        } else if (v.getId() == R.id.camera_watermark_photo_8) {
            setBackground(COUNT + 7);
            setImageAndPos(v.getId());
            setTextRightBottom();
        } else if (v.getId() == R.id.name1) {
            setBackground(0);
            // Name-only styles hide any watermark image chosen earlier, so it is dropped from the
            // saved picture.
            sy.setVisibility(View.GONE);
            setTextLeftTop();
        } else if (v.getId() == R.id.name2) {
            setBackground(1);
            sy.setVisibility(View.GONE);
            setTextRightTop();
        } else if (v.getId() == R.id.name3) {
            setBackground(2);
            sy.setVisibility(View.GONE);
            setTextLeftBottom();
        } else if (v.getId() == R.id.name4) {
            setBackground(3);
            sy.setVisibility(View.GONE);
            setTextRightBottom();
        } else if (v.getId() == R.id.title1) {// 名称
            // Switches between the name-position strip and the watermark strip.
            hsv_namePos.setVisibility(View.VISIBLE);
            hsv_signPos.setVisibility(View.GONE);
        } else if (v.getId() == R.id.title3) {// 水印
            hsv_namePos.setVisibility(View.GONE);
            hsv_signPos.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.textView1) {
            // Shows the saving progress; onPause dismisses it once the share screen covers this
            // one.
            showLoadingProgressDialog(R.string.filter_wait_saving);
            saved();
        }
    }

    private void setTextLeftTop() {
        // Builds new params each time, so rules from an earlier position never carry over.
        LayoutParams edit_params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        edit_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        edit_params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        edit_params1.setMargins(margin_size, margin_size, 0, 0);
        foodnameedit.setLayoutParams(edit_params1);
        foodnameedit.setGravity(Gravity.START);
    }

    private void setTextRightTop() {
        LayoutParams edit_params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        edit_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        edit_params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        edit_params2.setMargins(0, margin_size, margin_size, 0);
        foodnameedit.setLayoutParams(edit_params2);
        foodnameedit.setGravity(Gravity.END);
    }

    private void reSizeHeight() {
        // The bottom layout takes a fixed dimension height, which is kept so the bottom placements
        // can stay above it.
        int height = this.getResources().getDimensionPixelSize(R.dimen.suspension_height);
        int margin = this.getResources().getDimensionPixelSize(R.dimen.edit_magin_LRTB);
        LayoutParams lp = (LayoutParams) bottomlayout.getLayoutParams();
        bottomLayoutHeight = height;
        // Scales the margin dimension by 720 over the screen height; the long constant keeps the
        // product from overflowing. For example, 30 × 720 / 1280 = 16.875, which truncates to 16
        // px.
        margin_size = (int) (margin * 720L / getScreenHeight());
        lp.height = height;
        bottomlayout.setLayoutParams(lp);
    }

    private void setTextRightBottom() {
        // 设置水印名称的位置
        LayoutParams edit_params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        edit_params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        edit_params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin adds the bottom layout's height so the text sits above that bar; with
        // a margin of 16 and a bar height of 100, the gap is 116 px.
        edit_params4.setMargins(0, 0, margin_size, margin_size + bottomLayoutHeight);
        foodnameedit.setLayoutParams(edit_params4);
        foodnameedit.setGravity(Gravity.END);
    }

    private void setTextLeftBottom() {
        LayoutParams edit_params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        edit_params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        edit_params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        edit_params4.setMargins(margin_size, 0, 0, margin_size + bottomLayoutHeight);
        foodnameedit.setLayoutParams(edit_params4);
        foodnameedit.setGravity(Gravity.START);
    }

    /**
     * Maps a watermark button to its drawable and anchor: watermarks 1, 7 and 8 are centered at
     * the top, 2 is at the top right, and 3 to 6 are at the top left.
     */
    private void setImageAndPos(int id) {
        int imgid = 0;
        LayoutParams sy_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (id == R.id.camera_watermark_photo_1) {
            imgid = R.drawable.camera_watermark1;
            sy_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(0, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_2) {
            imgid = R.drawable.camera_watermark2;
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(0, margin_size, margin_size, 0);
        } else if (id == R.id.camera_watermark_photo_3) {
            imgid = R.drawable.camera_watermark3;
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(margin_size, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_4) {
            imgid = R.drawable.camera_watermark4;
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(margin_size, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_5) {
            imgid = R.drawable.camera_watermark5;
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(margin_size, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_6) {
            imgid = R.drawable.camera_watermark6;
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(margin_size, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_7) {
            imgid = R.drawable.camera_watermark7;
            sy_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(0, margin_size, 0, 0);
        } else if (id == R.id.camera_watermark_photo_8) {
            imgid = R.drawable.camera_watermark8;
            sy_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sy_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sy_params.setMargins(0, margin_size, 0, 0);
        }
        // Any other id leaves imgid at 0, which clears the background while still making sy
        // visible.
        sy.setBackgroundResource(imgid);
        sy.setVisibility(View.VISIBLE);
        sy.setLayoutParams(sy_params);
    }

    private void saved() {
        boolean addwatermark = false;
        Bundle extras = new Bundle();
        // Hides the cursor before the views are captured.
        foodnameedit.setCursorVisible(false);
        if (foodnameedit.getText().length() > 0) {
            addwatermark = true;
        }
        if (addwatermark) {
            // The statistics event is recorded only when a name is being watermarked.
            StatiticsUtils.tongji(TAG, 10021);
        }
        Bitmap bitmap = PublicFunction.getViewBitmap(imageLayout);
        // The edit layout, which holds the name field and sy, is overlaid only when a name was
        // entered; otherwise null is passed and only the base image is used.
        Bitmap bit = PublicFunction.addWatermark(bitmap, addwatermark ? PublicFunction
                .getViewBitmap(editlayout) : null);
        // The same path is both the save target and the "cameraSavePath" extra, so the share
        // screen reads the file just written.
        String photoFolderPath = ChatUtils.getPhotoPath();
        PublicFunction.saveBitmap(bit, photoFolderPath);
        extras.putString("cameraSavePath", photoFolderPath);
        extras.putString("foodname", foodnameedit.getText().toString());
        extras.putString("price", mSelectedPrice);
        if (storeDetail != null) {
            extras.putSerializable("store", storeDetail);
        }
        Intent intent = new Intent(this, ShareTextActivity.class);
        intent.putExtras(extras);
        // Waits for the share screen's result so that a successful share can also close this
        // screen.
        startActivityForResult(intent, REQUEST_CLOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards RESULT_OK to this screen's caller; a cancel keeps the user here to edit again.
        if (requestCode == REQUEST_CLOSE && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    protected void onHandleMessage(Message aMsg) {
        // No message types are handled; every message is ignored.
        switch (aMsg.what) {

        default:
            break;
        }
    }

    private void handleImage(String selectedImage) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the image bounds first, so the sample size can use the real dimensions.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImage, opts);
        // The sample size comes from ImageTools with the screen width as the least short side, so
        // the photo is decoded at a reduced size that still fills the screen-wide square.
        opts.inSampleSize = ImageTools.computeSampleSize(opts, PublicFunction.getScreenWidth(), -1);
        // Bounds-only decoding is switched off so that decodeFile returns pixels; if decoding
        // fails, the null bitmap leaves the view empty.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImage, opts);
        Matrix matrix = new Matrix();
        matrix.postScale((float) 0.5, (float) 0.5);
        // The photo view is a centered square with sides equal to the screen width, matching the
        // frame set up in initView.
        LayoutParams prLayoutParams = new LayoutParams(PublicFunction.getScreenWidth(),
                PublicFunction.getScreenWidth());
        prLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mGPUImageView.setLayoutParams(prLayoutParams);
        shuiyin.setLayoutParams(new FrameLayout.LayoutParams(PublicFunction.getScreenWidth(),
                PublicFunction.getScreenWidth(), Gravity.CENTER));
        mGPUImageView.setImageBitmap(bitmap);

    }

    /**
     * Returns the external storage root when the media is mounted, and an empty string otherwise.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return "";
        }

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addshop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item closes the screen, the next item saves, and anything else goes to the
        // superclass, whose return value is passed back.
        boolean b = true;
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.next) {
            showLoadingProgressDialog(R.string.filter_wait_saving);
            saved();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Highlights only the button at itemid and resets all the others; an index outside 0–11 leaves
     * none highlighted.
     */
    public void setBackground(int itemid) {
        for (int i = 0; i < imageButtons.length; i++) {
            if (i == itemid) {
                imageButtons[i].setBackgroundResource(R.drawable.filter_style_selecte);
            } else {
                imageButtons[i].setBackgroundResource(R.drawable.filter_style_bottom_bg);
            }
        }
    }

    @Override
    protected void onKeyBack() {
        // The back key just finishes without saving.
        back();
    }

    private void back() {
        finish();
    }

    /**
     * The back gesture is overridden to do nothing, so only the key and the home item leave the
     * screen.
     */
    @Override
    protected void onGestureBack() {
    }
}
