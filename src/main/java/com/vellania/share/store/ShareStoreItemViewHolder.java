/*
 * Builds and drives one row of a store-picking list: a store card, a checkbox and an evaluation
 * prompt. A holder is created once and then bound to a store with setData. A click on the row
 * toggles selection and reports it through onSelected. A click on the prompt calls onEvalulation
 * instead. The prompt shows only for a selected store whose getSelfstar is 0, and it slides in and
 * out with the two animations.
 */
package com.vellania.share.store;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.model.StoreBase;

public class ShareStoreItemViewHolder implements View.OnClickListener,Animation.AnimationListener{
	private Context mContext = null;
	private View mView = null;
	private ShareStoreItemViewHolderInterface mShareStoreItemViewHolderInterface = null;
	
	private StoreBase mStoreBase = null;
	private boolean mSelected = false;
	
	private CheckBox mSelectCheckbox = null;
	private TextView mEvalulationView = null;
	
	private Animation mEvalulationViewInAnim = null;
	private Animation mEvalulationViewOutAnim = null;
	
	
	public ShareStoreItemViewHolder(Context aContext){
		mContext = aContext;
        mView =View.inflate(aContext, R.layout.share_store_listitem_view, null);
		mView.setOnClickListener(this);
		// The animations are loaded once per holder. Starting the out animation does not hide the
		// view by itself, so its listener hides the prompt in onAnimationEnd.
		mEvalulationViewInAnim = AnimationUtils.loadAnimation(aContext, R.anim.activity_slide_right_in);
		mEvalulationViewOutAnim = AnimationUtils.loadAnimation(aContext, R.anim.activity_slide_right_out);
		mEvalulationViewOutAnim.setAnimationListener(this);
	}
	
	
	public View getView(){
		return mView;
	}
	
	public void setData(StoreBase item,boolean isSelected,String aPreFix,ShareStoreItemViewHolderInterface aShareStoreItemViewHolderInterface){
		this.mStoreBase = item;
		this.mSelected  = isSelected;
		mShareStoreItemViewHolderInterface = aShareStoreItemViewHolderInterface;
		
		TextView group = (TextView) mView.findViewById(R.id.firendheadtext);
		RelativeLayout mainview = (RelativeLayout) mView.findViewById(R.id.base_listitem_main);
		
		mSelectCheckbox = (CheckBox) mView.findViewById(R.id.sharestore_checkbox);
		mEvalulationView = (TextView) mView.findViewById(R.id.sharestore_star_evalulation);
		
		// The first bind adds the store card view. Later binds update child 0, so one holder can
		// be rebound to a different store.
		if(mainview.getChildCount()==0){
			View storeVcard = StoreUtils.getShareStoreVcardView(mContext,item,true);
			mainview.addView(storeVcard);
		}else{
			StoreUtils.updateShareStoreVcardView(mainview.getChildAt(0), item);
		}
		
		// INVISIBLE rather than GONE keeps the prompt's space in the layout, so rows do not shift
		// as selection changes.
		if(mSelected&&item.getSelfstar()==0){
			mEvalulationView.setVisibility(View.VISIBLE);
		}else{
			mEvalulationView.setVisibility(View.INVISIBLE);
		}
		
		// The group header is shown only when the prefix is non-empty.
		if (aPreFix!=null&&aPreFix.length()>0){
			group.setVisibility(View.VISIBLE);
			group.setText(aPreFix);
		} else
			group.setVisibility(View.GONE);

		mEvalulationView.setOnClickListener(this);
		mSelectCheckbox.setChecked(isSelected);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id; any click not from the prompt counts as a row toggle.
		if(v.getId()==R.id.sharestore_star_evalulation){
			if(mShareStoreItemViewHolderInterface!=null){
				mShareStoreItemViewHolderInterface.onEvalulation(this.mStoreBase);
			}
		}else{
			// The stored state flips first, and the checkbox and callback both receive the new
			// value.
			mSelected = !mSelected;
			mSelectCheckbox.setChecked(mSelected);
			if(mStoreBase.getSelfstar()==0){
				if(mSelected){
					mEvalulationView.setVisibility(View.VISIBLE);
					mEvalulationView.startAnimation(mEvalulationViewInAnim);
				}else{
					// The prompt stays visible while sliding out; onAnimationEnd then hides it.
					mEvalulationView.startAnimation(mEvalulationViewOutAnim);
				}
			}
			if(mShareStoreItemViewHolderInterface!=null){
				mShareStoreItemViewHolderInterface.onSelected(this.mStoreBase,mSelected);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mEvalulationView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
