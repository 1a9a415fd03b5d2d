/*
 * Sets up the home page: it registers itself as the main activity's opinion action and as its UI
 * service under key 0, shows the homepager layout and sets the title to "主页". The update, opinion
 * and click callbacks are empty. showMessage is the only one that acts.
 */
package com.common.uiservice.zenvador;

import android.view.KeyEvent;
import android.view.View;

import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.common.cache.AppCache;
import com.common.service.Service;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.OpinionAction;
import com.norvenix.literary.activity.R;

public class ZenvaDorRecommendService extends AbstractViewPagerUIService 
implements DataUpdateUIService<String>,OpinionAction,View.OnClickListener{
	private final String tag = this.getClass().getName();
	private BaseActivity baseActivity;
	Boolean isEmpty = false;
	
	@Override
	public void initUI() {
		AppCache.mainActivity.setOpinionAction(this);
		AppCache.mainActivity.uiServices.put(0, this);
		baseActivity = (BaseActivity) activity;
		this.activity.setContentView(R.layout.homepager);
		super.setTitle("主页");
		MainActivity.setTitle("主页");
	}

	@Override
	public void updateData(String data) {
		
	}
	
	
	
	
	
	@Override
	public void loadallOpinion() {
		
		
	}

	@Override
	public void loadCompanyForOpinion() {
		
		
	}

	@Override
	public void loadCompanyForPersion() {
		
		
	}

	@Override
	public void showOpinionCustomized() {
		
		
	}
	@Override
	public void showMessage(String message) {
		// The first button runs a service that does nothing, which only dismisses the dialog. The
		// second button calls System.exit(0), which ends the whole process. The trailing 3 is
		// passed through to popDialog unchanged.
		UIUtils.popDialog(activity,message,"继续使用","退出",new Service(){

			@Override
			public Object service(Object object) throws Exception {
				return null;
			}
			
		}, new Service(){

			@Override
			public Object service(Object object) throws Exception {
				System.exit(0);
				return null;
			}
			
		}, 3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false so key events are not consumed here.
		return false;
	}
	@Override
	public void onClick(View v) {
		
	}

}
