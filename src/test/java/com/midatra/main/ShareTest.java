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

	static Object field(Object aObject, String aName) throws Exception {
		Field tField = aObject.getClass().getDeclaredField(aName);
		tField.setAccessible(true);
		return tField.get(aObject);
	}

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
		((EditText) tText.findViewById(R.id.shraetext)).setText("好吃的面");
		shadowOf(tText).clickMenuItem(R.id.send_share_do_send);
		waitFor("share on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shares().size() > tBefore;
			}
		});
		Object tShare = shares().values().toArray()[shares().size() - 1];
		assertEquals("好吃的面", field(tShare, "mContent"));
		assertTrue((Integer) field(tShare, "mPic") > 0);
		final int tId = (Integer) field(tShare, "mId");
		waitFor("share stored", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShareInfoStorage.getInstance().getshareBase(tId) != null;
			}
		});
		assertEquals("好吃的面", ShareInfoStorage.getInstance().getshareBase(tId).getContent());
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
		((EditText) tHome.findViewById(R.id.comment_share_edittext)).setText("nice");
		tHome.findViewById(R.id.comment_share_send).performClick();
		waitFor("comment on server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) field(tShare, "mComments")).size() == 1;
			}
		});
		assertEquals("nice", field(((List<?>) field(tShare, "mComments")).get(0), "mContent"));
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
