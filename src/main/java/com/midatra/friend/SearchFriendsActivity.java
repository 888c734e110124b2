/*
 * Runs the friend search screen. The user types into a search field in the action bar and taps
 * search, and the trimmed text goes to the friend search API while a progress dialog is shown. On
 * success the results go to SearchFriendAdapter together with the search text. A "not matched"
 * view is toggled by whether anything came back, and a single result also opens that user's
 * profile at once. Tapping a row opens that user's profile. The activity registers with
 * FriendInfoObserver in onCreate, unregisters in onDestroy, and forwards friend add and remove
 * events to the adapter so result rows update.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnSearchUserListener;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.SearchUserBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 搜索用户的 Activity
 */
public class SearchFriendsActivity extends BaseActivity implements
    TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
    OnFriendInfoListener
{

  /**
   * List of search results. Its adapter is created once in onCreate, and only the adapter's data
   * is replaced on each search.
   */
  private ListView       search;
  private SearchFriendAdapter       mSearchFriendAdapter            = null;
  /**
   * Set in onCreateOptionsMenu rather than onCreate, because the search field lives in the action
   * view of a menu item. Its text and click callbacks are wired there as well.
   */
  private EditText        mSearchEditText;
  private ImageButton     ib_clear_text;
  /**
   * Shown when a search returns no results, hidden when it returns any.
   */
  private View            friends_not_match = null;

  // -----------------------------------------------------------------------------------//
  // Android 生命周期函式
  // -----------------------------------------------------------------------------------//

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.friends_search_layout);
    getSupportActionBar().setTitle(null);
    getSupportActionBar().show();
    friends_not_match = findViewById(R.id.friends_not_match);
    search = (ListView) findViewById(R.id.global_search_list);
    mSearchFriendAdapter = new SearchFriendAdapter(this);
    search.setAdapter(mSearchFriendAdapter);
    search.setOnItemClickListener(this);
    // Paired with the removeObserver call in onDestroy.
    FriendInfoObserver.getInstance().addObserver(this);
  }

  @SuppressLint("NewApi")
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.friend_search_menu, menu);

    // The search field, clear button and search button are found inside the action view of the
    // global_search menu item, not in the content layout.
    View searchlayout = menu.findItem(R.id.global_search).getActionView();
    mSearchEditText = (EditText) searchlayout
        .findViewById(R.id.global_search_content);
    mSearchEditText.setFocusable(true);
    mSearchEditText.setHint(R.string.add_friend_search_tips);
    mSearchEditText.setFocusableInTouchMode(true);
    mSearchEditText.requestFocus();

    ib_clear_text = (ImageButton) searchlayout
        .findViewById(R.id.global_do_clear);

    searchlayout.findViewById(R.id.global_do_search).setOnClickListener(this);
    ib_clear_text.setOnClickListener(this);
    mSearchEditText.addTextChangedListener(this);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    FriendInfoObserver.getInstance().removeObserver(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean tRet = false;
    switch (item.getItemId())
    {
    case android.R.id.home:
      closeKeyboard();
      finish();
      tRet = true;
      break;
    default:
      tRet = super.onOptionsItemSelected(item);
      break;
    }
    return tRet;
  }

  // -----------------------------------------------------------------------------------//
  // Searchedit 的回调
  // -----------------------------------------------------------------------------------//

  @Override
  public void afterTextChanged(Editable s)
  {
    // The clear button is visible only while the field holds text.
    if (s.length() > 0)
    {
      ib_clear_text.setVisibility(View.VISIBLE);
    } else
    {
      ib_clear_text.setVisibility(View.GONE);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  // -----------------------------------------------------------------------------------//
  // 按钮点击事件
  // -----------------------------------------------------------------------------------//

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.global_do_clear)
    {
      // Setting empty text fires afterTextChanged, which hides the clear button. Results already
      // in the list are kept.
      mSearchEditText.setText("");
    } else if (v.getId() == R.id.global_do_search)
    {
      String searchcontent = mSearchEditText.getText().toString().trim();
      // Input is trimmed first, so empty or whitespace-only input starts no search.
      if (searchcontent != null && searchcontent.length() > 0)
      {
        doSearch(searchcontent);
      }
    }
  }

  private void doSearch(final String aSearchContent)
  {
    // The progress dialog is dismissed in both onSuccess and onFailure.
    showLoadingProgressDialog(R.string.waiting);
    ApiFriends.getInstance().searchUser(this, aSearchContent,
        new OnSearchUserListener()
    {

      @Override
      public void onSuccess(SearchUserBase[] aSearchUserBases)
      {
        if(aSearchUserBases != null && aSearchUserBases.length>0)
        {
          // a single match opens its profile right away
          if(aSearchUserBases.length == 1)
          {
            // The profile is opened, and the single result is still put into the list below.
            UserProfileUtils.showUserProfile(SearchFriendsActivity.this, aSearchUserBases[0]);
          }
          if (mSearchFriendAdapter != null)
           {
             // The search text is passed along so the adapter can highlight it in each matched
             // number.
             mSearchFriendAdapter.setData(aSearchContent, aSearchUserBases);
           }
          friends_not_match.setVisibility(View.GONE);
        }else{
          if (mSearchFriendAdapter != null)
          {
            // Null data makes the adapter report zero rows, clearing the results of an earlier
            // search.
            mSearchFriendAdapter.setData(aSearchContent, null);
          }
          friends_not_match.setVisibility(View.VISIBLE);
        }
        dismissProgressDialog();
      }

      @Override
      public void onFailure(String aResponseCode)
      {
        // On failure, earlier results stay in the list and only an error message is shown.
        T.showLong(ErrorCode.getErrorStr(SearchFriendsActivity.this, aResponseCode));
        dismissProgressDialog();
      }
    });
  }

  // -----------------------------------------------------------------------------------//
  // 手势,按键事件回调函式
  // -----------------------------------------------------------------------------------//
  @Override
  protected void onKeyBack()
  {
    finish();
  }

  @Override
  protected void onGestureBack()
  {
    finish();
  }

  @Override
  protected void onHandleMessage(Message aMsg)
  {
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
  {
    if(mSearchFriendAdapter != null)
    {
      // getItem indexes the result array directly. The position comes from a row the list drew, so
      // it lies within the array.
      SearchUserBase tSearchUserBase = mSearchFriendAdapter.getItem(position);
      UserProfileUtils.showUserProfile(SearchFriendsActivity.this, tSearchUserBase);
    }
  }

  @Override
  public void OnFriendAdd(FriendBase aFriendBase)
  {
    if(mSearchFriendAdapter != null)
    {
      // The adapter finds the result with this user id, marks it as a friend and redraws.
      mSearchFriendAdapter.onFriendAdd(aFriendBase.getBase().getUser_id());
    }
  }

  /**
   * Other friend events are ignored here; result rows react only to add and remove.
   */
  @Override
  public void OnFriendChagend(FriendBase aFriendBase)
  {
  }

  @Override
  public void OnFriendShareCountChanged(String aUserID, int aShareCount)
  {
  }

  @Override
  public void OnFriendStoreCountChanged(String aUserID, int aStoreCount)
  {
  }

  @Override
  public void OnFriendAddStoreInfoChanged(String aFriendTotal,
      String aFriendStoreTotal, String aNewStoreTotal)
  {
  }

  @Override
  public void OnFriendRemove(String aUserID)
  {
    if(mSearchFriendAdapter != null)
    {
      mSearchFriendAdapter.onFriendRemove(aUserID);
    }
  }
}
