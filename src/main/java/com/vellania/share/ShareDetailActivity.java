package com.vellania.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.StoreEvaluateDialog;
import com.vellania.adapter.FoodRingAdapter;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnDeleteShareListener;
import com.vellania.api.listener.OnSingleShareDetailListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.share.ShareZanInfoStorage;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareDetail;
import com.vellania.model.ShareZan;
import com.vellania.model.UserBase;
import com.vellania.share.send.SendShareUtils;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.vellania.util.VellaniaDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单条分享的详情（含评论和赞），用 ApiShare.Detail 加载，用分享列表的 FoodRingAdapter 显示。
 * extras：shareid（int）；comment（ShareComment，打开后直接回复这条评论）；show（true 时打开后直接评论这条分享）
 */
public class ShareDetailActivity extends BaseActivity implements OnShareItemInfoListener, View.OnClickListener {
	private int mShareID = 0;
	private ShareDetail mShareDetail = null;
	private List<ShareDetail> mShares = new ArrayList<ShareDetail>();
	private FoodRingAdapter mFoodRingAdapter = null;
	private View mCommentView = null;
	private EditText mCommentEditText = null;
	private EmoticonsView mEmoticonsView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail_layout);
		getSupportActionBar().setTitle(R.string.share);
		mShareID = getIntent().getIntExtra("shareid", 0);
		ListView tListView = (ListView) findViewById(R.id.share_detail_list);
		mFoodRingAdapter = new FoodRingAdapter(this, tListView);
		mFoodRingAdapter.setData(mShares);
		mFoodRingAdapter.setOnCommentClickListener(this);
		tListView.setAdapter(mFoodRingAdapter);
		tListView.setOnScrollListener(mFoodRingAdapter);
		mCommentView = findViewById(R.id.comment_share);
		mCommentEditText = (EditText) findViewById(R.id.comment_share_edittext);
		mCommentEditText.setOnClickListener(this);
		mEmoticonsView = (EmoticonsView) findViewById(R.id.comment_share_emoji_keyboard);
		mEmoticonsView.setVisibility(View.GONE);
		mEmoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
			@Override
			public void OnEmoticonsClick(int aIndex) {
				String tEmoji = new String(EmojiDictionary.emojis[aIndex]);
				mCommentEditText.getEditableText().insert(mCommentEditText.getSelectionStart(),
						EmojiWord2Image.getInstance(ShareDetailActivity.this).formatString(tEmoji));
			}

			@Override
			public void OnBackSpace() {
				mCommentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
		});
		findViewById(R.id.comment_share_emoji).setOnClickListener(this);
		findViewById(R.id.comment_share_send).setOnClickListener(this);
		loadShareDetail();
	}

	private void loadShareDetail() {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiShare.getInstance().Detail(this, mShareID, new OnSingleShareDetailListener() {
			@Override
			public void onSuccess(ShareDetail aShareDetail) {
				dismissProgressDialog();
				mShareDetail = aShareDetail;
				mShares.clear();
				mShares.add(aShareDetail);
				mFoodRingAdapter.notifyDataSetChanged();
				ShareComment tComment = (ShareComment) getIntent().getSerializableExtra("comment");
				if (tComment != null) {
					onReplyCommentClick(tComment);
				} else if (getIntent().getBooleanExtra("show", false)) {
					onCommentClick(aShareDetail);
				}
			}

			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(ShareDetailActivity.this, ErrorCode.getErrorStrResId(ShareDetailActivity.this, aResponseCode));
				finish();
			}
		});
	}

	private void showCommentView(String aHint, Object aTag) {
		mCommentEditText.setHint(aHint);
		mCommentEditText.setText("");
		mCommentEditText.setTag(aTag);
		mCommentView.setVisibility(View.VISIBLE);
		updateKeyboardStatus(mCommentEditText);
	}

	private void closeCommentView() {
		mEmoticonsView.setVisibility(View.GONE);
		mCommentView.setVisibility(View.GONE);
		closeKeyboard();
	}

	/** 评论先显示在本地，再由 SendShareCommentQueue 发送 */
	private void sendComment(String aContent) {
		ShareComment tComment = new ShareComment();
		Object tTag = mCommentEditText.getTag();
		if (tTag instanceof ShareComment) {
			tComment.setReceiver(((ShareComment) tTag).getAuthor());
		}
		tComment.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
		tComment.setAuthor(AccountInfoStorage.getInstance().getUserInfo().toUserBase());
		tComment.setContent(aContent);
		tComment.setShare_id(mShareDetail.getBase().getShare_id());
		List<ShareComment> tComments = new ArrayList<ShareComment>();
		if (mShareDetail.getComments() != null) {
			tComments.addAll(Arrays.asList(mShareDetail.getComments()));
		}
		tComments.add(tComment);
		mShareDetail.setComments(tComments.toArray(new ShareComment[tComments.size()]));
		mFoodRingAdapter.notifyDataSetChanged();
		ShareCommentsInfoStorage.getInstance().addUnsendShareCommentsInfo(tComment);
		SendShareCommentQueue.getInstance().checkQueue();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_share_send) {
			String tContent = mCommentEditText.getText().toString().trim();
			if (tContent.length() > 0 && mShareDetail != null) {
				closeCommentView();
				sendComment(tContent);
			}
		} else if (v.getId() == R.id.comment_share_emoji) {
			if (mEmoticonsView.isShown()) {
				mEmoticonsView.setVisibility(View.GONE);
				openKeyboard(mCommentEditText);
			} else {
				closeKeyboard();
				mEmoticonsView.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.comment_share_edittext) {
			mEmoticonsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCommentClick(ShareDetail aShareDetail) {
		showCommentView(getString(R.string.share_reply_tips), aShareDetail);
	}

	@Override
	public void onReplyCommentClick(ShareComment aComment) {
		showCommentView(getString(R.string.share_reply) + ":" + aComment.getAuthor().getName(), aComment);
	}

	@Override
	public void onZanClick(final ShareDetail aShareDetail, final View aView) {
		final int tZan = aShareDetail.getBase().getIsZan() == 1 ? 0 : 1;
		mCurrentRequestHandle = ApiShare.getInstance().zan(this, aShareDetail.getBase().getShare_id(), tZan, new OnZanShareListener() {
			@Override
			public void onSuccess(ShareZan aShareZan) {
				aView.setEnabled(true);
				String tMyID = PublicFunction.getUserId();
				List<ShareZan> tZans = new ArrayList<ShareZan>();
				if (aShareDetail.getZans() != null) {
					for (ShareZan t : aShareDetail.getZans()) {
						if (!t.getAuthor().getUser_id().equals(tMyID)) {
							tZans.add(t);
						}
					}
				}
				if (tZan == 1) {
					ShareZan tMine = new ShareZan();
					tMine.setZan_id(aShareZan != null ? aShareZan.getZan_id() : 0);
					tMine.setAddtime((int) (PublicFunction.getCurrentTime() / 1000));
					tMine.setShare_id(aShareDetail.getBase().getShare_id());
					tMine.setAuthor(AccountInfoStorage.getInstance().getUserInfo().toUserBase());
					tZans.add(tMine);
				}
				aShareDetail.setZans(tZans.isEmpty() ? null : tZans.toArray(new ShareZan[tZans.size()]));
				aShareDetail.getBase().setIsZan(tZan);
				if (tZan == 1) {
					ShareZanInfoStorage.getInstance().setShareZanInfos(aShareDetail.getZans());
				} else {
					ShareZanInfoStorage.getInstance().cancelZans(tMyID, aShareDetail.getBase().getShare_id());
				}
				mFoodRingAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String aResponseCode) {
				aView.setEnabled(true);
				T.showLong(ErrorCode.getErrorStrResId(ShareDetailActivity.this, aResponseCode));
			}
		});
	}

	@Override
	public void onDeleteClick(final ShareDetail aShareDetail) {
		publicDialog(this, new String[] { getString(R.string.prompt), getString(R.string.delete_share), getString(R.string.cancel),
				getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				deleteShare(aShareDetail.getBase().getShare_id());
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
			}
		});
	}

	private void deleteShare(int aShareID) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiShare.getInstance().delete(this, aShareID, new OnDeleteShareListener() {
			@Override
			public void onSuccess(int aShareID, int aShareTotal, String aShareContent, Pic aSharePic) {
				dismissProgressDialog();
				ShareInfoStorage.getInstance().delShare(aShareID);
				ShareAtInfoStorage.getInstance().delAtme4ShareId(aShareID);
				AccountInfoStorage.getInstance().setLashShareInfo(aShareTotal, aShareContent, aSharePic);
				finish();
			}

			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(ShareDetailActivity.this, ErrorCode.getErrorStr(ShareDetailActivity.this, aResponseCode));
			}
		});
	}

	@Override
	public void onEvalulationClick(final ShareDetail aShareDetail) {
		StoreEvaluateDialog tDialog = new StoreEvaluateDialog(this);
		tDialog.setOnEvalulateListener(new StoreEvaluateDialog.OnEvalulateListener() {
			@Override
			public void onSuccess(int aStar, String aMsg) {
				try {
					JSONObject tExt = new JSONObject();
					tExt.put("star", String.valueOf(aStar));
					tExt.put("ifstar", "1");
					aShareDetail.getBase().setExt(tExt.toString());
					ShareInfoStorage.getInstance().setExt(aShareDetail.getBase().getShare_id(), tExt.toString());
					mFoodRingAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
			}
		});
		tDialog.showDialog(aShareDetail.getBase().getStorebase(), aShareDetail.getBase().getStorebase().getStar(), "");
	}

	@Override
	public void onStoreClick(int aStoreID, String aUserID) {
		StoreUtils.showStoreDetailView(this, aStoreID, aUserID);
	}

	@Override
	public void onUserClick(UserBase aUserBase) {
		UserProfileUtils.showUserProfile(this, aUserBase.getUser_id());
	}

	@Override
	public void onMoreUserClick(ShareDetail aShareDetail) {
		Intent tIntent = new Intent(this, ShowZanListActivity.class);
		tIntent.putExtra("share", aShareDetail);
		startActivity(tIntent);
	}

	@Override
	public void onZhuanFaClick(ShareDetail aShareDetail) {
		SendShareUtils.showShareFriendCircleDialog(this, aShareDetail);
	}

	@Override
	public void onDeleteCacheClick(ShareBase aShareBase) {
	}

	@Override
	public void onChongfaCacheClick(ShareBase aShareBase, View aView) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onListReachBottom() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFoodRingAdapter.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFoodRingAdapter.pause();
	}

	@Override
	protected void onDestroy() {
		mFoodRingAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		if (mCommentView.getVisibility() == View.VISIBLE) {
			closeCommentView();
		} else {
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
