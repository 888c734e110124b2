/*
 * Adds a store to the user's favorites, optionally asking for a phone number first, and then
 * offers to share the store with a short note. showDialog starts the flow: a store that already
 * has phone numbers is favorited at once through shoucang, otherwise the phone-input view is shown
 * and each of its buttons leads to shoucang. A successful favorite saves the store locally,
 * notifies StoreInfoObserver and reuses the same dialog with a note view whose buttons call
 * shareStore. The flow ends through OnStoreFavFinishDialogListener, and progress dialogs are shown
 * on whichever activity or fragment constructed the dialog.
 */
package com.midatra.store;

import android.app.Dialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFavoriteStoreListener;
import com.vellania.api.listener.OnSendStoreShareListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

public class StoreFavoriteDialog extends VellaniaDialog {

	/**
	 * Set only by initInputPhonenumber; updateCountryCode and the phone view's right button read
	 * them, so they need the phone view to have been built first.
	 */
	private TextView code = null;
	private TextView codeno = null;
	private OnStoreFavFinishDialogListener mOnStoreFavFinishDialogListener = null;
	private StoreBase mStoreBase = null;
	/**
	 * Only one of these two is set, by whichever constructor was used; the progress-dialog helpers
	 * pick the one that is not null.
	 */
	private BaseActivity mBaseActivity = null;
	private BaseFragment mBaseFragment = null;
	private String mStoreAuthorID = null;
	public final String TAG = "StoreFavFinishDialog";

	public StoreFavoriteDialog(BaseActivity context) {
		super(context);
		mBaseActivity = context;
	}

	public StoreFavoriteDialog(BaseFragment context) {
		super(context.getActivity());
		mBaseFragment = context;
	}

	public void setOnStoreFavFinishDialogListener(
			OnStoreFavFinishDialogListener aOnStoreFavFinishDialogListener) {
		mOnStoreFavFinishDialogListener = aOnStoreFavFinishDialogListener;
	}

	/**
	 * 更新国家码
	 */
	public void updateCountryCode(String aCcode, String aCountryName) {
		// Requires initInputPhonenumber to have run, since code and codeno are null until then.
		code.setText(aCountryName);
		codeno.setText(aCcode);
	}

	/**
	 * Stores the store and author for the later API calls. When the store has no phone numbers the
	 * input view is shown; otherwise the dialog is shown only after the favorite call succeeds.
	 */
	public void showDialog(StoreBase aBase, String aStoreAuthorID) {
		mStoreBase = aBase;
		mStoreAuthorID = aStoreAuthorID;
		if (mStoreBase.getPhone() != null && mStoreBase.getPhone().length > 0) {
			shoucang(null, null);
		} else {
			initInputPhonenumber();
			show();
		}
	}

	/**
	 * 填写电话号码
	 */
	private void initInputPhonenumber() {
		// Replaces the dialog's content with the phone-input view; the left button is labelled as
		// a skip.
		final View v = View.inflate(getContext(),
				R.layout.addshop_edit_phonenumber_dialog_view, null);
		setVellaniaDialogView(v);
		setVellaniaDialogType(TYPE_VELLANIA_DIALOG.NORMAL);
		setShowVellaniaDialogTitle(R.string.addshop_add_phonenumber_dialog_title);
		setLeftString(R.string.addshop_add_create_skip);
		code = (TextView) v.findViewById(R.id.addshop_dialog_code);
		codeno = (TextView) v.findViewById(R.id.addshop_dialog_ccodenum);
		final EditText sendcontent = (EditText) v
				.findViewById(R.id.addshop_dialog_phoneno);
		// 选择国家码
		v.findViewById(R.id.addshop_dialog_rclick).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing a country code is left to the listener; nothing happens when
						// none is set.
						if (mOnStoreFavFinishDialogListener != null) {
							mOnStoreFavFinishDialogListener
									.onSelectCountryCode();
						}
					}
				});
		// 清空填写好的号码
		v.findViewById(R.id.addshop_dialog_clear_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendcontent.setText(null);
					}
				});
		// 文本框填写内容监听器
		sendcontent.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is hidden while the field is empty and shown otherwise; the
				// formatting watcher may insert separators while typing.
				if (s.length() < 1)
					v.findViewById(R.id.addshop_dialog_clear_text)
							.setVisibility(View.GONE);
				else
					v.findViewById(R.id.addshop_dialog_clear_text)
							.setVisibility(View.VISIBLE);
			}
		});

		setOnVellaniaDialogClick(new OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				// Spaces are stripped before sending, e.g. "555 123 4567" becomes "5551234567",
				// and it is sent with codeno's text as the country code.
				String send = sendcontent.getText().toString().trim()
						.replace(" ", "");
				shoucang(codeno.getText().toString(), send);
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				// Skip and back both favorite the store without a phone number.
				shoucang(null, null);
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				shoucang(null, null);
			}
		});
	}

	/**
	 * 收藏
	 */
	private void shoucang(final String aCcode, final String aPhonenumber) {
		// The author id falls back to the current user's id when showDialog got none.
		showLoadingProgressDialog(R.string.waiting);
		StatiticsUtils.tongji(TAG, StatiticsUtils.FAVORITE_STORE);
		ApiStore.getInstance().favorite(
				getContext(),
				mStoreBase.getId(),
				mStoreAuthorID != null ? mStoreAuthorID : PublicFunction
						.getUserId(), aCcode, aPhonenumber,
				StoreUtils.mFavoriteFrom,
				new OnFavoriteStoreListener() {
					@Override
					public void onSuccess(StoreBase aStore) {
						// The store returned by the server is saved locally for the current user
						// and announced to observers. The note view then replaces the content, and
						// show is needed because the direct path never displayed the dialog.
						dismissProgressDialog();
						StoreInfoStorage.getInstance().setStoreInfo(aStore,
								PublicFunction.getUserId(), false);
						StoreInfoObserver.getInstance().OnStoreAdd(aStore,
								PublicFunction.getUserId());
						initSaySomething(aStore);
						show();
					}

					@Override
					public void onFailure(String aResponseCode) {
						// Response code "40003" goes to onHaveFav and closes the dialog. A call
						// made without a code or number reports onFavFinish(null) and closes it.
						// Otherwise this code leaves the dialog open, so the user can edit the
						// number and retry.
						com.vellania.util.T.showLong(getContext(),
								ErrorCode.getErrorStr(getContext(),
										aResponseCode));
						dismissProgressDialog();
						if (aResponseCode != null
								&& aResponseCode.equals("40003")) {
							if (mOnStoreFavFinishDialogListener != null) {
								mOnStoreFavFinishDialogListener.onHaveFav();
							}
							dismiss();
						} else if (aCcode == null || aPhonenumber == null) {
							if (mOnStoreFavFinishDialogListener != null) {
								mOnStoreFavFinishDialogListener
										.onFavFinish(null);
							}
							dismiss();
						}
					}
				});
	}

	/**
	 * Shows the progress dialog on the owning activity, else on the fragment; it does nothing when
	 * neither is set.
	 */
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

	/**
	 * 收藏成功, 写点什么
	 */
	private void initSaySomething(final StoreBase aStoreBase) {
		// Reuses this dialog with the note view, an empty title, a reject-share left button and a
		// finish right button.
		final View v = View.inflate(getContext(),
				R.layout.addshop_finish_dialog_view, null);
		setVellaniaDialogView(v);
		final EditText sayView = (EditText) v
				.findViewById(R.id.addshop_finish_say);
		setVellaniaDialogTitle("");
		setLeftString(R.string.reject_sendshare);
		setRightString(R.string.finish);
		setOnVellaniaDialogClick(new OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				// The trimmed note is shared even if empty; "   " becomes "", which takes
				// shareStore's no-content path.
				String sendcontent = sayView.getText().toString().trim();
				shareStore(sendcontent, aStoreBase);
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				// Left and back share with no note and close the dialog at once without waiting
				// for the server.
				shareStore("", aStoreBase);
				dismiss();
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				shareStore("", aStoreBase);
				dismiss();
			}
		});
	}

	/**
	 * 分享商户
	 */
	private void shareStore(final String aContent,
			final StoreBase aSaveStoreBase) {
		// With a note, a progress dialog is shown and onFavFinish waits for the server reply,
		// success or failure. With no note, onFavFinish fires immediately and the reply callbacks
		// skip it. In either case the listener hears onFavFinish once per share.
		if (aContent != null && aContent.length() > 0)
			showLoadingProgressDialog(R.string.waiting);
		else {
			if (mOnStoreFavFinishDialogListener != null) {
				mOnStoreFavFinishDialogListener.onFavFinish(aSaveStoreBase);
			}
		}
		// The share is built from mStoreBase, the store passed to showDialog, not from the stored
		// copy. The owner id falls back to "0" when StoreUtils has none.
		ApiStore.getInstance().sendStoreShare(
				getContext(),
				mStoreBase.getId(),
				mStoreBase.getName(),
				mStoreBase.getLocation().getCity_id(),
				mStoreBase.getLogo().getPic_id(),
				aContent,
				0,
				StoreUtils.mStoreBelongUserID != null ? StoreUtils.mStoreBelongUserID
						: "0", StoreUtils.mFavoriteFrom,
				new OnSendStoreShareListener() {
					@Override
					public void onSuccess(ShareBase aShareBase) {
						StatiticsUtils.tongji(TAG, StatiticsUtils.SEND_SHARE);
						// A share is stored locally only when the server returned one.
						if (aShareBase != null) {
							ShareInfoStorage.getInstance().setShareInfo(
									5, aShareBase,
									PublicFunction.getUserId());
						}
						if (mOnStoreFavFinishDialogListener != null
								&& aContent != null && aContent.length() > 0) {
							mOnStoreFavFinishDialogListener
									.onFavFinish(aSaveStoreBase);
						}
						dismissProgressDialog();
						dismiss();
					}

					@Override
					public void onFailure(String aResponseCode) {
						if (mOnStoreFavFinishDialogListener != null
								&& aContent != null && aContent.length() > 0) {
							mOnStoreFavFinishDialogListener
									.onFavFinish(aSaveStoreBase);
						}
						dismissProgressDialog();
						dismiss();
					}
				});
	}

	/**
	 * onFavFinish receives the stored store, or null when favoriting without a phone failed.
	 * onHaveFav follows response code "40003", and onSelectCountryCode follows a tap on the
	 * country-code row.
	 */
	public interface OnStoreFavFinishDialogListener {
		public void onFavFinish(StoreBase aStoreBase);

		public void onHaveFav();

		public void onSelectCountryCode();
	}

}
