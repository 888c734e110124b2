/*
 * Shows a store's specials from an array, each row with a square image, the food name with an
 * optional count, and a price. setData replaces the array and redraws, and getView binds each
 * recycled row and attaches its item as the view tag.
 */
package com.midatra.store.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.SpecialsBase;
import com.vellania.util.PublicFunction;

public class StoreSpecialAdapter extends BaseAdapter {
   
    /**
     * Null until setData is called, and getCount gives 0 while it is null.
     */
    private SpecialsBase[] mSpecialsBases = null;
    
    private LinearLayout.LayoutParams tAL = null;
    
    public StoreSpecialAdapter( Context aContext ){
       if( tAL == null ){
           // Side of the square image: half the screen width minus 10 dp; on a 1080 px screen
           // where 10 dp is 30 px, that is 540 - 30 = 510 px.
           int width = (int) ( PublicFunction.getScreenWidth() / 2
                   - PublicFunction.dip2px( aContext , 10 ) );
           tAL = new LinearLayout.LayoutParams(width , width);
       }
    }

    public void setData(SpecialsBase[] aSpecialsBase) {
        mSpecialsBases = aSpecialsBase;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSpecialsBases != null ? mSpecialsBases.length : 0;
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId carry no data; the item is reached through the row's tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.store_main_special_food_listitem, null);
        }

        SpecialsBase tSpecialsBase = mSpecialsBases[position];

        ImageView tImageView = (ImageView) convertView.findViewById(R.id.store_main_special_food_icon);
        TextView tFoodNameView = (TextView) convertView.findViewById(R.id.store_main_special_food_name);
        TextView tPriceView = (TextView) convertView.findViewById(R.id.store_main_special_food_price);

        String tAvatarUrl = ApiConfig.getIconPicUrl(tSpecialsBase.getFoodavatar().getPic_url(), tSpecialsBase.getFoodavatar().getPic_id());
        AsyncImageLoader.setAsynStoreLogoImages(tImageView, tAvatarUrl);

        // A positive total is appended in parentheses, so Noodles with 3 shows as Noodles(3); zero
        // or less shows the name alone.
        if (tSpecialsBase.getTotal() > 0) {
            tFoodNameView.setText(tSpecialsBase.getFoodname() + "(" + tSpecialsBase.getTotal() + ")");
        } else {
            tFoodNameView.setText(tSpecialsBase.getFoodname());
        }

        tPriceView.setText(tSpecialsBase.getPrice());

        convertView.setTag(tSpecialsBase);
        
        // The shared layout params are applied on every bind, so each image is the same square.
        tImageView.setLayoutParams(tAL);
        return convertView;
    }

}
