/*
 * Turns repeated swipe callbacks at a pager's edge into one tab switch on MainActivity. State 0
 * clears the counter and the one-shot flag. Once the count reaches delayCount while state is 1 on
 * the last or first page, the tab switches once until the next reset.
 */
package com.common.uiservice;

import com.norvenix.literary.activity.MainActivity;

public class PageIndicatorFinaSkipService{
	
	private final String tag = getClass().getName();

	private int delayCount;  //滑动次数达到此值才切换标签
	private int count = 0; 
	private int totalPageCount; //总页数
	private boolean flag = false;
	private int state;
	
	
	public PageIndicatorFinaSkipService(int delayCount,
			int totalPageCount) {
		this.delayCount = delayCount;
		this.totalPageCount = totalPageCount;
	}

	public PageIndicatorFinaSkipService(int totalPageCount){
		// Defaults to 8 counted calls.
		this(8,totalPageCount);
	}
	
	public void setStatus(int state){
		this.state = state;
		if(state == 0){
			flag = false;
			count = 0;
		}
	}
	
	public void next(int position){
		// count rises on every call, whatever the position.
		count++;
		if(count >= delayCount && state == 1 && position == totalPageCount - 1
				&& !flag){
			MainActivity.nextTab();
			flag = true;
		}
	}
	
	public void previous(int position,int positionOffsetPixels){
		// Only zero or negative pixel offsets are counted.
		if(positionOffsetPixels <= 0){
			count++;
			if(count >= delayCount && state == 1 && position == 0
					&& !flag){
				MainActivity.previousTab();
				flag = true;
			}
		}
	}
	
}
