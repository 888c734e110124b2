/*
 * Shows a full-screen dialog in which the user rates a store and writes a comment with optional
 * emoji, then posts both through ApiStore. showDialog stores the store, the earlier rating and the
 * text, builds the views in initView and shows the dialog. The send button calls sendEvaluate,
 * which on success updates the store object and local storage, reports to the listener and closes.
 * Ratings are kept as whole numbers twice the RatingBar value. Progress indicators go through
 * whichever host, activity or fragment, the dialog was built with.
 */
package com.midatra.store.homepage;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnSetStarListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class StoreEvaluateDialog extends Dialog implements android.view.View.OnClickListener {

	private StoreBase mStoreBase = null;
	private BaseActivity mBaseActivity = null;
	private BaseFragment mBaseFragment = null;
	private RatingBar mRatingBar = null;
	/** 自己在该商户的评分 */
	private int mSelfStar = 0;
	/** 自己对该商户的评论内容 */
	private String mSelfContent = null;
	/** 表情 */
	private EmoticonsView mEmoticonsView = null;
	/**
	 * Built once from the rating drawable's intrinsic height and reused when initView runs again
	 * for a later showDialog.
	 */
	private LinearLayout.LayoutParams mStarLayoutParams = null;
	private EditText mContentView = null;
	public final String TAG = "StoreEvaluateDialog";
	private OnEvalulateListener mOnEvalulateListener = null;

	/**
	 * Each constructor sets exactly one of the two host fields, which the progress helpers check;
	 * the content view is sized to the full screen.
	 */
	public StoreEvaluateDialog(BaseActivity context) {
		super(context, R.style.evalulationdialog);
		mBaseActivity = context;
		View v = View.inflate(getContext(), R.layout.store_evaluate_dialog_view, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(PublicFunction.getScreenWidth(), PublicFunction.getScreenHeight()));
		setContentView(v);
	}
	public StoreEvaluateDialog(BaseFragment context) {
		super(context.getActivity(), R.style.evalulationdialog);
		mBaseFragment = context;
		View v = View.inflate(getContext(), R.layout.store_evaluate_dialog_view, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(PublicFunction.getScreenWidth(), PublicFunction.getScreenHeight()));
		setContentView(v);
	}

	/**
	 * Fields are set before initView, which reads mStoreBase for the hint and mSelfStar for the
	 * bar; calling show() alone would skip that setup.
	 */
	public void showDialog(StoreBase aBase, int aStar, String aStarContent) {
		StatiticsUtils.tongji(TAG, StatiticsUtils.EVALULATION_STORE);
		mStoreBase = aBase;
		mSelfContent = aStarContent;
		mSelfStar = aStar;
		initView();
		show();
	}

	private void initView() {
		int height = getContext().getResources().getDrawable(R.drawable.store_rating_bar).getIntrinsicHeight();
		if (null == mStarLayoutParams) {
			mStarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		}
		mContentView = (EditText) findViewById(R.id.evaluate_content);
		if (null != mSelfContent && mSelfContent.length() > 0) {
			mContentView.setText(EmojiWord2Image.getInstance(getContext()).formatString(mSelfContent));
		}
		// The placeholder [storename] in the hint string is replaced by the store's name.
		String hintstr = getContext().getString(R.string.homepage_contact_fav_hint).replace("[storename]", mStoreBase.getName());
		mContentView.setHint(hintstr);
		mContentView.setOnClickListener(StoreEvaluateDialog.this);
		mEmoticonsView = (EmoticonsView) findViewById(R.id.evaluate_emoji_view);
		findViewById(R.id.evaluate_send).setOnClickListener(this);
		findViewById(R.id.evaluate_emoji_keyboard).setOnClickListener(this);
		findViewById(R.id.evaluate_close).setOnClickListener(this);
		findViewById(R.id.evaluate_emoji_view_container).setVisibility(View.GONE);
		mEmoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {

			@Override
			public void OnEmoticonsClick(int aIndex) {
				// The index from the panel selects an entry in EmojiDictionary.emojis; its text is
				// converted to a display form and inserted at the cursor.
				String emoji = new String(EmojiDictionary.emojis[aIndex]);
				mContentView.getEditableText().insert(mContentView.getSelectionStart(),
						EmojiWord2Image.getInstance(getContext()).formatString(emoji));
			}

			@Override
			public void OnBackSpace() {
				// Sending a delete key event lets the EditText remove the text before the cursor
				// the same way a hardware delete key would.
				mContentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}

		});
		mContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					findViewById(R.id.evaluate_emoji_view_container).setVisibility(View.GONE);
				}
			}
		});
		mRatingBar = (RatingBar) findViewById(R.id.evaluate_rating_bar);
		mRatingBar.setLayoutParams(mStarLayoutParams);
		// Stored values are doubled ratings, so a saved 7 shows as 3.5 stars. With no earlier
		// rating the bar starts at 0.5.
		if (mSelfStar > 0) {
			float rating = mSelfStar / 2.0f;
			mRatingBar.setRating(rating);
		} else {
			mRatingBar.setRating(0.5f);
		}
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// A user drag to zero is pushed back to 0.5, so the lowest value sent is (int)(2 *
				// 0.5) = 1.
				if (rating == 0 && fromUser) {
					ratingBar.setRating(0.5f);
				}
			}
		});
	}

	private void sendEvaluate(final String aContent) {
		final float starcount = mRatingBar.getRating();
		showLoadingProgressDialog(R.string.waiting);
		// The rating is doubled and truncated to an int, so 3.5 becomes 7; the result comes back
		// through OnSetStarListener.
		ApiStore.getInstance().setStar(getContext(), mStoreBase.getId(), aContent, (int) (2 * starcount), new OnSetStarListener() {

			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(ErrorCode.getErrorStrResId(getContext(), aResponseCode));
				dismissProgressDialog();
				if(null != mOnEvalulateListener){
					mOnEvalulateListener.onFail();
				}
			}

			@Override
			public void onSuccess(int aFlag, int aStar, int aTotalStars, ShareBase aShareBase) {
				// Store totals and local storage are updated only when the flag is 1; the dialog's
				// own rating and text are updated in either case.
				if (1 == aFlag) {
					mStoreBase.setStarTotal(aTotalStars);
					mStoreBase.setStar(aStar);
					StoreInfoStorage.getInstance().setStoreStar(mStoreBase.getId(), aStar, (int) (starcount * 2), PublicFunction.getUserId());
					ShareInfoStorage.getInstance().setShareInfo(5, aShareBase, PublicFunction.getUserId());
				}
				mSelfContent = aContent;
				mSelfStar = (int) (starcount * 2);
				if(null != mOnEvalulateListener){
					mOnEvalulateListener.onSuccess(mSelfStar, mSelfContent);
				}
				// cancel closes the dialog only after the listener has received the new rating and
				// text.
				cancel();
				dismissProgressDialog();
			}
		});
	}

	private void showLoadingProgressDialog(int msg) {
		if (null != mBaseActivity) {
			mBaseActivity.showLoadingProgressDialog(msg);
		} else if (null != mBaseFragment) {
			mBaseFragment.showLoadingProgressDialog(msg);
		}
	}

	private void dismissProgressDialog() {
		if (null != mBaseActivity) {
			mBaseActivity.dismissProgressDialog();
		} else if (null != mBaseFragment) {
			mBaseFragment.dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.evaluate_send) {
			String send = mContentView.getText().toString().trim();
			sendEvaluate(send);
		} else if (v.getId() == R.id.evaluate_emoji_keyboard) {
			hideSoftkeyboard();
			// The emoji panel is toggled 200 ms after the request to hide the soft keyboard, and
			// is shown or hidden depending on whether it is currently on screen.
			mContentView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (findViewById(R.id.evaluate_emoji_view_container).isShown()) {
						findViewById(R.id.evaluate_emoji_view_container).setVisibility(View.GONE);
					} else {
						findViewById(R.id.evaluate_emoji_view_container).setVisibility(View.VISIBLE);
					}
				}
			}, 200L);

		} else if (v.getId() == R.id.evaluate_close) {
			dismiss();
		} else if (R.id.evaluate_content == v.getId()) {
			findViewById(R.id.evaluate_emoji_view_container).setVisibility(View.GONE);
		}
	}

	private void hideSoftkeyboard() {
		// Any NullPointerException from getting the service or hiding the keyboard is ignored, so
		// the panel toggle that follows still runs.
		try {
			InputMethodManager imm = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}
	
	public void setOnEvalulateListener(OnEvalulateListener aOnEvalulateListener){
		mOnEvalulateListener = aOnEvalulateListener;
	}
	
	/**
	 * Called after a send: onSuccess gets the new doubled rating and the trimmed text, and onFail
	 * is called after a failed request.
	 */
	public interface OnEvalulateListener{
		public void onSuccess(int aStar, String aMsg);
		public void onFail();
	}

}
