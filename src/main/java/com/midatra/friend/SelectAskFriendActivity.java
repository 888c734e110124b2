/*
 * Lets the user pick which friends to ask about a shop, then sends them the question. The
 * FriendStore passed in the intent supplies the shop and its friends. All those friends start
 * selected, and tapping a row toggles one in or out of the selection. The same two lists are
 * shared with SelectAskFriendAdatper, so toggling here and calling notifyDataSetChanged is all the
 * adapter needs to redraw its checkboxes. The finish menu action opens a dialog showing the shop's
 * logo, name, phone and location with a text field. Confirming sends the shop and the selected
 * friends through MessageController and closes the screen.
 */
package com.midatra.friend;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.chat.MessageController;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendStore;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;

public class SelectAskFriendActivity extends BaseActivity implements
    AdapterView.OnItemClickListener
{

  private ListView             mAskFriendsListView;
  private SelectAskFriendAdatper mSelectAskFriendAdatper;
  /**
   * Friends shown in the list, in the order the FriendStore gives them.
   */
  private ArrayList<UserBase> mUserBase = new ArrayList<UserBase>();
  /**
   * Currently selected friends. It holds the same object references as mUserBase, so contains and
   * remove find entries by those same instances.
   */
  private ArrayList<UserBase> mSelectedUserBase = new ArrayList<UserBase>();
  private FriendStore mFriendStore = null;
  private MenuItem mMenuAction = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The intent must carry a FriendStore under "friendstore" with a non-null friends array.
    mFriendStore = (FriendStore) getIntent().getExtras().get("friendstore");
    UserBase[] tUserBase = mFriendStore.getFriends();
    for(UserBase t:tUserBase)
    {
      mUserBase.add(t);
      // Every friend starts selected, so confirming straight away asks all of them.
      mSelectedUserBase.add(t);
    }
    getSupportActionBar().setTitle(R.string.store_of_friends_fav_friends);
    getSupportActionBar().show();
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setContentView(R.layout.ask_friends_layout);
    mSelectAskFriendAdatper = new SelectAskFriendAdatper();
    mAskFriendsListView = (ListView) findViewById(R.id.ask_friends_contact_list);
    mAskFriendsListView.setAdapter(mSelectAskFriendAdatper);
    mAskFriendsListView.setOnItemClickListener(this);
    // Both lists are passed by reference and the adapter reads them at draw time, so later changes
    // need only a notifyDataSetChanged.
    mSelectAskFriendAdatper.setData(mUserBase);
    mSelectAskFriendAdatper.setSelect(mSelectedUserBase);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.addshop, menu);
    // The addshop menu's next item is reused as the finish action. onItemClick hides it whenever
    // nothing is selected.
    mMenuAction = menu.findItem(R.id.next);
    mMenuAction.setTitle(R.string.finish);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean tRet = true;
    if (item.getItemId() == android.R.id.home)
    {
      finish();
    } else if (item.getItemId() == R.id.next)
    {
      // The live selection list itself is passed, not a copy.
      showAskDialog(mFriendStore,mSelectedUserBase);
    } else
    {
      tRet = super.onOptionsItemSelected(item);
    }
    return tRet;
  }

  private void showAskDialog(final FriendStore aFriendStore,final ArrayList<UserBase> aUserList)
  {
    VellaniaDialog dialog = new VellaniaDialog(this);
    View v = View.inflate(this, R.layout.store_ask_dialog_view, null);
    dialog.setVellaniaDialogView(v);
    dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
    dialog.setVellaniaDialogTitle(R.string.store_of_friends_ask);
    
    final EditText sendcontent = (EditText) v
        .findViewById(R.id.store_ask_contact_txt);
    ImageView  avatarview = (ImageView) v.findViewById(R.id.store_ask_avatar_image);
    EmojiTextView   shopname  = (EmojiTextView)  v.findViewById(R.id.store_ask_shopname);
    TextView   shoplocation  = (TextView)   v.findViewById(R.id.store_ask_shoplocation);
    TextView  shopphone  = (TextView)   v.findViewById(R.id.store_ask_phone);
    
    StoreBase item = aFriendStore.getStore();
    
    // Each field is filled in its own try block. A missing logo, empty phone array or absent
    // location then leaves only that view blank, and the dialog still opens.
    try
    {
      String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(),
              item.getLogo().getPic_id());
      AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
    }catch(Exception e)
    {
    }
    try
    {
      // Only the shop's first phone entry is shown.
      shopphone.setText(getResources().getString(R.string.callphone)+":"+
          PublicFunction.formatPhonenumber(null,item.getPhone()[0].getPhone()));
    }catch(Exception e)
    {
    }
    try
    {
      shopname.setEmojiText(item.getName());
    }catch(Exception e)
    {
    }
    try
    {
      StoreAddressInfo location = item.getLocation().getAddress();
      shoplocation.setText(location.getShowInfo());
    }catch(Exception e)
    {
      
    }

    dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick()
    {

      @Override
      public void OnRightClick(Dialog aDialog)
      {
        String send = sendcontent.getText().toString().trim();
        StoreBase[] stores = new StoreBase[1];
        stores[0] = aFriendStore.getStore();
        // The send call takes arrays, so each selected user is wrapped in a new FriendBase, and
        // the store array always holds exactly one entry.
        FriendBase[] friends = new FriendBase[aUserList.size()];
        for(int i = 0;i<aUserList.size();i++)
        {
          friends[i] = new FriendBase();
          friends[i].setBase(aUserList.get(i));
        }
        // fall back to the default ask text when nothing was typed
        if(send.length() == 0)
        {
          send =  getString(R.string.store_of_friends_ask_content);
        }
        MessageController.getInstance(SelectAskFriendActivity.this).recommandFoodcard2Friend(
                stores, friends, send);
        // After sending, the dialog closes, a sent message is shown and the screen finishes.
        aDialog.cancel();
        T.showLong(R.string.store_of_friends_ask_content_sended);
        finish();
      }

      @Override
      public void OnLeftClick(Dialog aDialog)
      {
        // Cancelling, by button or back key, only closes the dialog; the selection is kept.
        aDialog.cancel();
      }

      @Override
      public void OnBackKeyClick(Dialog aDialog)
      {
        aDialog.cancel();
      }
    });
    
    dialog.show();
    
  }
  
  @Override
  protected void onHandleMessage(Message aMsg)
  {
  }

  @Override
  protected void onKeyBack()
  {
    finish();
  }

  /**
   * Back gestures are ignored on this screen; the back key and the home item still close it.
   */
  @Override
  protected void onGestureBack()
  {
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id)
  {
    // Toggles the tapped friend in or out of the selection, and the adapter then redraws the
    // checkboxes from the shared list.
    if(mSelectedUserBase.contains(mUserBase.get(position)))
    {
      mSelectedUserBase.remove(mUserBase.get(position));
    }else{
      mSelectedUserBase.add(mUserBase.get(position));
    }
    mSelectAskFriendAdatper.notifyDataSetChanged();
    // The finish action is hidden while no friend is selected, for example after deselecting the
    // last one. It is shown again after any pick.
    mMenuAction.setVisible(mSelectedUserBase.size()>0);
  }

}
