/*
 * Adds a store to the user's favorites and then shows a rating and comment form for it. showDialog
 * starts the favorite request, and only when it succeeds is the store saved locally, observers
 * notified, the form built by initEvalulationView and the dialog shown. Sending the form calls
 * setStar and reports back through OnNewContactStoreFavFinishDialogListener. onClick and
 * sendEvaluate depend on views that exist only after initEvalulationView has run. Progress dialogs
 * are shown through whichever owner, activity or fragment, built the dialog.
 */
package com.midatra.store;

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
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnSetStarListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoObserver;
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
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class NewContactStoreFavoriteDialog extends VellaniaDialog {
	/**
	 * Called with the store after a rating is sent or when the favorite request fails with
	 * response code "40003", and with null on any other favorite failure.
	 */
	public interface OnNewContactStoreFavFinishDialogListener {
		void onFavFinish(StoreBase aStore);
	}

	private OnNewContactStoreFavFinishDialogListener mOnStoreFavFinishDialogListener = null;
	private StoreBase mStoreBase = null;
	private BaseActivity mBaseActivity = null;
	private BaseFragment mBaseFragment = null;
	/**
	 * When null, the current user's id is sent as the author.
	 */
	private String mStoreAuthorID = null;
	private RatingBar mRatingBar = null;
	/**
	 * Rating kept on a doubled integer scale: 3.5 stars is stored as 7, and restored as 7 / 2 =
	 * 3.5.
	 */
	private int mSelfStar = 0;
	/**
	 * Text of the last comment sent successfully, put back into the field when the form is
	 * rebuilt.
	 */
	private String mSelfContent = null;
	private EmoticonsView mEmoticonsView = null;
	public final String TAG = "NewContactStoreFavoriteDialog";

	/**
	 * Each constructor sets only one of mBaseActivity and mBaseFragment; the progress helpers
	 * check them in that order.
	 */
	public NewContactStoreFavoriteDialog(BaseActivity context) {
		super(context);
		mBaseActivity = context;
	}

	public NewContactStoreFavoriteDialog(BaseFragment context) {
		super(context.getActivity());
		mBaseFragment = context;
	}

	public void setOnStoreFavFinishDialogListener(
			OnNewContactStoreFavFinishDialogListener aOnNewContactStoreFavFinishDialogListener) {
		mOnStoreFavFinishDialogListener = aOnNewContactStoreFavFinishDialogListener;
	}

	public void showDialog(StoreBase aBase, String aStoreAuthorID) {
		mStoreBase = aBase;
		mStoreAuthorID = aStoreAuthorID;
		// only stores with a phone number are added to favorites here
		if (mStoreBase.getPhone() != null && mStoreBase.getPhone().length > 0) {
			// Both contact arguments are null. For a store without a phone, nothing happens: no
			// request is made, the dialog stays hidden and the listener is never called.
			shoucang(null, null);
		}
	}

	private void shoucang(String aCcode, String aPhonenumber) {
		showLoadingProgressDialog(R.string.waiting);
		StatiticsUtils.tongji(TAG, StatiticsUtils.FAVORITE_STORE);
		ApiStore.getInstance().favorite(getContext(), mStoreBase.getId(),
				mStoreAuthorID != null ? mStoreAuthorID : PublicFunction
						.getUserId(), aCcode, aPhonenumber,
				StoreUtils.mFavoriteFrom, new OnFavoriteStoreListener() {

					@Override
					public void onSuccess(StoreBase aStore) {
						dismissProgressDialog();
						// Only this path makes the dialog visible, after the form has been built.
						StoreInfoStorage.getInstance().setStoreInfo(aStore,
								PublicFunction.getUserId(), false);
						StoreInfoObserver.getInstance().OnStoreAdd(aStore,
								PublicFunction.getUserId());
						initEvalulationView();
						show();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(getContext(), ErrorCode.getErrorStr(
								getContext(), aResponseCode));
						dismissProgressDialog();
						// An error message is shown in both branches, and the dialog is dismissed
						// in both; only the value passed to the listener differs.
						if (aResponseCode != null
								&& aResponseCode.equals("40003")) {
							if (mOnStoreFavFinishDialogListener != null) {
								mOnStoreFavFinishDialogListener
										.onFavFinish(mStoreBase);
							}
							dismiss();
						} else {
							if (mOnStoreFavFinishDialogListener != null) {
								mOnStoreFavFinishDialogListener.onFavFinish(null);
							}
							dismiss();
						}
					}
				});
	}

	/**
	 * Created on the first build and reused on later ones.
	 */
	private LinearLayout.LayoutParams mStarLayoutParams = null;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.evaluate_send) {
			// Empty text is still sent, together with the rating.
			String send = mContentView.getText().toString().trim();
			sendEvaluate(send);
		} else if (v.getId() == R.id.evaluate_emoji_keyboard) {
			hideSoftkeyboard();
			// The emoji panel is toggled 200 ms after the keyboard is hidden, based on whether it
			// is visible at that moment.
			mContentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (findViewById(R.id.evaluate_emoji_view_container)
							.isShown()) {
						findViewById(R.id.evaluate_emoji_view_container)
								.setVisibility(View.GONE);
					} else {
						findViewById(R.id.evaluate_emoji_view_container)
								.setVisibility(View.VISIBLE);
					}
				}
			}, 200L);
		} else if (v.getId() == R.id.evaluate_close) {
			dismiss();
		} else if (R.id.evaluate_content == v.getId()) {
			findViewById(R.id.evaluate_emoji_view_container).setVisibility(
					View.GONE);
		}
	}

	private EditText mContentView = null;

	private void initEvalulationView() {
		View v = View.inflate(getContext(),
				R.layout.add_contacts_store_evaluate_dialog_view, null);
		// The form is sized to the full screen width and height.
		v.setLayoutParams(new ViewGroup.LayoutParams(PublicFunction
				.getScreenWidth(), PublicFunction.getScreenHeight()));
		this.setContentView(v);

		// The star row height comes from the rating drawable's own height, so the bar is laid out
		// at the size of one star.
		int height = getContext().getResources()
				.getDrawable(R.drawable.store_rating_bar).getIntrinsicHeight();
		if (mStarLayoutParams == null) {
			mStarLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, height);
		}

		mContentView = (EditText) this.findViewById(R.id.evaluate_content);

		// The hint has its "[storename]" placeholder replaced with the store's name.
		String hintstr = getContext().getString(
				R.string.homepage_contact_fav_hint).replace("[storename]",
				mStoreBase.getName());

		mContentView.setHint(hintstr);
		if (mSelfContent != null && mSelfContent.length() > 0) {
			mContentView.setText(EmojiWord2Image.getInstance(getContext())
					.formatString(mSelfContent));
		}
		mContentView.setOnClickListener(this);
		mEmoticonsView = (EmoticonsView) findViewById(R.id.evaluate_emoji_view);
		this.findViewById(R.id.evaluate_send).setOnClickListener(this);
		findViewById(R.id.evaluate_emoji_keyboard).setOnClickListener(this);
		findViewById(R.id.evaluate_close).setOnClickListener(this);
		findViewById(R.id.evaluate_emoji_view_container).setVisibility(
				View.GONE);

		mEmoticonsView
				.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
					@Override
					public void OnEmoticonsClick(int aIndex) {
						// The emoji at aIndex is inserted at the cursor, formatted into its image
						// form.
						String emoji = new String(EmojiDictionary.emojis[aIndex]);
						mContentView.getEditableText().insert(
								mContentView.getSelectionStart(),
								EmojiWord2Image.getInstance(getContext())
										.formatString(emoji));

					}

					@Override
					public void OnBackSpace() {
						// Backspace works by sending a DEL key-down event to the text field.
						mContentView.dispatchKeyEvent(new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
				});

		mContentView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							NewContactStoreFavoriteDialog.this
									.findViewById(
											R.id.evaluate_emoji_view_container)
									.setVisibility(View.GONE);
						}
					}
				});

		mRatingBar = (RatingBar) this.findViewById(R.id.evaluate_rating_bar);
		mRatingBar.setLayoutParams(mStarLayoutParams);
		if (mSelfStar > 0) {
			float rating = (float) mSelfStar / 2f;
			mRatingBar.setRating(rating);
		} else {
			// With no earlier rating the bar starts at half a star.
			mRatingBar.setRating(0.5f);
		}
		mRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// A user drag down to zero is set back to 0.5, so the lowest value sent is
						// 1 on the doubled scale.
						if (rating == 0 && fromUser) {
							ratingBar.setRating(0.5f);
						}
					}
				});
	}

	private void hideSoftkeyboard() {
		try {
			// Any NullPointerException here is swallowed, so hiding the keyboard is best effort.
			InputMethodManager imm = (InputMethodManager) MyApplication
					.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContentView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}

	private void sendEvaluate(final String aContent) {
		// Read once before the request; 4.5 stars is sent as 9, and the same value is stored on
		// success.
		final float starcount = mRatingBar.getRating();
		showLoadingProgressDialog(R.string.waiting);
		ApiStore.getInstance().setStar(getContext(), mStoreBase.getId(),
				aContent, (int) (starcount * 2), new OnSetStarListener() {

					@Override
					public void onSuccess(int aFlag, int aStar,
							int aTotalStars, ShareBase aShareBase) {
						// Local store and share data are updated only when aFlag is 1, but the
						// listener call and the saved content and rating below run for any flag.
						if (1 == aFlag) {
							mStoreBase.setStarTotal(aTotalStars);
							mStoreBase.setStar(aStar);
							StoreInfoStorage.getInstance().setStoreStar(
									mStoreBase.getId(), aStar,
									(int) (starcount * 2),
									PublicFunction.getUserId());
							ShareInfoStorage.getInstance().setShareInfo(
									5, aShareBase,
									PublicFunction.getUserId());
						}
						if (mOnStoreFavFinishDialogListener != null) {
							mOnStoreFavFinishDialogListener
									.onFavFinish(mStoreBase);
						}
						mSelfContent = aContent;
						mSelfStar = (int) (starcount * 2);
						// Closes the dialog; on failure it stays open so the user can send again.
						cancel();
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(ErrorCode.getErrorStrResId(getContext(),
								aResponseCode));
						dismissProgressDialog();
					}

				});
	}

	private void showLoadingProgressDialog(int msg) {
		if (mBaseActivity != null) {
			mBaseActivity.showLoadingProgressDialog(msg);
		} else if (mBaseFragment != null) {
			mBaseFragment.showLoadingProgressDialog(msg);
		}
	}

	private void dismissProgressDialog() {
		if (mBaseActivity != null) {
			mBaseActivity.dismissProgressDialog();
		} else if (mBaseFragment != null) {
			mBaseFragment.dismissProgressDialog();
		}
	}
}
