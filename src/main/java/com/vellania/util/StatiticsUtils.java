/*
 * Defines integer event codes for analytics and sends each event to two recorders. TCAgent
 * receives the code as a text event id. VellaniaStatisticsSDK receives a behavior record made of a
 * timestamp, the tag and the same code. The two-argument tongji does all the work. The older
 * three-argument overload ignores its Context and delegates to it.
 */
package com.vellania.util;

import android.content.Context;

import com.vellania.foodcardcase.MyApplication;
import com.vellania.statistics.VellaniaStatisticsSDK;
import com.tendcloud.tenddata.TCAgent;

public class StatiticsUtils {
	// 默认数据 激活 和 操作
	public static final int INSTALL = -1;
	public static final int OPEN = 1;
	public static final int CLOSE = 2;

	/**
	 * Codes run consecutively from 10001 to 10048. A new code should take the next unused value,
	 * because reusing one would merge two different events in both recorders.
	 */
	public static final int SHOW_REGISTER = 10001;
	public static final int SHOW_LOGIN = 10002;
	public static final int SHOW_FOOD_CIRCLE = 10003;
	public static final int SHOW_CHAT = 10004;
	public static final int SHOW_MESSAGE = 10005;
	public static final int SHOW_RADAR = 10006;
	public static final int SHOW_CITY_SHARE = 10007;
	public static final int SHOW_STORE_DETAIL = 10008;
	public static final int ADD_STORE = 10009;
	public static final int FAVORITE_STORE = 10010;
	public static final int MODIFY_STORE = 10011;
	public static final int SHOW_MODIFY_NOTICE = 10012;
	public static final int SHOW_FRIENDS_STORE = 10013;
	public static final int SEND_SHARE = 10014;
	// 通讯录好友
	public static final int SYNC_CONTACT = 10015;
	public static final int MODIFY_PRIVATE = 10016;
	public static final int MODIFY_PASSWORD = 10017;
	// 我
	public static final int USER_INDEX = 10018;
	// 我 的推荐店
	public static final int RECOMMEND_STORE_BUTTON = 10019;
	// 我的推荐店的分享按钮
	public static final int SHARE_USE_WATERMARK = 10020;
	// 朋友的推荐店转发按钮
	public static final int SHARE_FORWARE = 10021;
	// 评价一家店
	public static final int EVALULATION_STORE = 10022;
	public static final int GOTO_TUAN = 10023;
	// 推荐你的好友
	public static final int RECOMMEND_STORE_FRIENDS = 10024;
	public static final int FIND_STORE_NEARBY = 10025;
	public static final int FIND_STORE_FRIEND = 10026;
	public static final int FIND_STORE_SEARCH = 10027;
	public static final int FIND_STORE = 10028;
	public static final int RANDOM_FIND_STORE = 10029;
	public static final int VIDEO_SHARE = 10030;
	public static final int SHARE_SOFTWARE = 10031;
	public static final int INDEX_GOTOCHAT = 10032;
	public static final int INDEX_GOTOCHAT_FRIEND = 10033;
	public static final int INDEX_GOTOCHAT_STORE = 10034;
	public static final int INDEX_GOTOCHAT_NEARBY = 10035;

	public static final int REGISTER_INPUTPHONE = 10036;
	public static final int REGISTER_INPUTPASSWORD = 10037;
	public static final int REGISTER_WAITING_VERIFY = 10038;
	public static final int REGISTER_INPUT_PROFILE = 10039;

	// 热门店首页
	public static final int HOT_STORE_LIST = 10040;
	// 店铺列表
	public static final int SHOW_STORE_LIST = 10041;
	// 店铺列表头上的添加店铺
	public static final int STORE_LIST_ADD_STORE = 10042;
	//店铺登记页面的忘记密码
	public static final int STORE_FORGOT_PASSWORD = 10043;
	// 店铺登记页进入制作代金券～
	public static final int STORE_MAKE_LIST = 10044;
	//店铺登记页制作代金券
	public static final int STORE_MAKE_CONSUME = 10045;
	//店铺登记页手机准备代金券时展示特色菜
	public static final int STORE_SHOW_SPECIAL_FOOD = 10046;
	//店铺登记页展示代金券
	public static final int STORE_SHOW_CONSUME = 10047;
	//店铺列表页搜索店铺
	public static final int STORE_LIST_GLOBSEARCH = 10048;
	
	/**
	 * @param type 统计编号 
	 * @deprecated use {@link #tongji(String, int)} instead
	 */
	@Deprecated
	public static void tongji(Context aContext, String TAG, int type) {
		// The passed Context is dropped here; both recorders use MyApplication.context instead.
		tongji(TAG, type);
	}
	
	public static void tongji(String TAG, int type) {
		// The event id is the decimal text of type, so SHOW_LOGIN is sent as "10002".
		// MyApplication.context must already be set before the first call.
		TCAgent.onEvent(MyApplication.context, String.valueOf(type));
		// The current time is divided by 1000 before the int cast. The trailing 0 and null are the
		// same for every event recorded here.
		VellaniaStatisticsSDK.getInstance(MyApplication.context).setBehavior(
				(int) (PublicFunction.getCurrentTime() / 1000), TAG, type, 0, null);
	}
}
