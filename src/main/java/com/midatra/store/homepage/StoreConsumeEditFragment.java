/*
 * Form for recording a new consumption at the current store: the user enters a head count and a
 * price, the plus and minus buttons step the count, and the confirm menu item sends both to the
 * server. The store details come from the hosting StoreNewMainActivity in onCreate and are
 * restored from saved state under the key "storeinfo" when the view is recreated. The host must be
 * that activity, since several methods cast to it. After a successful upload the returned record
 * is handed to the host and the fragment pops itself off the back stack.
 */
package com.midatra.store.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddConsumeListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ConsumeInfo;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class StoreConsumeEditFragment extends BaseFragment implements View.OnClickListener
{
    private final String TAG = "StoreConsumeEditFragment";

    private StoreHomePageDetailInfo mStoreHomePageDetailInfo = null;

    private EditText store_consume_user_count = null;
    private EditText store_consume_price_view = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatiticsUtils.tongji(TAG, StatiticsUtils.STORE_MAKE_CONSUME);
        mStoreHomePageDetailInfo = ((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo();

        setTitle(R.string.store_consume_edit_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.store_consume_edit_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the shared menu resource and turns its next item into an icon-only confirm button
        // by swapping the icon and clearing the title.
        inflater.inflate(R.menu.addshop, menu);

        MenuItem mMenuItem = menu.findItem(R.id.next);
        mMenuItem.setIcon(R.drawable.general_title_button_sure);
        mMenuItem.setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the keyboard and goes back. Confirm uploads only when a network connection
        // is present and otherwise shows a network error. Only unknown items fall through to the
        // base class, so every other path returns true.
        boolean z = true;
        if (item.getItemId() == android.R.id.home)
        {
            closeKeyboard();
            back();
        }
        else if (item.getItemId() == R.id.next)
        {
            if (HttpTools.isNetConnect())
            {
                uploadConsumeInfo();
            }
            else
            {
                T.showLong(R.string.network_error);
            }
        }
        else
        {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A saved copy of the store details replaces the one taken from the host in onCreate.
        if (savedInstanceState != null)
        {
            mStoreHomePageDetailInfo = (StoreHomePageDetailInfo)savedInstanceState.getSerializable("storeinfo");
        }
        store_consume_user_count = (EditText)mRootView.findViewById(R.id.store_consume_user_count);
        store_consume_price_view = (EditText)mRootView.findViewById(R.id.store_consume_price_view);
        mRootView.findViewById(R.id.store_consume_plus).setOnClickListener(this);
        mRootView.findViewById(R.id.store_consume_minus).setOnClickListener(this);

        updateKeyboardStatus(store_consume_price_view);

        // A clickable but disabled root still consumes touches, so taps on empty space do not
        // reach views beneath the fragment.
        view.setClickable(true);
        view.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mStoreHomePageDetailInfo != null)
        {
            outState.putSerializable("storeinfo", mStoreHomePageDetailInfo);
        }
    }

    /**
     * Does nothing without store details. Both fields must parse to values above zero before a
     * request is made. Otherwise one message is shown, with the head count checked first, so a
     * count of 3 with a price of 0 shows only the price prompt.
     */
    private void uploadConsumeInfo()
    {
        if (mStoreHomePageDetailInfo != null)
        {
            String usercount = store_consume_user_count.getText().toString();
            String price = store_consume_price_view.getText().toString();
            int priceint = PublicFunction.String2int(price);
            int usercountint = PublicFunction.String2int(usercount);
            if (priceint > 0 && usercountint > 0)
            {
                showLoadingProgressDialog(R.string.waiting);
                // Sends the store id, head count and price; the progress dialog stays up until
                // either callback dismisses it.
                ApiStore.getInstance().addConsume(getBaseActivity(), mStoreHomePageDetailInfo.getStoreBase().getId(), usercountint, priceint, new OnAddConsumeListener() {
                    @Override
                    public void onSuccess(ShareBase aShareBase, ConsumeInfo aConsumeInfo)
                    {
                        ((StoreNewMainActivity)getBaseActivity()).updateConsumeInfo(aConsumeInfo);
                        // The host receives the new record before the fragment pops itself, and
                        // the dialog is dismissed last.
                        back();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(String aResponseCode)
                    {
                        T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
                        dismissProgressDialog();
                    }
                });
            }
            else
            {
                if (usercountint <= 0)
                {
                    T.showLong(R.string.store_consume_edit_input_user);
                }
                else if (priceint <= 0)
                {
                    T.showLong(R.string.store_consume_edit_input_price);
                }
            }
        }
    }

    @Override
    public void back()
    {
        closeKeyboard();
        if (getBaseActivity() != null)
        {
            // Sets the title back to the store name read from the host, not from this fragment's
            // copy, before removing the fragment from the back stack.
            setTitle(((StoreNewMainActivity)getBaseActivity()).getStoreHomePageDetailInfo().getStoreBase().getName());
            getBaseActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onHandleMessage(Message aMsg)
    {
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.store_consume_plus)
        {
            String content = store_consume_user_count.getText().toString();
            int intcontent = PublicFunction.String2int(content);
            intcontent++;
            store_consume_user_count.setText(String.valueOf(intcontent));
            // Moves the cursor to the end of the new text.
            store_consume_user_count.setSelection(store_consume_user_count.length());
        }
        else if (v.getId() == R.id.store_consume_minus)
        {
            String content = store_consume_user_count.getText().toString();
            int intcontent = PublicFunction.String2int(content);
            intcontent--;
            // The count never drops below 1: a count of 1 becomes 0 and is clamped back to 1.
            if (intcontent <= 0)
            {
                intcontent = 1;
            }
            store_consume_user_count.setText(String.valueOf(intcontent));
            store_consume_user_count.setSelection(store_consume_user_count.length());
        }
    }
}
