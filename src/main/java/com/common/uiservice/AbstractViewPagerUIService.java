package com.common.uiservice;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.android.base.view.AbstractUIService;

import java.util.ArrayList;
import java.util.List;

/**
 * UI service of a screen made of ViewPager pages: the pages' fragments and titles, and the index of
 * the page shown, which onPageSelected keeps up to date.
 */
public abstract class AbstractViewPagerUIService extends AbstractUIService implements ViewPager.OnPageChangeListener {

	protected List<Fragment> fragmentList = new ArrayList<Fragment>();
	protected List<String> titleList = new ArrayList<String>();
	protected int currentPageIndex;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection is tracked. The value stays 0, the first page, until a page is selected.
		currentPageIndex = position;
	}

	/**
	 * Shows the title on the hosting activity.
	 */
	public void setTitle(String title) {
		// activity is the screen this service belongs to.
		activity.setTitle(title);
	}
}
