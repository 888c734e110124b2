/*
 * Feeds a list of share items into a ListView using two row layouts, one for video shares and one
 * for all other types, and starts or pauses video previews as scrolling starts and stops. Row
 * binding is delegated to ShareViewHolder, which also receives the shared mCacheBitmap list and
 * the item listener. The adapter is also the list's scroll listener. When scrolling goes idle it
 * may report that the bottom was reached and, on Wi-Fi, plays the first row whose media container
 * is fully on screen. When a touch scroll starts it flags every visible holder as scrolling.
 * resume, pause and destroy act on the rows currently attached to the ListView given to the
 * constructor.
 */
package com.vellania.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareDetail;
import com.vellania.network.http.HttpTools;
import com.vellania.share.FoodShareUtils;
import com.vellania.share.OnShareItemInfoListener;
import com.vellania.share.ShareViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FoodRingAdapter extends BaseAdapter implements OnScrollListener {
    private OnShareItemInfoListener mOnShareItemClickListener = null;
    /**
     * Its attached children are scanned by resume, pause and destroy, and its header and footer
     * counts are subtracted when scrolling goes idle.
     */
    private ListView mPinnedHeaderListView = null;
    private List<ShareDetail> mShareDetailList;
    private Context mContext;
    /**
     * This value is passed unchanged to every row's formatting call.
     */
    private int mShareType = 0;

    /**
     * This list is handed to each row's binding. clearBitmap passes every entry to
     * AsyncImageLoader.deleteMemoryCache_Recycle and then empties it.
     */
    private ArrayList<String> mCacheBitmap = new ArrayList<String>();

    public FoodRingAdapter(Context context, ListView aShareListView) {
        mContext = context;
        mPinnedHeaderListView = aShareListView;
    }

    public void clearBitmap() {
        if (mCacheBitmap != null && mCacheBitmap.size() > 0) {
            for (String t : mCacheBitmap) {
                AsyncImageLoader.deleteMemoryCache_Recycle(t);
            }
            mCacheBitmap.clear();
        }
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void setData(List<ShareDetail> aShareDetailList) {
        mShareDetailList = aShareDetailList;
    }

    public void setShareType(int aShareType) {
        mShareType = aShareType;
    }

    public void setOnCommentClickListener(OnShareItemInfoListener aOnClickListener) {
        mOnShareItemClickListener = aOnClickListener;
    }

    @Override
    public int getCount() {
        return mShareDetailList != null ? mShareDetailList.size() : 0;
    }

    @Override
    public ShareDetail getItem(int position) {
        // Unlike getCount this does not guard a null list, so it is only valid once data is set.
        return mShareDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Video shares map to type 0 and all other types to 1, matching the two types reported by
        // getViewTypeCount. The ListView therefore only recycles a row into a position of the same
        // type.
        ShareDetail item = mShareDetailList.get(position);
        // type 4 is a video share
        return item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShareDetail item = mShareDetailList.get(position);
        ShareViewHolder vh;
        // Because recycling respects the view type, a recycled convertView already has the right
        // layout, and the layout only needs choosing at inflation.
        if (convertView == null) {

            if (item.getBase().getType() == FoodShareUtils.SHARE_SERVER_TYPE_VIDEO) {
                convertView = View.inflate(mContext, R.layout.foodlistvideoitem, null);
            } else {
                convertView = View.inflate(mContext, R.layout.foodlistitem, null);
            }
            vh = new ShareViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ShareViewHolder) convertView.getTag();
        }

        // Fresh and recycled rows are both fully rebound here for the current item.
        vh.formateShareItemView(mContext, vh.getShareItemViewHolder(convertView), mShareType, item, mCacheBitmap,
                mOnShareItemClickListener);

        return convertView;
    }

    public void resume() {
        // This does the same as a scroll going idle: on Wi-Fi it plays the first fully visible
        // video.
        idlePlay(mPinnedHeaderListView);
    }

    public void pause() {
        pausePlay(mPinnedHeaderListView);
    }

    /**
     * Calls stop on every attached row that carries a ShareViewHolder tag; detached or recycled
     * rows are not reached.
     */
    public void destroy() {
        if (mPinnedHeaderListView != null) {
            ShareViewHolder vh;
            int showcount = mPinnedHeaderListView.getChildCount();
            for (int i = 0; i < showcount; i++) {
                View tShowView = mPinnedHeaderListView.getChildAt(i);
                if (tShowView != null && tShowView.getTag() != null) {
                    if (tShowView.getTag() instanceof ShareViewHolder) {
                        vh = (ShareViewHolder) tShowView.getTag();
                        vh.stop();
                    }

                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                int headercount = mPinnedHeaderListView.getHeaderViewsCount();
                int footercount = mPinnedHeaderListView.getFooterViewsCount();
                // This counts only real items. For example, getCount 3 with 2 headers and 1 footer
                // gives 0, so no bottom report and no playback.
                int count=view.getCount() - headercount - footercount;
                if(count>0){
                    // view.getCount includes footers, so this holds only when the last footer is
                    // itself visible.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (mOnShareItemClickListener != null) {
                            mOnShareItemClickListener.onListReachBottom();
                        }

                    }
                    // Playback is tried only when at least one real item exists.
                    idlePlay(view);
                }

                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                pausePlay(view);
                break;
        }
        // Every state change is forwarded, including flings, which this switch otherwise ignores.
        if (mOnShareItemClickListener != null) {
            mOnShareItemClickListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void idlePlay(AbsListView view) {
        // Autoplay happens only on a Wi-Fi connection.
        if (HttpTools.getAPNType() == HttpTools.APNTYPE_WIFI) {
            ShareViewHolder vh;
            int showcount = view.getChildCount();
            for (int i = 0; i < showcount; i++) {
                View tShowView = view.getChildAt(i);
                if (tShowView != null && tShowView.getTag() != null) {
                    if (tShowView.getTag() instanceof ShareViewHolder) {
                        View videoContaint = tShowView.findViewById(R.id.share_main_image_container);
                        if (videoContaint != null) {
                            Rect tRect = new Rect();
                            videoContaint.getLocalVisibleRect(tRect);// 显示的高度

                            int viewheight = videoContaint.getHeight();
                            // A row qualifies only if its whole container is on screen. A 300px
                            // container with 120px showing gives a 120px rect and is skipped, and
                            // a zero height never qualifies.
                            if (tRect.height() == viewheight && tRect.height() > 0) {
                                vh = (ShareViewHolder) tShowView.getTag();
                                vh.setIsScroll(false);
                                vh.playVideo();
                                // At most one video starts per call: the topmost fully visible
                                // one.
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Marks every visible holder as scrolling, with no network check, so a touch scroll reaches
     * all rows.
     */
    private void pausePlay(AbsListView view) {
        ShareViewHolder vh;
        int showcount = view.getChildCount();
        for (int i = 0; i < showcount; i++) {
            View tShowView = view.getChildAt(i);
            if (tShowView != null && tShowView.getTag() != null) {
                if (tShowView.getTag() instanceof ShareViewHolder) {
                    vh = (ShareViewHolder) tShowView.getTag();
                    vh.setIsScroll(true);
                }

            }
        }
    }

}
