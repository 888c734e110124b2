/*
 * Gives the same rate-and-comment form as a full fragment screen, with a confirm button in the
 * action bar. The host calls setData before the view is built. onSaveInstanceState and
 * onViewCreated carry the store, the own rating and the text across recreation, and initView then
 * wires up the text field, emoji panel and rating bar. The confirm item posts the rating through
 * ApiStore when the network is up. On success the store object, local storage and the
 * StoreNewMainActivity host are updated, and the fragment resets the title and pops itself off the
 * back stack.
 */
package com.midatra.store.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.network.http.HttpTools;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class StoreEvaluateFragment extends BaseFragment implements android.view.View.OnClickListener {

	private StoreBase mStoreBase = null;
	private RatingBar mRatingBar = null;
	/** 自己在该商户的评分 */
	private int mSelfStar = 0;
	/** 自己对该商户的评论内容 */
	private String mSelfContent = null;
	/** 表情 */
	private EmoticonsView mEmoticonsView = null;
	private LinearLayout.LayoutParams mStarLayoutParams = null;
	private EditText mContentView = null;
	/**
	 * Holds the same string as the dialog's tag, so the statistics call in onCreate reports under
	 * that name.
	 */
	public final String TAG = "StoreEvaluateDialog";
	private MenuItem mMenuItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.EVALULATION_STORE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.store_evaluate_fragment_layout, null);
		setTitle(R.string.store_evalulation);
		return mRootView;
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param aBase
	 * @param aStar
	 * @param aStarContent
	 */
	public void setData(StoreBase aBase, int aStar, String aStarContent) {
		// Must run before onViewCreated, since initView reads mStoreBase for the hint; values
		// saved earlier replace these when the fragment is recreated.
		mStoreBase = aBase;
		mSelfContent = aStarContent;
		mSelfStar = aStar;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null fields are skipped; on restore, getString gives null and getInt gives 0 for missing
		// keys, which matches the unset defaults.
		if (null != mStoreBase) {
			outState.putSerializable("storebase", mStoreBase);
		}
		if (null != mSelfContent) {
			outState.putString("selfcontent", mSelfContent);
		}
		outState.putInt("selfstar", mSelfStar);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (null != savedInstanceState) {
			mStoreBase = (StoreBase) savedInstanceState.getSerializable("storebase");
			mSelfContent = savedInstanceState.getString("selfcontent");
			mSelfStar = savedInstanceState.getInt("selfstar");
		}
		// A clickable root consumes touches, even while it is disabled, so taps on this screen do
		// not reach views beneath it.
		view.setClickable(true);
		view.setEnabled(false);
		initView();
	}

	private void initView() {
		int height = getResources().getDrawable(R.drawable.store_rating_bar).getIntrinsicHeight();
		// The rating bar's layout params take their height from the rating drawable and are built
		// only once.
		if (null == mStarLayoutParams) {
			mStarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		}
		mContentView = (EditText) mRootView.findViewById(R.id.store_evaluate_fragment_content);
		if (null != mSelfContent && mSelfContent.length() > 0) {
			mContentView.setText(EmojiWord2Image.getInstance(getBaseActivity()).formatString(mSelfContent));
		}
		String hintstr = getString(R.string.homepage_contact_fav_hint).replace("[storename]", mStoreBase.getName());
		mContentView.setHint(hintstr);
		mContentView.setOnClickListener(StoreEvaluateFragment.this);
		mEmoticonsView = (EmoticonsView) mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view);
		mRootView.findViewById(R.id.store_evaluate_fragment_emoji_keyboard).setOnClickListener(this);
		mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).setVisibility(View.GONE);
		mEmoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {

			@Override
			public void OnEmoticonsClick(int aIndex) {
				// Inserts the emoji at the cursor in its display form, as in the dialog; backspace
				// sends a delete key event to the field.
				String emoji = new String(EmojiDictionary.emojis[aIndex]);
				mContentView.getEditableText().insert(mContentView.getSelectionStart(),
						EmojiWord2Image.getInstance(getBaseActivity()).formatString(emoji));
			}

			@Override
			public void OnBackSpace() {
				mContentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}

		});
		mContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).setVisibility(View.GONE);
				}
			}
		});
		mRatingBar = (RatingBar) mRootView.findViewById(R.id.store_evaluate_fragment_rating_bar);
		mRatingBar.setLayoutParams(mStarLayoutParams);
		// Ratings are doubled here too: a saved 5 shows as 2.5 stars, and with no earlier rating
		// the bar starts at 0.5. A drag to zero is reset to 0.5.
		if (mSelfStar > 0) {
			float rating = mSelfStar / 2.0f;
			mRatingBar.setRating(rating);
		} else {
			mRatingBar.setRating(0.5f);
		}
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (rating == 0 && fromUser) {
					ratingBar.setRating(0.5f);
				}
			}
		});
		updateKeyboardStatus(mContentView);
	}

	private void sendEvaluate(final String aContent) {
		final float starcount = mRatingBar.getRating();
		showLoadingProgressDialog(R.string.waiting);
		// Sends the rating doubled and truncated, so 4.5 stars goes out as 9.
		ApiStore.getInstance().setStar(getBaseActivity(), mStoreBase.getId(), aContent, (int) (2 * starcount), new OnSetStarListener() {

			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(ErrorCode.getErrorStrResId(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(int aFlag, int aStar, int aTotalStars, ShareBase aShareBase) {
				// Only a flag of 1 updates the store's totals, its own rating and local storage;
				// the fragment's own text and rating are set in either case.
				if (1 == aFlag) {
					mStoreBase.setStarTotal(aTotalStars);
					mStoreBase.setStar(aStar);
					mStoreBase.setSelfstar((int) (starcount * 2));
					StoreInfoStorage.getInstance().setStoreStar(mStoreBase.getId(), aStar, (int) (starcount * 2), PublicFunction.getUserId());
					ShareInfoStorage.getInstance().setShareInfo(5, aShareBase, PublicFunction.getUserId(), true);
				}
				mSelfContent = aContent;
				mSelfStar = (int) (starcount * 2);
				// The cast requires the host to be a StoreNewMainActivity, which receives the
				// store's new rating along with the own rating and text.
				if(null != getBaseActivity()){
					((StoreNewMainActivity)getBaseActivity()).updateEvlulationInfo(aStar, mSelfStar, mSelfContent);
				}
				dismissProgressDialog();
				back();
			}
		});
	}
	
	

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Reuses the addshop menu's next item as a confirm button that shows only its icon.
		inflater.inflate(R.menu.addshop, menu);
		mMenuItem = menu.findItem(R.id.next);
		mMenuItem.setIcon(R.drawable.general_title_button_sure);
		mMenuItem.setTitle(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		}else if (item.getItemId() == R.id.next) {
			// Without a connection only a toast is shown and nothing is sent; with one, the
			// trimmed text is sent after the keyboard is closed.
			if(HttpTools.isNetConnect()){
				String send = mContentView.getText().toString().trim();
				closeKeyboard();
				sendEvaluate(send);	
			}else{
				T.showLong(R.string.network_error);
			}
			
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}


	@Override
	public void onClick(View v) {
		 if (v.getId() == R.id.store_evaluate_fragment_emoji_keyboard) {
			// After 200 ms the panel is toggled. If it is showing, it hides and
			// updateKeyboardStatus is called; otherwise the keyboard is closed at once and the
			// panel appears 300 ms later.
			mContentView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).isShown()) {
						mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).setVisibility(View.GONE);
						updateKeyboardStatus(mContentView);
					} else {
						mRootView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).setVisibility(View.VISIBLE);
							}
						},300L);
						closeKeyboard();
					}
				}
			}, 200L);

		} else if (R.id.store_evaluate_fragment_content == v.getId()) {
			// Tapping the text field hides the emoji panel; the focus listener does the same when
			// the field gains focus.
			mRootView.findViewById(R.id.store_evaluate_fragment_emoji_view).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void back() {
		// Restores the action bar title to the store name held by the StoreNewMainActivity host,
		// then closes the keyboard and pops the back stack.
		if(null != getBaseActivity()){
			setTitle(((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo().getStoreBase().getName());
		}
		closeKeyboard();
		if(null != getBaseActivity()){
			getBaseActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
