/*
 * Shows a five-page welcome pager with a row of dot indicators, after printing the parts of any
 * launch URI to standard output and calling the push manager to clear notifications and its
 * content list. onCreate inflates the pages into pageViews and builds one dot per page in
 * imageViews. It also wires the two buttons on the last page, then attaches mGuidePageAdapter and
 * mGuidePageChangeListener. The adapter adds and removes pages from the shared pageViews list, and
 * the listener repaints the dots from imageViews. onDestroy detaches both from the pager and
 * clears every field.
 */
package com.midatra.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.service.PushNotificationManager;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

/**启动软件后进入闪屏启动页面
 * @ClassName: SplashActivity2
 * 
 */
public class SplashActivity2 extends Activity {

	/**
	 * Holds both last-page buttons in turn, so after onCreate only the login button is still
	 * referenced.
	 */
	private View button;
	private ViewPager viewPager;
	private ImageView imageView;
	/**
	 * One dot per page, indexed by the same position the pager reports in onPageSelected.
	 */
	private ImageView[] imageViews;
	/**
	 * Shared by onCreate, the adapter and the listener; its order is the page order, so index 4 is
	 * the page with the two buttons.
	 */
	private ArrayList<View> pageViews;
	private ViewGroup viewPics, viewPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent tintent = this.getIntent();
		String scheme = tintent.getScheme();
		Uri uri = tintent.getData();
		System.out.println("scheme:"+scheme);
		// The URI parts are only printed; nothing read from the launch data is used later in this
		// activity.
		if(uri != null) {
			String host = uri.getHost();
			String dataString = tintent.getDataString();
			String id = uri.getQueryParameter("d");
			String path = uri.getPath();
			String path1 = uri.getEncodedPath();
			String queryString = uri.getQuery();
			System.out.println("host:"+host);
			System.out.println("dataString:"+dataString);
			System.out.println("id:"+id);
			System.out.println("path:"+path);
			System.out.println("path1:"+path1);
			System.out.println("queryString:"+queryString);
		}

		// Both calls go through the application-wide context before any view is built, so they run
		// on every launch of this screen.
		PushNotificationManager.getInstance(MyApplication.context).clearAllNotification();
		PushNotificationManager.getInstance(MyApplication.context).clearContentList();
		
		pageViews = new ArrayList<View>();
		View pageOne = View.inflate(SplashActivity2.this, R.layout.welcome_one, null);
		View pageTwo = View.inflate(SplashActivity2.this, R.layout.welcome_two, null);
		View pageThree = View.inflate(SplashActivity2.this, R.layout.welcome_three, null);
		View pageFour = View.inflate(SplashActivity2.this, R.layout.welcome_four, null);
		View pageFive = View.inflate(SplashActivity2.this, R.layout.welcome_five, null);
 

		pageViews.add(pageOne);
		pageViews.add(pageTwo);
		pageViews.add(pageThree);
		pageViews.add(pageFour);
		pageViews.add(pageFive);

		
		// Both buttons behave the same: open SplashActivity, and apply the fade animations right
		// after startActivity so they replace the default transition. Each then sets the first-run
		// value to 1 and finishes this screen.
		button = pageFive.findViewById(R.id.welcome_goto_register);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity2.this,SplashActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				PublicFunction.setFirst(1);
				finish();
			}
		});
		
		button = pageFive.findViewById(R.id.welcome_goto_login);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity2.this,SplashActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				PublicFunction.setFirst(1);
				finish();
			}
		});

		// Sized from the page list, so five pages give five dots.
		imageViews = new ImageView[pageViews.size()];

		viewPics = (ViewGroup) View.inflate(this, R.layout.welcome_view, null);
		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);

		TextView showversion=(TextView)viewPics.findViewById(R.id.showversion);
		showversion.setText(PublicFunction.getAppInfo());
		
		// Dot 0 starts selected because the pager opens on position 0 and onPageSelected is not
		// called for the initial page.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(SplashActivity2.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);

			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_selected);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_not_selected);
			}

			viewPoints.addView(imageViews[i]);
		}

		setContentView(viewPics);

		 // The adapter is set only after pageViews is filled, because getCount and instantiateItem
		 // read that list directly.
		 viewPager.setAdapter(mGuidePageAdapter);
		 viewPager.setOnPageChangeListener(mGuidePageChangeListener);
	}

	/**
	 * Each page view serves as its own item key: instantiateItem adds the view and returns it, so
	 * the identity check in isViewFromObject matches. destroyItem removes the same view by
	 * position.
	 */
	private PagerAdapter mGuidePageAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so pages are never restored by the pager and are rebuilt in
			// onCreate.
			return null;
		}

	};

	private ViewPager.OnPageChangeListener mGuidePageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each pass re-marks the chosen dot and clears dot i when it differs. For position 2
			// with five dots, dots 0, 1, 3 and 4 end unselected and only dot 2 is selected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_selected);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_not_selected);
				}

			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the whole decor view tree to recycleImage, then asks the VM for a collection.
		View viewDecor = getWindow().getDecorView();
		if (viewDecor != null) {
			PublicFunction.recycleImage(viewDecor);
			System.gc();
		}
		
		// Detaching first means the pager no longer calls into the adapter or listener, whose
		// fields are nulled just below.
		if(viewPager != null){
			viewPager.setAdapter(null);
			viewPager.setOnPageChangeListener(null);
		}
		
		viewPager = null;
		pageViews = null;
		imageView = null;
		imageViews = null;
		viewPics = null;
		viewPoints = null;
		button = null;
		mGuidePageAdapter = null;
		mGuidePageChangeListener = null;
	}

}
