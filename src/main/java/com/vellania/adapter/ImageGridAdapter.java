/*
 * Fills a grid with store logos, showing each logo's image, its editor's name and a check mark on
 * the logo whose id matches the selected id. setData replaces the array and setselected changes
 * the selection, and each call redraws the grid. When the selected logo is drawn and the host
 * fragment is an AddShopEditLogoFragment, the logo is passed back to it through setLogo.
 */
package com.vellania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.AddShopEditLogoFragment;
import com.vellania.api.ApiConfig;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreLogos;

public class ImageGridAdapter extends BaseAdapter {
	private BaseFragment context;
	private StoreLogos[] list;
	/**
	 * -1 marks no selection; it is compared with each logo's id.
	 */
	private int mSelectedLogoID=-1;
	public ImageGridAdapter(BaseFragment context) {
		this.context = context;
	}

	public void setData(StoreLogos[] aStoreLogos) {
		list = aStoreLogos;
		notifyDataSetChanged();
	}

	public void setselected(int alogoid){
		mSelectedLogoID=alogoid;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Child views are looked up once per inflated cell and kept in the tag holder for reuse.
		ViewCen holder;
		if (view == null) {
			holder = new ViewCen();
			view = View.inflate(context.getActivity(),
					R.layout.base_grid_inflate, null);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.check = (ImageView) view.findViewById(R.id.check);
			holder.text = (TextView) view.findViewById(R.id.marker);
			view.setTag(holder);
		} else {
			holder = (ViewCen) view.getTag();
		}
		// The array is read without a null check; getCount returns 0 while it is null, so no cells
		// are requested then.
		StoreLogos tStoreLogos = list[position];
		String avatarurl = ApiConfig.getIconPicUrl(tStoreLogos.getLogo().getPic_url(),tStoreLogos.getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(holder.img, avatarurl);
		holder.text.setText(context.getString(R.string.editer)+tStoreLogos.getAuthor().getName());

		// setLogo runs every time the selected cell is bound, so scrolling it back into view
		// reports the same logo again.
		if(tStoreLogos.getId()==mSelectedLogoID){
			holder.check.setVisibility(View.VISIBLE);
			if(context instanceof AddShopEditLogoFragment){
				((AddShopEditLogoFragment)context).setLogo(tStoreLogos);
			}
		}else{
			holder.check.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null && position >= 0 && position < list.length) ? list[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewCen {
		public ImageView img;
		public TextView text;
		public ImageView check;
	}
}
