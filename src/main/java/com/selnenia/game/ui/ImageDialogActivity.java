/*
 * Full-screen pager of up to four screenshots whose URLs come from the intent extras jietu1 to
 * jietu4, with a row of dots marking the current one. onCreate builds every ImageView up front and
 * starts each image load. onStart jumps to the page given by the "position" extra. Both that jump
 * and each page change repaint the dots through dot_init, and tapping any image closes the
 * activity.
 */
package com.selnenia.game.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnenia.game.R;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class ImageDialogActivity extends Activity {
	protected static final String TAG = "ImageDialogActivity";
	private ViewPager vp_img;
	private LinearLayout ll_circle_mark;
	private String imgUrls[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttw_game_detailimg_dialog);
		// Always four entries, one per extra; an absent extra leaves a null entry that is still
		// passed to the image loader.
		imgUrls = new String[]{getIntent().getStringExtra("jietu1"),getIntent().getStringExtra("jietu2"),getIntent().getStringExtra("jietu3"),getIntent().getStringExtra("jietu4")};
		vp_img = (ViewPager) findViewById(R.id.vp_detail_img);
		ll_circle_mark = (LinearLayout) findViewById(R.id.ll_circles);
		vp_img.setAdapter(new ImgAdapter(imgUrls));
		// Page gap of 10 dp, converted to pixels for the device.
		vp_img.setPageMargin(DimensionUtil.dip2px(this, 10));
		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				dot_init(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the activity jumps back to the page from the
		// intent, default 0.
		int position = getIntent().getIntExtra("position", 0);
		vp_img.setCurrentItem(position);
		dot_init(position);
	}
	
	private void dot_init(int position){
		// Walks the dot views already in the layout, white for the selected index and gray
		// otherwise; the dot count comes from the layout, not from the image list.
		for(int i = 0; i<ll_circle_mark.getChildCount();i++){
			int resId=0;
			if(i ==position){
				resId = R.drawable.ttw_white_circle;
			}else {
				resId = R.drawable.ttw_gray_circle;
			}
			ll_circle_mark.getChildAt(i).setBackgroundResource(resId);
		}
	}

	class ImgAdapter extends PagerAdapter{
		private List<ImageView> imgs= null;
		
		public ImgAdapter(String[] urls) {
			imgs = new ArrayList<ImageView>();
			for(int i=0;i<urls.length;i++){
				ImageView iv = new ImageView(ImageDialogActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Loading reports through a callback: LoadImageBefore sets whatever bitmap it is
				// given, while the later result is applied only when not null.
				ImageCache.getBitmap(urls[i], ImageDialogActivity.this, new com.selnenia.game.util.ImageCache.ImageCallBack() {
					
					@Override
					public void LoadImageFromIntenet(Bitmap bitmap) {
						if(null != bitmap )
							iv.setImageBitmap(bitmap);
					}
					
					@Override
					public void LoadImageBefore(Bitmap bitmap) {
						iv.setImageBitmap(bitmap);
					}
				});
				imgs.add(iv);
			}
		}
		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Views stay in imgs and are reused, so removing one from the container keeps its
			// loaded bitmap for the next time the page is shown.
			container.removeView(imgs.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imgs.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			container.addView(view);
			return imgs.get(position);
		}
	}
	
}
