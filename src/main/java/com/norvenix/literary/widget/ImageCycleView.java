package com.norvenix.literary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner strip: one page per banner, turned every few seconds, with a row of dots marking the
 * page shown. Each page's ImageView carries its banner's link URL as tag.
 */
public class ImageCycleView extends LinearLayout {

	/**
	 * Milliseconds between page turns.
	 */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager viewPager;
	private LinearLayout dots;
	private final List<ImageView> pages = new ArrayList<ImageView>();
	private final Handler handler = new Handler();
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			// With one banner or none there is nothing to turn, but the timer keeps posting
			// itself.
			if (pages.size() > 1) {
				// Wraps from the last page to the first; with 3 pages, page 2 goes to 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
			}
			// Reposts itself every 3 s until removed by onDetachedFromWindow or a new
			// setImageResources.
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		FrameLayout frame = new FrameLayout(context);
		viewPager = new ViewPager(context);
		frame.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setOrientation(HORIZONTAL);
		FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsParams.bottomMargin = dp(6);
		frame.addView(dots, dotsParams);
		addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	/**
	 * Shows the banners; a tap on one calls the listener with its position and ImageView. The home
	 * page passes type 1, network images, the only kind shown here.
	 */
	public void setImageResources(List<BannerData> banners, final ImageCycleViewListener listener, int type) {
		// Clears the old pages and dots, so a second call replaces the banners instead of adding
		// to them.
		pages.clear();
		dots.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			BannerData banner = banners.get(i);
			// Copied into a final variable so each click listener reports its own index.
			final int position = i;
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(banner.getUrl());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, imageView);
					}
				}
			});
			ImageUtils.setUrlImage(banner.getImgUrl(), imageView);
			pages.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
			dotParams.leftMargin = dp(4);
			dotParams.rightMargin = dp(4);
			dots.addView(dot, dotParams);
		}
		// A new adapter on each call, so the pager reads the new page list from its first page.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own ImageView, which serves as both the key and the view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Page views are created once and reused; destroyItem removes one before it can be
				// added again.
				ImageView page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights the first dot; with no banners there are no dots to mark.
		markDot(0);
		// Removing first keeps only one cycle running, however often this method is called.
		handler.removeCallbacks(cycle);
		handler.postDelayed(cycle, CYCLE_DELAY);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white; the others are white at alpha 0x80, about half
			// transparent.
			shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private int dp(int value) {
		// The cast truncates: 6 dp at density 1.5 gives 9 px, and 8 dp at 1.75 gives 14.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so the posted runnable no longer holds on to the view.
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}

	/**
	 * Told when a banner is tapped.
	 */
	public interface ImageCycleViewListener {
		public void onImageClick(int position, View imageView);
	}
}
