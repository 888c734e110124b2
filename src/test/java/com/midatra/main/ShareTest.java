package com.midatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import android.content.pm.PackageInfo;
import com.midatra.cn.test.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.junit.After;
import org.robolectric.annotation.Config;
import com.midatra.friend.FriendUtils;
import com.midatra.friend.homepage.MyProfileActivity;
import com.midatra.store.recommend.NewRecommendStoreActivity;
import com.vellania.api.ApiShare;
import com.vellania.api.listener.OnCommentShareListener;
import com.vellania.api.listener.OnSendShareListener;
import com.vellania.api.listener.OnZanShareListener;
import com.vellania.chat.ui.RecentDialogActivity;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.share.ShareAtInfoStorage;
import com.vellania.model.ChatRecordInfo;
import com.vellania.model.ShareAt;
import com.vellania.model.ShareBase;
import com.vellania.model.ShareComment;
import com.vellania.model.ShareZan;
import com.vellania.model.StoreBase;
import com.vellania.selectcity.SelectCityActivity;
import com.vellania.share.AtMeActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.store.SelectOutStroreActivity;
import com.midatra.store.SelectStoreActivity;
import com.vellania.chat.ChatUtils;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.foodcardcase.Homepage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.api.ApiConfig;
import com.vellania.database.share.ShareCommentsInfoStorage;
import com.vellania.share.FoodShareList;
import com.vellania.share.FoodShareListFragment;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.share.SendShareCommentQueue;
import com.vellania.share.ShareContentPreviewActivtiy;
import com.vellania.share.ShareDetailActivity;
import com.vellania.share.ShareTextActivity;
import com.vellania.share.ShowZanListActivity;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.vellania.model.ShareDetail;

public class ShareTest extends AppTestBase {

	/** The server's shares (id → State.Share). */
	static Map<?, ?> shares() throws Exception {
		return (Map<?, ?>) field(sServer.getState(), "mShares");
	}

	/** A photo as the recorder leaves it, handed to ShareTextActivity (needfilter false). */
	static ShareTextActivity openShareText() throws Exception {
		return start(ShareTextActivity.class, new Intent(MyApplication.context, ShareTextActivity.class).putExtra("cameraSavePath", photo()));
	}

	/** A JPEG in the app's photo folder. */
	static String photo() throws Exception {
		String tPath = ChatUtils.getPhotoPath();
		FileOutputStream tOut = new FileOutputStream(tPath);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, tOut);
		tOut.close();
		return tPath;
	}

	/** Picks "at home" through SelectStoreActivity → SelectOutStroreActivity, as the user would. */
	static void pickHome(ShareTextActivity aText) throws Exception {
		aText.findViewById(R.id.select_store_layout).performClick();
		Intent tSelectIntent = shadowOf(aText).getNextStartedActivityForResult().intent;
		SelectStoreActivity tSelect = start(SelectStoreActivity.class, tSelectIntent);
		android.widget.ListView tList = (android.widget.ListView) tSelect.findViewById(R.id.select_store_list);
		shadowOf(tList).performItemClick(0);
		SelectOutStroreActivity tOut = start(SelectOutStroreActivity.class, shadowOf(tSelect).getNextStartedActivityForResult().intent);
		tOut.findViewById(R.id.at_home).performClick();
		shadowOf(tSelect).receiveResult(shadowOf(tSelect).getNextStartedActivityForResult() == null ? new Intent(tSelect, SelectOutStroreActivity.class) : null,
				shadowOf(tOut).getResultCode(), shadowOf(tOut).getResultIntent());
		shadowOf(aText).receiveResult(tSelectIntent, shadowOf(tSelect).getResultCode(), shadowOf(tSelect).getResultIntent());
	}

	/** Without a store or place the post asks for one (its right button opens the picker); with "home" it goes up. */
	@Test
	public void postAShareWithPhotoAndText() throws Exception {
		signUp("13800210001", "poster");
		final int tBefore = shares().size();
		ShareTextActivity tText = openShareText();
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals(SelectStoreActivity.class.getName(), shadowOf(tText).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(tBefore, shares().size());
		pickHome(tText);
		final String tContent = tapEmoji(tText.findViewById(R.id.btn_face), tText.findViewById(R.id.ll_facechoose)) + "好吃的面";
		((EditText) tText.findViewById(R.id.shraetext)).append("好吃的面");
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shares().size() > tBefore;
			}
		});
		Object tShare = shares().values().toArray()[shares().size() - 1];
		assertEquals(tContent, field(tShare, "mContent"));
		assertTrue((Integer) field(tShare, "mPic") > 0);
		final int tId = (Integer) field(tShare, "mId");
		waitFor("share stored", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShareInfoStorage.getInstance().getshareBase(tId) != null;
			}
		});
		assertEquals(tContent, ShareInfoStorage.getInstance().getshareBase(tId).getContent());
		// an "@" typed at the end opens the friend picker; the picked friend's name replaces it
		tText = openShareText();
		((EditText) tText.findViewById(R.id.shraetext)).append("Hi@");
		Intent tPick = shadowOf(tText).getNextStartedActivityForResult().intent;
		FriendUtils.getSelectFriend().clear();
		FriendUtils.getSelectFriend().add(ChatTest.friend("7", "pal"));
		shadowOf(tText).receiveResult(tPick, Activity.RESULT_OK, null);
		pickHome(tText);
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("mention on server", () -> shares().size() > tBefore + 1);
		assertEquals("Hi[user_id:7]@pal [/user_id]", field(shares().values().toArray()[shares().size() - 1], "mContent"));
	}

	@After
	public void stopServices() {
		new ChatTest().stopServices();
	}

	/** A friend likes my share and mentions me in a comment: both come by push into the feed's "about me", which opens the share at the comment. */
	@Test
	@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
	public void likesAndMentionsAboutMe() throws Exception {
		signUp("13800210301", "me");
		String tMe = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		final int tShare = (Integer) field(post("about me share"), "mId");
		drain();
		signUp("13800210302", "fan");
		final int[] tDone = new int[1];
		ApiShare.getInstance().zan(MyApplication.context, tShare, 1, new OnZanShareListener() {
			public void onSuccess(ShareZan aZan) {
				tDone[0]++;
			}

			public void onFailure(String aCode) {
			}
		});
		ApiShare.getInstance().comment(MyApplication.context, tShare, 0, "[user_id:" + tMe + "]me[/user_id] 快看", "", new OnCommentShareListener() {
			public void onSuccess(ShareComment aComment) {
				tDone[0]++;
			}

			public void onFailure(String aCode) {
			}
		});
		waitFor("liked and commented", () -> tDone[0] == 2);
		ChatTest.switchUser("13800210301");
		ChatTest.startAsStoredUser();
		// each push stores its entry, then counts it for the feed's badge
		waitFor("about me by push", () -> ShareAtInfoStorage.getInstance().getShareAtInfo(0, 20).length == 2
				&& "1".equals(ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT)) && "1".equals(ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT)));
		((ViewPager) ChatTest.sHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		View tHeader = (View) field(fragment(ChatTest.sHome, FoodShareListFragment.class), "mAboutMeHeaderView");
		assertEquals(View.VISIBLE, tHeader.findViewById(R.id.share_at_me_status_view).getVisibility());
		tHeader.findViewById(R.id.tv_atme).performClick();
		AtMeActivity tAtMe = next(AtMeActivity.class);
		assertEquals("0", ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT));
		assertEquals("0", ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT));
		ListView tList = (ListView) tAtMe.findViewById(R.id.atmelist);
		assertEquals(2, tList.getAdapter().getCount());
		int tRow = ((ShareAt) tList.getAdapter().getItem(0)).getComment_id() > 0 ? 0 : 1;
		tList.performItemClick(tList.getAdapter().getView(tRow, null, tList), tRow, 0);
		ShareDetailActivity tDetail = next(ShareDetailActivity.class);
		assertEquals(tShare, tDetail.getIntent().getIntExtra("shareid", 0));
		assertTrue(((ShareComment) tDetail.getIntent().getSerializableExtra("comment")).getContent().contains("快看"));
		// a long press deletes one after the prompt; the menu clears all after the prompt
		tList.getOnItemLongClickListener().onItemLongClick(tList, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals(1, ShareAtInfoStorage.getInstance().getShareAtInfo(0, 20).length);
		shadowOf(tAtMe).clickMenuItem(R.id.atme_menu_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertTrue(ShareAtInfoStorage.getInstance().getShareAtInfo(0, 20) == null);
	}

	static <T> T fragment(android.support.v4.app.FragmentActivity aActivity, Class<T> aClass) {
		for (Object tFragment : aActivity.getSupportFragmentManager().getFragments()) {
			if (aClass.isInstance(tFragment)) {
				return aClass.cast(tFragment);
			}
		}
		return null;
	}

	/** Waits until aFeed (FoodShareList) shows aText. */
	static ListView feedShows(FoodShareList aFeed, final String aText) throws Exception {
		final ListView tList = (ListView) aFeed.findViewById(R.id.foodlistheader);
		waitFor(aText + " in feed", () -> {
			passTime();
			return row(tList, aText) >= 0;
		});
		return tList;
	}

	/** My profile's "shares" opens the feed of my shares; a store's dish opens the feed of that dish only. */
	@Test
	public void userFeedAndDishFeed() throws Exception {
		signUp("13800210303", "dishes");
		StoreBase tStore = StoreListTest.saveStore("01088880305", "面馆戊").getStoreBase();
		send(tStore.getId(), "拉面", "拉面真好", false);
		send(tStore.getId(), "饺子", "饺子真好", false);
		start(MyProfileActivity.class, null).findViewById(R.id.profile_mine_share).performClick();
		FoodShareList tMine = next(FoodShareList.class);
		feedShows(tMine, "拉面真好");
		feedShows(tMine, "饺子真好");
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		FoodShareUtils.showStoreSpacialShare(tCaller, tStore, "拉面");
		ListView tDish = feedShows(start(FoodShareList.class, shadowOf(tCaller).getNextStartedActivity()), "拉面真好");
		assertEquals(-1, row(tDish, "饺子真好"));
	}

	/** A share with a photo posted by the signed-in user at store aStoreId, as the share screens post it (ApiShare.send). */
	static void send(int aStoreId, String aFood, String aText, boolean aCity) throws Exception {
		final ShareBase[] tShare = new ShareBase[1];
		ApiShare.getInstance().send(MyApplication.context, String.valueOf(aStoreId), aFood, "", StoreListTest.upload(), aText, aCity, null, null,
				new OnSendShareListener() {
					public void onSuccess(ShareBase aShareBase) {
						tShare[0] = aShareBase;
					}

					public void onFailure(String aResponseCode) {
					}
				});
		waitFor("share posted", () -> tShare[0] != null);
	}

	/** The city feed's "change city": the feed then shows the chosen city's shares, and no longer the first city's. */
	@Test
	public void changeTheFeedsCity() throws Exception {
		signUp("13800210304", "mover");
		send(StoreListTest.saveStore("01088880306", "面馆己").getId(), "", "北京城里", true);
		new SharePreferenceUtil("city").setCityId("1");
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		FoodShareUtils.showCityShare(tCaller, 1);
		final FoodShareList tFeed = start(FoodShareList.class, shadowOf(tCaller).getNextStartedActivityForResult().intent);
		final ListView tList = feedShows(tFeed, "北京城里");
		shadowOf(tFeed).clickMenuItem(R.id.next);
		Intent tPick = shadowOf(tFeed).getNextStartedActivityForResult().intent;
		assertEquals(100, tPick.getIntExtra("from", 0));
		SelectCityActivity tSelect = start(SelectCityActivity.class, tPick);
		final ListView tCities = (ListView) tSelect.findViewById(R.id.citys_list);
		// the list is built twice in a thread of its own, the second time with the hot cities
		final Object tBuilt = field(tSelect, "mCityListManager");
		waitFor("cities", () -> ((List<?>) field(tBuilt, "mSections")).contains("\"") && (Boolean) field(tBuilt, "isCityListComplite"));
		int tRow = 0;
		while (!"上海".equals(((com.vellania.model.City) tCities.getAdapter().getItem(tRow)).getCity())) {
			tRow++;
		}
		tCities.performItemClick(null, tRow, 0);
		String tShanghai = shadowOf(tSelect).getResultIntent().getStringExtra("cityid");
		shadowOf(tFeed).receiveResult(tPick, shadowOf(tSelect).getResultCode(), shadowOf(tSelect).getResultIntent());
		assertEquals("上海", String.valueOf(tFeed.getSupportActionBar().getTitle()));
		assertEquals(tShanghai, new SharePreferenceUtil("city").getCityId());
		waitFor("shanghai feed", () -> {
			passTime();
			return row(tList, "北京城里") < 0 && tFeed.findViewById(R.id.nodata).getVisibility() == View.VISIBLE;
		});
	}

	/** The feed's "forward" of a share posted at home, to an in-app chat: a friend picked in the recent-chats screen gets the share and a note. */
	@Test
	@Config(shadows = ChatTest.ShadowAmrEncodeDecode.class)
	public void forwardAShareIntoAChat() throws Exception {
		signUp("13800210306", "pal");
		final String tPal = AccountInfoStorage.getInstance().getUserInfo().getUser_id();
		signUp("13800210305", "forwarder");
		post("forward to chat");
		drain();
		ChatTest.startAsStoredUser();
		((ViewPager) ChatTest.sHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		final ListView tList = (ListView) ChatTest.sHome.findViewById(R.id.foodlistheader);
		waitFor("share in feed", () -> {
			passTime();
			return row(tList, "forward to chat") >= 0;
		});
		item(tList, "forward to chat").findViewById(R.id.share_main_zhuanfa).performClick();
		RecentDialogActivity tRecent = next(chooseInApp(), RecentDialogActivity.class);
		NewRecommendStoreActivity tNote = pickFriend(tRecent, tPal);
		((EditText) tNote.findViewById(R.id.et_input)).setText("看看这个");
		tNote.findViewById(R.id.store_recommend_finish).performClick();
		assertTrue(tNote.isFinishing());
		waitFor("sent into the chat", () -> sent(tPal, 2));
		ChatRecordInfo[] tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context).getChatRecordInfo(tPal, 0, 10);
		assertTrue("看看这个".equals(tRecords[0].getContent()) || "看看这个".equals(tRecords[1].getContent()));
		// to WeChat: without the messenger the dialog offers to install it; with it the share goes out, and its answer (cancelled) unmarks the entry
		item(tList, "forward to chat").findViewById(R.id.share_main_zhuanfa).performClick();
		passTime(); // the dialog's window is laid out: the dialog then listens for the messenger's answer
		GridView tGrid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.send_share_content_list);
		int tWx = 0;
		while (((SendShareItem) tGrid.getAdapter().getItem(tWx)).getType() != SendShareType.WEIXIN) {
			tWx++;
		}
		shadowOf(tGrid).performItemClick(tWx);
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		assertEquals("http://weixin.qq.com/", started(null).getDataString());
		PackageInfo tWechat = new PackageInfo();
		tWechat.packageName = "com.tencent.mm";
		shadowOf(MyApplication.context.getPackageManager()).installPackage(tWechat);
		shadowOf(tGrid).performItemClick(tWx);
		SendShareItem tItem = (SendShareItem) tGrid.getAdapter().getItem(tWx);
		assertTrue(tItem.isIscheck());
		waitFor("sent out once the photo is here", () -> !ChatTest.sHome.isProgressDialogShowing());
		start(WXEntryActivity.class, new Intent(MyApplication.context, WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
		assertTrue(!tItem.isIscheck());
	}

	/** Taps the in-app chat entry of the share dialog that is showing; the screen the program started next. */
	static Intent chooseInApp() throws Exception {
		final GridView tGrid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.send_share_content_list);
		for (int i = 0; i < tGrid.getCount(); i++) {
			if (((SendShareItem) tGrid.getAdapter().getItem(i)).getType() == SendShareType.MIDATRA) {
				shadowOf(tGrid).performItemClick(i);
			}
		}
		return started(RecentDialogActivity.class);
	}

	/** Waits until the program starts aClass (null: an outside app); its intent. */
	static Intent started(final Class<?> aClass) throws Exception {
		final Application tApp = (Application) MyApplication.context;
		waitFor(String.valueOf(aClass), () -> aClass == null ? shadowOf(tApp).peekNextStartedActivity().getComponent() == null
				: shadowOf(tApp).peekNextStartedActivity().getComponent().getClassName().equals(aClass.getName()));
		return shadowOf(tApp).getNextStartedActivity();
	}

	/** Waits until the program starts aClass for a result; its intent. */
	static Intent startedForResult(final Class<?> aClass) throws Exception {
		final Application tApp = (Application) MyApplication.context;
		waitFor(aClass.getSimpleName(), () -> shadowOf(tApp).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(aClass.getName()));
		return shadowOf(tApp).getNextStartedActivityForResult().intent;
	}

	/** Forgets the screens that earlier steps started (the program's started-activity list is last-in first-out). */
	static void drain() {
		while (shadowOf((Application) MyApplication.context).getNextStartedActivity() != null) {
		}
	}

	static <T extends Activity> T next(Intent aIntent, Class<T> aClass) {
		assertEquals(aClass.getName(), aIntent.getComponent().getClassName());
		return start(aClass, aIntent);
	}

	/** "New chat" in the recent-chats screen, the friend picker returning aFriendId: the note screen for that chat. */
	static NewRecommendStoreActivity pickFriend(RecentDialogActivity aRecent, String aFriendId) {
		aRecent.findViewById(R.id.tv_createDialog).performClick();
		Intent tPick = shadowOf(aRecent).getNextStartedActivityForResult().intent;
		FriendUtils.getSelectFriend().clear();
		FriendUtils.getSelectFriend().add(ChatTest.friend(aFriendId, "pal"));
		shadowOf(aRecent).receiveResult(tPick, Activity.RESULT_OK, null);
		return start(NewRecommendStoreActivity.class, shadowOf(aRecent).getNextStartedActivityForResult().intent);
	}

	/** aCount messages in the chat aSessionId, all acknowledged by the server. */
	static boolean sent(String aSessionId, int aCount) {
		ChatRecordInfo[] tRecords = ChatRecordInfoStorage.getInstance(MyApplication.context).getChatRecordInfo(aSessionId, 0, 10);
		boolean tSent = tRecords != null && tRecords.length == aCount;
		for (int i = 0; tSent && i < tRecords.length; i++) {
			tSent = tRecords[i].getStatus() == ChatRecordInfo.RECORDSTATUS.SUCCESS;
		}
		return tSent;
	}

	/** Posts a long share, then the feed (Homepage tab 2) shows it: its full text, like, who liked, unlike, comment, delete. */
	@Test
	public void feedShowsLikesCommentsAndDeletesMyShare() throws Exception {
		signUp("13800210002", "feeder");
		String tLong = "feed share " + new String(new char[100]).replace('\0', '长');
		final Object tShare = post(tLong);
		Homepage tHome = start(Homepage.class, new Intent(MyApplication.context, Homepage.class));
		((ViewPager) tHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		final ListView tList = (ListView) tHome.findViewById(R.id.foodlistheader);
		final View[] tItem = new View[1];
		waitFor("share in feed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				passTime();
				tItem[0] = item(tList, "feed share");
				return tItem[0] != null;
			}
		});
		tItem[0].findViewById(R.id.share_main_content_more).performClick();
		ShareContentPreviewActivtiy tFull = next(ShareContentPreviewActivtiy.class);
		assertEquals(tLong, ((TextView) tFull.findViewById(R.id.share_index_detail_content)).getText().toString());
		tItem[0].findViewById(R.id.share_content_zan_btn).performClick();
		waitFor("like on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mZans")).size() == 1;
			}
		});
		ShareDetail tDetail = (ShareDetail) tList.getAdapter().getItem(row(tList, "feed share"));
		final ShowZanListActivity tZans = start(ShowZanListActivity.class, new Intent(tHome, ShowZanListActivity.class).putExtra("share", tDetail));
		waitFor("who liked", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1人赞过".equals(String.valueOf(tZans.getSupportActionBar().getTitle()));
			}
		});
		item(tList, "feed share").findViewById(R.id.share_content_zan_btn).performClick();
		waitFor("unlike on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mZans")).isEmpty();
			}
		});
		item(tList, "feed share").findViewById(R.id.share_content_comment_btn).performClick();
		String tComment = tapEmoji(tHome.findViewById(R.id.comment_share_emoji), tHome.findViewById(R.id.comment_share_emoji_keyboard)) + "nice";
		((EditText) tHome.findViewById(R.id.comment_share_edittext)).append("nice");
		tHome.findViewById(R.id.comment_share_send).performClick();
		waitFor("comment on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mComments")).size() == 1;
			}
		});
		assertEquals(tComment, field(((List<?>) field(tShare, "mComments")).get(0), "mContent"));
		item(tList, "feed share").findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.vellania_dialog_right).performClick();
		waitFor("deleted on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) field(tShare, "mDel");
			}
		});
		waitFor("gone from feed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				passTime();
				return item(tList, "feed share") == null;
			}
		});
	}

	/** Posts aText with a photo at "home" through ShareTextActivity; the server's new share. */
	static Object post(String aText) throws Exception {
		final int tBefore = shares().size();
		ShareTextActivity tText = openShareText();
		pickHome(tText);
		((EditText) tText.findViewById(R.id.shraetext)).setText(aText);
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shares().size() > tBefore;
			}
		});
		return shares().values().toArray()[shares().size() - 1];
	}

	/** One share in full (as StoreSearch opens it: shareid, show): comment on it there; an unknown id closes the screen. */
	@Test
	public void shareDetailShowsAndCommentsOneShare() throws Exception {
		signUp("13800210003", "detail");
		final Object tShare = post("detail share");
		Intent tIntent = new Intent(MyApplication.context, ShareDetailActivity.class);
		final ShareDetailActivity tDetail = start(ShareDetailActivity.class,
				tIntent.putExtra("shareid", (Integer) field(tShare, "mId")).putExtra("show", true));
		final ListView tList = (ListView) tDetail.findViewById(R.id.share_detail_list);
		waitFor("share shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return item(tList, "detail share") != null;
			}
		});
		assertEquals(View.VISIBLE, tDetail.findViewById(R.id.comment_share).getVisibility());
		((EditText) tDetail.findViewById(R.id.comment_share_edittext)).setText("really");
		tapEmoji(tDetail.findViewById(R.id.comment_share_emoji), tDetail.findViewById(R.id.comment_share_emoji_keyboard));
		tDetail.findViewById(R.id.comment_share_send).performClick();
		waitFor("comment on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mComments")).size() == 1;
			}
		});
		final ShareDetailActivity tMissing = start(ShareDetailActivity.class,
				new Intent(MyApplication.context, ShareDetailActivity.class).putExtra("shareid", 999999));
		waitFor("closed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tMissing.isFinishing();
			}
		});
	}

	/** A comment written with the server out of reach waits in the queue and goes up when the feed resumes. */
	@Test
	public void commentWhileOfflineIsSentLater() throws Exception {
		signUp("13800210005", "offline");
		final Object tShare = post("offline share");
		final ShareDetailActivity tDetail = start(ShareDetailActivity.class, new Intent(MyApplication.context, ShareDetailActivity.class)
				.putExtra("shareid", (Integer) field(tShare, "mId")).putExtra("show", true));
		waitFor("share shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row((ListView) tDetail.findViewById(R.id.share_detail_list), "offline share") >= 0;
			}
		});
		Field tUrl = ApiConfig.class.getDeclaredField("mServerUrl");
		tUrl.setAccessible(true);
		Object tServerUrl = tUrl.get(null);
		tUrl.set(null, "http://127.0.0.1:1");
		((EditText) tDetail.findViewById(R.id.comment_share_edittext)).setText("later");
		tDetail.findViewById(R.id.comment_share_send).performClick();
		waitFor("queue tried", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !(Boolean) field(SendShareCommentQueue.getInstance(), "isRun");
			}
		});
		assertEquals(1, ShareCommentsInfoStorage.getInstance().getUnsendShareCommentsInfo().length);
		assertTrue(((List<?>) field(tShare, "mComments")).isEmpty());
		tUrl.set(null, tServerUrl);
		Homepage tHome = start(Homepage.class, new Intent(MyApplication.context, Homepage.class));
		((ViewPager) tHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		waitFor("comment on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mComments")).size() == 1;
			}
		});
	}

	/** Two posts fail while the server is out of reach; from the feed's header one is resent, the other dropped. */
	@Test
	public void resendOrDropFailedUploads() throws Exception {
		signUp("13800210006", "resend");
		Field tUrl = ApiConfig.class.getDeclaredField("mServerUrl");
		tUrl.setAccessible(true);
		Object tServerUrl = tUrl.get(null);
		tUrl.set(null, "http://127.0.0.1:1");
		failPost("resend me");
		failPost("drop me");
		tUrl.set(null, tServerUrl);
		final int tBefore = shares().size();
		Homepage tHome = start(Homepage.class, new Intent(MyApplication.context, Homepage.class));
		((ViewPager) tHome.findViewById(R.id.content_frame_pager)).setCurrentItem(2);
		Object tFeed = null;
		for (Object tFragment : tHome.getSupportFragmentManager().getFragments()) {
			tFeed = tFragment instanceof FoodShareListFragment ? tFragment : tFeed;
		}
		ListView tCache = (ListView) field(tFeed, "mCacheShareListView");
		assertEquals(2, tCache.getAdapter().getCount());
		tCache.getAdapter().getView(0, null, tCache).findViewById(R.id.chongfa).performClick();
		waitFor("resent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shares().size() > tBefore;
			}
		});
		assertEquals("resend me", field(shares().values().toArray()[tBefore], "mContent"));
		assertEquals(1, tCache.getAdapter().getCount());
		tCache.getAdapter().getView(0, null, tCache).findViewById(R.id.shanchu).performClick();
		assertTrue(ShareInfoStorage.getInstance().getSendingShareInfo(null) == null);
	}

	static void failPost(String aText) throws Exception {
		ShareTextActivity tText = openShareText();
		pickHome(tText);
		((EditText) tText.findViewById(R.id.shraetext)).setText(aText);
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		final Dialog tSending = ShadowDialog.getLatestDialog();
		waitFor("upload failed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tSending.findViewById(R.id.sending_error_layout).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A share posted at a saved store with the city flag shows in the city feed (FoodShareList), and is forwarded from there by SMS. */
	@Test
	public void cityShareAtAStoreIsForwardedBySms() throws Exception {
		signUp("13800210004", "forward");
		StoreListTest.saveStore("01088880004", "面馆丁");
		ShareTextActivity tText = openShareText();
		tText.findViewById(R.id.select_store_layout).performClick();
		Intent tSelectIntent = shadowOf(tText).getNextStartedActivityForResult().intent;
		SelectStoreActivity tSelect = start(SelectStoreActivity.class, tSelectIntent);
		shadowOf((ListView) tSelect.findViewById(R.id.select_store_list)).performItemClick(1);
		shadowOf(tText).receiveResult(tSelectIntent, shadowOf(tSelect).getResultCode(), shadowOf(tSelect).getResultIntent());
		if (!((CheckBox) tText.findViewById(R.id.share_target_checkbox)).isChecked()) {
			tText.findViewById(R.id.share_target_checkbox_tips).performClick();
		}
		((EditText) tText.findViewById(R.id.shraetext)).setText("forward me");
		final int tBefore = shares().size();
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shares().size() > tBefore;
			}
		});
		assertTrue((Boolean) field(shares().values().toArray()[tBefore], "mIfcity"));
		new SharePreferenceUtil("city").setCityId("1");
		Activity tCaller = Robolectric.setupActivity(Activity.class);
		FoodShareUtils.showCityShare(tCaller, 1);
		FoodShareList tCity = start(FoodShareList.class, shadowOf(tCaller).getNextStartedActivityForResult().intent);
		final ListView tList = (ListView) tCity.findViewById(R.id.foodlistheader);
		waitFor("share in city feed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				passTime();
				return row(tList, "forward me") >= 0;
			}
		});
		item(tList, "forward me").findViewById(R.id.share_main_zhuanfa).performClick();
		GridView tGrid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.send_share_content_list);
		for (int i = 0; i < tGrid.getCount(); i++) {
			if (((SendShareItem) tGrid.getAdapter().getItem(i)).getType() == SendShareType.SMS) {
				shadowOf(tGrid).performItemClick(i);
			}
		}
		waitFor("sms", new Callable<Boolean>() {
			public Boolean call() {
				Intent tIntent = shadowOf((Application) MyApplication.context).peekNextStartedActivity();
				return tIntent != null && Intent.ACTION_SENDTO.equals(tIntent.getAction());
			}
		});
		String tBody = shadowOf((Application) MyApplication.context).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(tBody, tBody.contains("面馆丁") && tBody.contains("forward me"));
	}

	/** The feed shows what it loaded at least 2 s after asking (FoodShareListUtil.initDataFinish): let the clock run. */
	static void passTime() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The list row whose text shows aText, laid out as the list would. */
	static View item(ListView aList, String aText) {
		int tRow = row(aList, aText);
		return tRow < 0 ? null : aList.getAdapter().getView(tRow, null, aList);
	}

	static int row(ListView aList, String aText) {
		ListAdapter tAdapter = aList.getAdapter();
		for (int i = 0; tAdapter != null && i < tAdapter.getCount(); i++) {
			ArrayList<View> tFound = new ArrayList<View>();
			tAdapter.getView(i, null, aList).findViewsWithText(tFound, aText, View.FIND_VIEWS_WITH_TEXT);
			if (!tFound.isEmpty()) {
				return i;
			}
		}
		return -1;
	}
}
