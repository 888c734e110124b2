/*
 * Lets the user pick where a store is, either from four fixed place buttons, by typing a new
 * place, or by tapping a saved place tag. It returns the choice to the caller as an "id" code plus
 * an "address" string. Saved tags are a JSON array of names kept in ConfigInfoStorage; they are
 * loaded into a draggable grid on start and written back by saveTag on each exit path. Dragging a
 * tag onto the delete icon removes it from the grid.
 */
package com.midatra.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.ui.dragview.DragAdapter;
import com.midatra.ui.dragview.DragGrid;
import com.midatra.ui.dragview.LabelItem;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.foodcardcase.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择店铺所在位置
 */
public class SelectOutStroreActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, DragGrid.OnDragGridListener, View.OnTouchListener
{
	private EditText key;
	private TextView confirmBtn;
	private DragAdapter usedAdapter;
	private DragGrid useGridView;
	/**
	 * Backs the drag grid, and its order is the order saveTag writes to storage.
	 */
	private ArrayList<LabelItem> useLabelList = new ArrayList<LabelItem>();
	private View share_tag_line = null;
	private ImageView tag_delete = null;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		getSupportActionBar().setTitle(R.string.where_is_the_store);
		setContentView(R.layout.select_outstore_activity);
		confirmBtn = (TextView) findViewById(R.id.confirm);
		findViewById(R.id.et_newPlace_layout).setOnTouchListener(this);
		key = (EditText) findViewById(R.id.et_newPlace);
		useGridView = (DragGrid) findViewById(R.id.userGridView);
		useGridView.setOnDragGridListener(this);
		tag_delete = (ImageView) findViewById(R.id.tag_delete);
		tag_delete.setVisibility(View.GONE);
		share_tag_line = findViewById(R.id.share_tag_line);
		key.addTextChangedListener(this);
		findViewById(R.id.at_home).setOnClickListener(this);
		findViewById(R.id.at_relative).setOnClickListener(this);
		findViewById(R.id.at_friends).setOnClickListener(this);
		findViewById(R.id.at_company).setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag;
		if (item.getItemId() == android.R.id.home)
		{
			// Tags are saved before leaving, so deletions made by dragging are kept even when
			// nothing is selected.
			saveTag();
			finish();
			flag = true;
		} else
		{
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * 获取已经保存的位置标签
	 */
	private void initData()
	{
		String tags = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_TAGS);
		if (tags != null && tags.length() > 0)
		{
			try
			{
				JSONArray tagjson = new JSONArray(tags);
				for (int i = 0; i < tagjson.length(); i++)
				{
					// Null entries in the stored array are skipped; a malformed string only prints
					// the exception and leaves the list empty.
					if (!tagjson.isNull(i))
					{
						useLabelList.add(new LabelItem(0, tagjson.getString(i), i, 0));
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (useLabelList.size() > 0)
		{
			share_tag_line.setVisibility(View.VISIBLE);
			usedAdapter = new DragAdapter(this, useLabelList);
			useGridView.setAdapter(usedAdapter);
			// 已使用标签列表点击事件
			useGridView.setOnItemClickListener(this);
		} else
		{
			share_tag_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the names as a JSON array, e.g. ["Park","Office"]; with no tags it stores an empty
	 * string, which initData treats as no saved tags.
	 */
	private void saveTag()
	{
		JSONArray tagjson = new JSONArray();
		for (LabelItem t : useLabelList)
		{
			tagjson.put(t.getName());
		}
		String savedtag = "";
		if (tagjson.length() > 0)
		{
			savedtag = tagjson.toString();
		}
		ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_SHARE_TAGS, savedtag);
	}

	@Override
	protected void onKeyBack()
	{
		saveTag();
		finish();
	}

	@Override
	protected void onGestureBack()
	{
	}

	@Override
	protected void onHandleMessage(Message aMsg)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Confirm is enabled only when the text has non-space characters, e.g. "  " keeps it
		// disabled.
		confirmBtn.setEnabled(s.toString().trim().length() > 0);
	}

	@Override
	public void onClick(View view)
	{
		int id = 0;
		String address = "";
		switch (view.getId())
		{
		case R.id.confirm:
			// Confirm returns code -4 with the typed text. The fixed buttons below return -1, -2,
			// -5 or -3 with an empty address.
			id = -4;
			address = key.getText().toString().trim();
			boolean exists = false;
			for (LabelItem t : useLabelList)
			{
				if (address.equals(t.getName()))
				{
					exists = true;
					break;
				}
			}
			// A typed name is added only if no tag has exactly the same text, so confirming an
			// existing name creates no duplicate.
			if (!exists)
			{
				useLabelList.add(new LabelItem(0, address, 0, 0));
			}
			saveTag();
			break;
		case R.id.at_home:
			id = -1;
			break;
		case R.id.at_relative:
			id = -2;
			break;
		case R.id.at_friends:
			id = -5;
			break;
		case R.id.at_company:
			id = -3;
			break;
		}
		saveTag();
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("address", address);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			Intent intent = new Intent();
			// A saved tag is returned with the same -4 code as typed text, so the caller gets both
			// kinds of choice the same way.
			intent.putExtra("id", -4);
			intent.putExtra("address", useLabelList.get(position).getName());
			setResult(RESULT_OK, intent);
			saveTag();
			finish();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onStartDrag()
	{
		mIsDelete = false;
		tag_delete.setVisibility(View.VISIBLE);
		// The delete icon's bounds are read one second after it is shown, once it has been laid
		// out; they are stored in window coordinates for the intersection test in onDraging.
		tag_delete.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				int[] location = new int[2];
				tag_delete.getLocationInWindow(location);
				tag_delete.getLocalVisibleRect(tag_deleteRect);
				tag_deleteRect.set(location[0], location[1], location[0] + tag_delete.getWidth(), location[1] + tag_delete.getHeight());
			}
		}, 1000);
	}

	@Override
	public void onStopDrag(int aDragPosition)
	{
		// The tag at the dragged position is removed only if the last onDraging call found it
		// overlapping the delete icon and the grid reported a valid position.
		if (tag_delete.isShown())
		{
			tag_delete.setVisibility(View.GONE);
			if (mIsDelete)
			{
				mIsDelete = false;
				if (aDragPosition != -1)
				{
					useLabelList.remove(aDragPosition);
					usedAdapter.notifyDataSetChanged();

					if (useLabelList.size() == 0)
					{
						share_tag_line.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private boolean mIsDelete = false;

	private Rect tag_deleteRect = new Rect();

	@Override
	public void onDraging(Rect aMoveRect)
	{
		// Called as the tag moves; the icon turns fully opaque while the dragged tag overlaps it,
		// as a cue that dropping will delete it.
		mIsDelete = Rect.intersects(tag_deleteRect, aMoveRect);
		tag_delete.setAlpha(mIsDelete ? 1.0f : 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Any touch-down closes the keyboard and drops focus from the text field. onTouch then
		// gives focus back when the touch lands on the field's layout.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			closeKeyboard();
			key.clearFocus();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch (view.getId())
			{
			case R.id.et_newPlace_layout:
				key.requestFocus();
				break;
			}
		}
		// Returning false lets the touch carry on to the normal view handling after focus has been
		// requested.
		return false;
	}
}
