/*
 * Shows a two-page plan list, with unit plans on page 0 and the user's own plans on page 1, and
 * lets the user switch a status tab, open a plan, start studying it or delete it. initUI builds
 * one ListFragment, Adapter, PlanData and PlanDataLoader per page, each keyed by the plan type
 * value. Loaders report back through a Service callback that posts message 10000 carrying the
 * type, and handle() routes that to updateData, which refreshes the list. The shared fields
 * currentPageIndex, status and pageStatus must stay in step, because every click, load and retry
 * reads the page and tab from them.
 */
package com.common.uiservice.zenvador;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.PlanDataLoader;
import com.common.adapter.PlanDataPublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanData;
import com.common.entity.PlanEntity;
import com.common.entity.PlanType;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.DataUpdateUIService;
import com.common.uiservice.PageIndicatorFinaSkipService;
import com.viewpagerindicator.TabPageIndicator;
import com.norvenix.literary.activity.ListFragment;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.PlanDetailActivity;
import com.norvenix.literary.activity.PlanEditActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.SuperMarketActivity;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorPlanService extends AbstractViewPagerUIService implements DataUpdateUIService<Integer>, View.OnClickListener {
	/**
	 * Tab labels for each page; buttonTexts gives the company set to page 0 and the person set to
	 * page 1.
	 */
	public static final String person_tabString[] = { "学习中", "已结束", "已删除" };
	public static final String company_tabString[] = { "待选课", "学习中", "已结束" };
	private final String tag = getClass().getSimpleName();
	/**
	 * Each of these three maps is filled once per page in initUI and keyed by a PlanType value,
	 * not by page index.
	 */
	Map<Integer, Adapter> adapterMap = new HashMap<Integer, Adapter>();
	Map<Integer, PlanDataLoader> planDataLoaderMap = new HashMap<Integer, PlanDataLoader>();
	Map<Integer, PlanData> planDataMap = new HashMap<Integer, PlanData>();
	/**
	 * Page order: index 0 is the company type and index 1 the person type; every currentPageIndex
	 * lookup goes through this array.
	 */
	int[] types = new int[] { PlanType.Company.getValue(), PlanType.Persion.getValue() };
	PageIndicatorFinaSkipService pageIndicatorFinaSkipService = new PageIndicatorFinaSkipService(2);
	private BaseActivity baseActivity;
	ImageView iv;
	TextView tv;

	@Override
	public void initUI() {
		
		// Registers this service under key 2 in the main activity's service map.
		AppCache.mainActivity.uiServices.put(2, this);
		int[] layoutIds = new int[] { R.layout.plan, R.layout.plan };
		int[] contentViewIds = { R.id.list_content, R.id.list_content };
		int[] buttonIds = { R.id.waitting, R.id.ing, R.id.finish,R.id.noData };
		Map<Integer, String[]> buttonTexts = new HashMap<Integer, String[]>();
		buttonTexts.put(types[0], company_tabString);
		buttonTexts.put(types[1], person_tabString);

		String[] titles = { "单位计划", "我的计划" };
		activity.setContentView(R.layout.activity_test_tab);
		iv = (ImageView) activity.findViewById(R.id.add_plan);
		iv.setOnClickListener(this);
		tv = (TextView) activity.findViewById(R.id.choose_lesson);
		tv.setOnClickListener(this);
		baseActivity = (BaseActivity) activity;
		ViewPager vp = (ViewPager) activity.findViewById(R.id.viewPager);
		// One pass per page; both pages share the same layout, content view and button ids, and
		// only labels, type and data differ.
		for (int i = 0; i < layoutIds.length; i++) {
			ListFragment listFragment = new ListFragment();
			int type = types[i];
			listFragment.setClickListener(this);                     // 设置监听器
			Bundle bundle = new Bundle();
			bundle.putInt("layoutId", layoutIds[i]);         //layoutid  listview 和按钮的
			bundle.putInt("contentViewId", contentViewIds[i]);          
			bundle.putIntArray("buttonIds", buttonIds);
			bundle.putStringArray("buttonTexts", buttonTexts.get(type));
			listFragment.setArguments(bundle);
			PlanData planData = new PlanData();
			Adapter planAdapter = new Adapter(activity, planData.plans, 1, null);
			adapterMap.put(type, planAdapter);
			planDataMap.put(type, planData);
			// Each iteration's type is captured by its own callback, so a finished load posts the
			// type it belongs to and updateData refreshes the matching adapter.
			PlanDataLoader planDataLoader = new PlanDataLoader(types[i], UserCache.userEntity, planData, new Service() {  //调用PlanDataLoader
				@Override
				public Object service(Object object) throws Exception {
					Log.i(tag, "type = " + type);
					UIUtils.sendMessage2Handler(handler, 10000, type);
					return null;
				}
			}, baseActivity);
			planAdapter.setDataLoader(planDataLoader);
			planDataLoaderMap.put(type, planDataLoader);
			// The last argument is true only for the company page (i == 0).
			PlanDataPublisher publisher = new PlanDataPublisher(R.layout.plan_list_row, activity, i == 0 );
			publisher.setClickListener(this);                    //调用本类点击事件
			planAdapter.setDataPublisher(publisher);
			listFragment.setAdapter(planAdapter);
			titleList.add(titles[i]);
			fragmentList.add(listFragment);
		}
		FragmentsAdapter adapter = new FragmentsAdapter(baseActivity.getSupportFragmentManager(), fragmentList, titleList);
		vp.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) baseActivity.findViewById(R.id.indicator);
		indicator.setViewPager(vp);
		indicator.setOnPageChangeListener(this);

		// At start only the company page is loaded, with state "1" to match its first tab; the
		// person page loads when it is first selected.
		Adapter adapter1 = adapterMap.get(types[0]);
		String title = "计划-" + titleList.get(0);
		MainActivity.setTitle(title);
		super.setTitle(title);
		PlanDataPublisher.setState("1");
		adapter1.loadMore();       
			
	}

	@Override
	public void handle(Message msg) {

		switch (msg.what) {
		case 10000:
			// msg.obj holds the boxed plan type posted by a loader or by the delete callback.
			Integer type = (Integer) msg.obj;
			this.updateData(type);
			break;
		case 5000:
			showPromptForTokenTimeout();
			break;
		}
	}

	@Override
	public void updateData(Integer type) {
		Adapter adapter = adapterMap.get(type);
		PlanData planData = planDataMap.get(type);
		// The empty-data label is found in the page now on screen, not in the page for the given
		// type. If the two differ, the wrong page's label can change. A fast answer can come
		// before the pager has made the page's view; then there is no label yet.
		ListFragment currentFragment = (ListFragment) fragmentList.get(currentPageIndex);
		TextView v = (TextView) currentFragment.getViewById(R.id.noData);
		// The label shows only when the list has no plans, and is hidden otherwise; if the view is
		// not there yet, only the adapter is told to refresh.
		if(v != null && planData.plans.isEmpty()){
			v.setVisibility(View.VISIBLE);
			v.setText("目前没有计划!!");
		}else if(v != null){
			v.setVisibility(View.INVISIBLE);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

		pageIndicatorFinaSkipService.setStatus(arg0);
		super.onPageScrollStateChanged(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		super.onPageScrolled(arg0, arg1, arg2);
		pageIndicatorFinaSkipService.next(arg0);
		pageIndicatorFinaSkipService.previous(arg0, arg2);
	}

	@Override
	public void onPageSelected(int arg0) {

		// deletestartplan follows the page index, so later row-button clicks know whether to start
		// or delete.
		currentPageIndex = arg0;
		deletestartplan=arg0;
		String title = "计划-" + titleList.get(currentPageIndex);
		MainActivity.setTitle(title);
		super.setTitle(title);
	
		// Only the last page (person plans) shows the add-plan and choose-lesson buttons and the
		// plan menu group.
		if (currentPageIndex == titleList.size() - 1) {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, true);
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);
		}
		// Restores the tab chosen earlier on this page; the publisher state is status + 1, so a
		// stored 2 (finish tab) becomes "3".
		status = pageStatus[currentPageIndex];
		PlanDataPublisher.setState(String.valueOf(status + 1));
		int type = types[currentPageIndex];
		Adapter adapter = adapterMap.get(type);
		// A page that already has rows keeps them, so switching back and forth does not refetch.
		if (adapter.getCount() > 0)
			Log.i(tag, "adapter.getCount() > 0 = " + (adapter.getCount() > 0));
		else
			adapter.loadMore();
	}



	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			@Override
			public Object service(Object object) throws Exception {
				// After a session timeout, continuing reloads the page that is on screen at that
				// moment.
				int type = types[currentPageIndex];
				Adapter adapter = adapterMap.get(type);
				adapter.loadMore();

				return null;
			}
		};

		showTokenTimeoutDialog(serivce);
	}

	public void showTokenTimeoutDialog(Service continueUse) {
		new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}
	/**
	 * Tab index on the current page: 0, 1 or 2, matching the waitting, ing and finish buttons.
	 */
	private int status=0;
	// Chosen tab of each page, indexed like types, kept so a page switch restores its own tab.
	private int[] pageStatus = new int[types.length];
	// 当前页序号：0 时开始学习，否则删除计划
	private int deletestartplan;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
	
		case R.id.person_studyplan_list_row_delete:// 开始学习或删除计划
		
			
			final PlanEntity p = (PlanEntity) v.getTag(R.id.planRow);
			// On page 0 the row button starts study for the plan; on page 1 it deletes it.
			if(deletestartplan==0){
				UIUtils.popDialog(activity, "把任务添加到学习中去,可以开始学习", "确定", "取消", new Service() {      // 调用开始学习的接口
				@Override
				public Object service(Object object) throws Exception {
					Map<String, String> params = new HashMap<String, String>();
					params.put("planId", p.planId);
					String url = URLUtils.create(R.string.startStudy, params);
					// On success only a toast is shown; the list is neither cleared nor reloaded.
					AsyncHttpRequest.get(activity, url, new NetCallBack() {
						@Override
						public void onMySuccess(String arg0) {
							Toast.makeText(activity, "请到(学习中)查看", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onMyFailure(Throwable arg0) {

						}
					});

					return null;
				}
			}, null);
			}else{
				
			UIUtils.popDialog(activity, "真的删除吗", "删除", "取消", new Service() {
				@Override
				public Object service(Object object) throws Exception {
					// The type is read when the user confirms, from the page on screen at that
					// moment.
					final int t = types[currentPageIndex];

					PlanDelete planDelete = new PlanDelete(t, UserCache.userEntity, p.planId, new Service() {
						@Override
						public Object service(Object object) throws Exception {
							PlanData planData = planDataMap.get(t);
							// The plan is dropped from the local list first, then message 10000
							// makes updateData redraw that type's list without a new fetch.
							planData.plans.remove(p);
							UIUtils.sendMessage2Handler(handler, 10000, t);
							return null;
						}
					}, baseActivity);
					UIUtils.sendMessage2Handler(handler, 3000);
					planDelete.loader();
					return null;
				}
			}, null, Gravity.CENTER);
			}
			break;

		// Each tab button dims itself, restores the other two to full alpha if their views exist,
		// and then reloads with state status + 1.
		case R.id.waitting:
			status = 0;
			v.setAlpha(0.3f);
			ListFragment fragment = (ListFragment) fragmentList.get(currentPageIndex);
			TextView ing = (TextView) fragment.getViewById(R.id.ing);
			if (ing != null)
				ing.setAlpha(1f);
			TextView finish = (TextView) fragment.getViewById(R.id.finish);
			if (finish != null)
				finish.setAlpha(1f);
			PlanDataPublisher.setState("1");
			loadData("1");
			break;
			
			
		case R.id.ing:
			status = 1;
			v.setAlpha(0.3f);
			ListFragment fragment1 = (ListFragment) fragmentList.get(currentPageIndex);
			TextView waitting = (TextView) fragment1.getViewById(R.id.waitting);
			if (waitting != null)
				waitting.setAlpha(1f);
			TextView finish1 = (TextView) fragment1.getViewById(R.id.finish);
			if (finish1 != null)
				finish1.setAlpha(1f);
			PlanDataPublisher.setState("2");
			loadData("2");
			break;
			
		case R.id.finish:
			status = 2;
			v.setAlpha(0.3f);
			ListFragment fragment2 = (ListFragment) fragmentList.get(currentPageIndex);
			TextView waitting1 = (TextView) fragment2.getViewById(R.id.waitting);
			if (waitting1 != null)
				waitting1.setAlpha(1f);
			TextView ing2 = (TextView) fragment2.getViewById(R.id.ing);
			if (ing2 != null)
				ing2.setAlpha(1f);
			PlanDataPublisher.setState("3");
			loadData("3");
			break;
			
		case R.id.planListRow:
			int type = types[currentPageIndex];
			PlanEntity plan = (PlanEntity) v.getTag(R.id.planRow);
			Intent intent = new Intent();
			intent.putExtra("planId", plan.planId);
			// Two extras share the key "status"; the later String value replaces this int, so the
			// detail screen receives, for example, "1" for the ing tab.
			intent.putExtra("source", type);
			intent.putExtra("status", status);
			intent.putExtra("starttime", plan.getStartTime());
			intent.putExtra("status", status+"");
			intent.setClass(activity, PlanDetailActivity.class);
			activity.startActivity(intent);
			break;
			
		case R.id.add_plan:
                 UIUtils.nextPage(baseActivity, PlanEditActivity.class);
			break;
		case R.id.choose_lesson:
			UIUtils.nextPage(baseActivity, SuperMarketActivity.class);
			break;
		}
	}

	/**
	 * Clearing the rows before loadMore means the list shows only results for the new state;
	 * saving status in pageStatus lets onPageSelected restore this tab later.
	 */
	private void loadData(String state) {
		int type = types[currentPageIndex];
		PlanData planData = planDataMap.get(type);
		planData.plans.clear();
		Adapter adapter = adapterMap.get(type);
		PlanDataLoader planDataLoader = planDataLoaderMap.get(type);
		planDataLoader.setState(state);
		pageStatus[currentPageIndex] = status;
		adapter.loadMore();
	}

	/**
	 * One-shot loader that deletes a plan on the server and then runs the given callback.
	 */
	class PlanDelete extends AbstractDataLoader {
		private final String tag = getClass().getName();
		private int type;
		private String planId;

		public PlanDelete(int type, User userEntity, String planId, Service callback, BaseActivity activity) {
			super(activity, userEntity, callback);
			this.type = type;
			service = callback;
			this.planId = planId;
		}

		@Override
		public void run() {

			Map<String, String> para = new HashMap<String, String>();
			para.put("planId", planId);
			String url = null;
			// The company type uses the company delete URL; any other type value uses the person
			// URL.
			if (type == PlanType.Company.getValue()) {
				url = getUrl(R.string.deleteCompanyPlan);
			} else {
				url = getUrl(R.string.deletePersonPlan);
			}

			Parameters parameters = new Parameters(url, para);
			super.load(parameters, new Data());
		}
		
		
		
		
	}
	


	@Override
	
	public void onPause() {
		
		// The plan menu group is hidden while paused and shown again in onResume only on the last
		// page.
		AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);                   // 隐藏计划菜单
		super.onPause();
	}

	@Override
	public void onResume() {
		if (currentPageIndex == titleList.size() - 1) {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, true);
		} else {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);
		}
		
		
		
		ListFragment f = (ListFragment) fragmentList.get(currentPageIndex);
		TextView tv = (TextView) f.getViewById(R.id.waitting);
		// Coming back to the person page on its first tab reloads it, so a plan added or changed
		// elsewhere appears.
		if(currentPageIndex == titleList.size() - 1&&status==0){
			
			loadData("1");
		}
		super.onResume();
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false leaves every key event unhandled here.
		return false;
	}

}
