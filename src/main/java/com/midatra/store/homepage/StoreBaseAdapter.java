/*
 * Base for list adapters that are also scroll listeners, holding one optional listener that is
 * told when a load starts and when it finishes. Subclasses call startLoad and finishLoad around
 * their own loading work.
 */
package com.midatra.store.homepage;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class StoreBaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
    protected StoreBaseAdapterListener mStoreBaseAdapterListener = null;

    public interface StoreBaseAdapterListener
    {
        public void OnStartLoad();
        public void OnFinishLoad();
    }

    public void setStoreBaseAdapterListener(StoreBaseAdapterListener aStoreBaseAdapterListener)
    {
        mStoreBaseAdapterListener = aStoreBaseAdapterListener;
    }

    /**
     * Does nothing when no listener has been set; finishLoad behaves the same way.
     */
    protected void startLoad()
    {
        if (mStoreBaseAdapterListener != null)
        {
            mStoreBaseAdapterListener.OnStartLoad();
        }
    }

    protected void finishLoad()
    {
        if (mStoreBaseAdapterListener != null)
        {
            mStoreBaseAdapterListener.OnFinishLoad();
        }
    }
}
