/*
 * Shows the resources of one study plan as tabbed lists and lets the user choose, open or delete
 * them. initUI reads the plan extras and builds one ListFragment per tab. Each tab has its own
 * PlandDetailData, Adapter and PlanResourceDataLoader, stored in adapterMap and planDetailDataMap
 * under the tab index, and initUI then loads the current page. Each loader's callback posts
 * message 10000 with its tab index, and handle refreshes that adapter and the counter text through
 * afterGetData. Switching tabs, returning from course selection and deleting a resource all reload
 * the current tab through loadData, which needs initUI to have filled both maps first.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.PlanResourceDataLoader;
import com.common.adapter.ResourceDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanType;
import com.common.entity.PlandDetailData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.utils.GeneralEntry;
import com.viewpagerindicator.TabPageIndicator;
import com.norvenix.literary.activity.ListFragment;
import com.norvenix.literary.activity.PlanChooseClassActivity;
import com.norvenix.literary.activity.PlanShowActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;
import com.norvenix.literary.activity.SuperMarketActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 计划中包含的整门课程的service
 *
 */
public class ZenvaDorPlanDetailService extends AbstractViewPagerUIService
		implements View.OnClickListener {
	private final String tag = this.getClass().getSimpleName();
	private String planId;

	private ActionBar actionBar;
	private ResourceDataPublisher dataPublish;
	private Adapter planAdapter;
	private BaseActivity baseActivity;
	/**
	 * fragmentList and titleList are kept in tab order, while adapterMap and planDetailDataMap are
	 * keyed by the same tab index, so loadData and handle can find the current page's adapter and
	 * data.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	List<String> titleList = new ArrayList<String>();
	Map<Integer, Adapter> adapterMap = new HashMap<Integer, Adapter>();
	Map<Integer, PlandDetailData> planDetailDataMap = new HashMap<Integer, PlandDetailData>();
	private PlandDetailData planDetailData;
	/**
	 * These are the query states passed to each tab's loader by index. Company plans swap in
	 * companyStates, so tabs 0 to 2 send "1", "2" and "3"; personal plans keep states, so tab 0
	 * sends "2" and tab 1 sends "1".
	 */
	String[] companyStates = new String[] { "1", "2", "3" };
	String[] states = new String[] { "2", "1" };

	private TextView hadchoosed,chooseClass;
	private TextView titlev;
	private TextView back;
	private TextView right;
	private PlanType type;
	private String startTime,studyStatus;
	private int source;

	private int status = 0;

	/**
	 * These are the layout and content-view ids for each tab's ListFragment. Three entries cover
	 * the company case; personal plans use only the first two.
	 */
	int[] layoutIds = new int[] { R.layout.plan_detail_list,
			R.layout.plan_detail_list, R.layout.plan_detail_list };
	int[] contentViewIds = new int[] { R.id.list_content, R.id.list_content,
			R.id.list_content };
	/**
	 * These are the tab titles for personal plans. initUI replaces them with companyTitles for
	 * company plans, and their length sets the number of tabs.
	 */
	String[] titles = new String[] { "未完成", "已完成" };
	String[] companyTitles = new String[] { "必修", "选修", "参考" };

	@Override
	public void initUI() {
		actionBar = activity.getActionBar();
		actionBar.hide();

		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.activity_plan_detail);
		ViewPager vp = (ViewPager) activity.findViewById(R.id.viewPager);
		
		hadchoosed = (TextView) activity.findViewById(R.id.hadchoosed);
		chooseClass = (TextView) activity.findViewById(R.id.chooseClass);
		back=(TextView) activity.findViewById(R.id.back);
		titlev=(TextView) activity.findViewById(R.id.titlev);
		right=(TextView) activity.findViewById(R.id.right);
		
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		
		chooseClass.setOnClickListener(this);
		 titlev.setText("计划下资源列表");
		// ---获取计划Id,选课时需要传入服务器
		Intent intent = activity.getIntent();
		Bundle b = intent.getExtras();
		planId = b.getString("planId");// 计划Id
		startTime=b.getString("starttime");//计划的开始时间
		// studyStatus is only ever compared with "0". For company plans, "0" keeps the
		// choose-class button visible but blocks opening resources.
		studyStatus=b.getString("status");
		 UtilsLog.e("计划ID"+planId);
		source = b.getInt("source");
		status = b.getInt("status");

		// Any source value other than the company value is treated as a personal plan.
		type = source == PlanType.Company.getValue() ? PlanType.Company
				: PlanType.Persion;
		if (type == PlanType.Company) {

			titles = companyTitles;
			states = companyStates;

		}
		for (int i = 0; i < titles.length; i++) {

			// A copy is captured on each iteration so the loader callback reports which tab it
			// belongs to.
			final int tabIndex = i;
			ListFragment listFragment = new ListFragment();
			// 使用ListView的布局
			Bundle bundle = new Bundle();
			bundle.putInt("layoutId", layoutIds[i]);
			bundle.putInt("contentViewId", contentViewIds[i]);
			listFragment.setArguments(bundle);

			// activity,content,showType,scrollFalse
			planDetailData = new PlandDetailData();
			planDetailDataMap.put(i, planDetailData);

			// 设置当时为企业计划还是个人计划
			if (type == PlanType.Company) {
				planAdapter = new Adapter<ResourceEntity>(activity,
						planDetailData.course, 1, null);

				// Only the first company tab gets publisher flag "0"; every other tab, company or
				// personal, gets "1".
				if (i == 0) {
					// 通知发布者
					dataPublish = new ResourceDataPublisher(
							R.layout.plan_resource_list_row, activity, this, "0", false);
				} else {
					// 通知发布者
					dataPublish = new ResourceDataPublisher(
							R.layout.plan_resource_list_row, activity, this, "1", false);
				}

			} else {
				planAdapter = new Adapter<ResourceEntity>(activity,
						planDetailData.courses, 1, null);
				dataPublish = new ResourceDataPublisher(
						R.layout.plan_resource_list_row, activity, this, "1", false);
			}

			adapterMap.put(i, planAdapter);

			// 设置数据加载器
			PlanResourceDataLoader planDataLoader = new PlanResourceDataLoader(
					type, planId, states[i], UserCache.userEntity,
					planDetailData, new Service() {
						@Override
						public Object service(Object object) throws Exception {
							// This is the callback for this tab's loader. Message 10000 carries
							// the tab index so handle refreshes the matching adapter, and 4000
							// follows it.
							UIUtils.sendMessage2Handler(handler, 10000,
									new Integer(tabIndex));
							UIUtils.sendMessage2Handler(handler, 4000);
							return null;

						}
					}, baseActivity);
			planAdapter.setDataLoader(planDataLoader);

			planAdapter.setDataPublisher(dataPublish);
			listFragment.setAdapter(planAdapter);

			titleList.add(titles[i]);
			fragmentList.add(listFragment);

		}
		FragmentsAdapter fragmentsAdapter = new FragmentsAdapter(
				baseActivity.getSupportFragmentManager(), fragmentList,
				titleList);
		vp.setAdapter(fragmentsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) baseActivity
				.findViewById(R.id.indicator);
		indicator.setViewPager(vp);

		indicator.setOnPageChangeListener(this);
		// Only the page at currentPageIndex is loaded here; the other tabs load when they are
		// selected.
		loadData();
	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 5000:
			showPromptForTokenTimeout();
			break;
		case 10000:
			// msg.obj is the tab index sent by the loader callback; a missing adapter is skipped.
			Integer type = (Integer) msg.obj;
			Adapter adapter = adapterMap.get(type);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// afterGetData reads currentPageIndex rather than the index in the message, so the
			// counter text follows the visible tab.
			afterGetData();
			break;
		}
	}

	/**
	 * 视图选中状态发生变化时
	 */
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		// Every tab switch requests the selected page again and clears its earlier rows first.
		loadData();
	}

	private void loadData() {
		Adapter adapter = adapterMap.get(currentPageIndex);
		PlandDetailData plandDetailData = planDetailDataMap
				.get(currentPageIndex);
		// Both lists are cleared because the adapter is bound to course for company plans and to
		// courses for personal ones.
		plandDetailData.course.clear();
		plandDetailData.courses.clear();

		// Message 3000 is sent before the request, and the loader callback later sends 4000, so
		// the two bracket each load.
		UIUtils.sendMessage2Handler(handler, 3000);
		adapter.loadMore();

		changeViewStatus();

	}

	private void changeViewStatus() {

		// Company plans show the choose-class button only while studyStatus is "0"; personal plans
		// always show it. afterGetData may change this once data arrives.
		if (type == PlanType.Company) {
			if (!studyStatus.equals("0")) {
				chooseClass.setVisibility(View.GONE);
			}
			else {
				chooseClass.setVisibility(View.VISIBLE);
			}
		} else {
			chooseClass.setVisibility(View.VISIBLE);
		}
	}

	private void afterGetData() {
		PlandDetailData plandDetailData = planDetailDataMap
				.get(currentPageIndex);
		if (plandDetailData != null) {
			if (type == PlanType.Company) {
				
				
				// On the first company tab the button is hidden whatever studyStatus is; tabs 1
				// and 2 follow the same rule as changeViewStatus.
				if(currentPageIndex == 0){
					hadchoosed
					.setText("已选课：" + plandDetailData.count
							+ "门，至少应选" + plandDetailData.minNum
							+ "门");
					chooseClass.setVisibility(View.GONE);
					
				}
				else if (currentPageIndex == 1) {
					hadchoosed
							.setText("已选课：" + plandDetailData.count
									+ "门，至少应选" + plandDetailData.minNum
									+ "门");
					if (!studyStatus.equals("0")) {
						chooseClass.setVisibility(View.GONE);
					}
					else {
						chooseClass.setVisibility(View.VISIBLE);
					}

				}
				else if (currentPageIndex == 2) {
					hadchoosed
					.setText("已选课：" + plandDetailData.count
							+ "门，至少应选" + plandDetailData.minNum
							+ "门");
					if (!studyStatus.equals("0")) {
						chooseClass.setVisibility(View.GONE);
					}
					else {
						chooseClass.setVisibility(View.VISIBLE);
					}
				}
			} else {

				// Personal tabs only report their count; any index past 1 leaves the text
				// unchanged.
				if (currentPageIndex == 0) {
					hadchoosed
							.setText("未完成：" + plandDetailData.count + "门");
				} else if (currentPageIndex == 1) {
					hadchoosed
							.setText("已完成：" + plandDetailData.count + "门");
				}

			}
		}

	}

	@Override
	public void showMessage(String errorMessage) {

		
	}

	/**
	 * 提示token已过期
	 */
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			public Object service(Object object) throws Exception {
				// The retry offered after a token timeout reloads the current tab.
				loadData();
				return null;
			}

		};
		showTokenTimeoutDialog(serivce);
	}

	/**
	 * 
	 * 功能: token过期时显示提示框， 服务二级确认跟确认操作相关的跳转
	 *
	 * 
	 * @param continueUse
	 *            ，二级跳转的操作
	 */
	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailure = new TokenFailureService(activity);
		tokenFailure.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}
	@Override
	public int getOptionsActionsID() {
		return 0;
	}
	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackPressed();
			break;
		// The detail item is consumed with no action.
		case R.id.detail:
			break;
		default:
			return activity.onOptionsItemSelected(item);
		}
		return true;
	}
	private boolean goListen = false;

	/**
	 * 
	 * 销毁逻辑
	 *
	 * @return
	 */
	public boolean onDestory() {
		// SuperMarketActivity is opened before the base teardown only when goListen is true.
		if (goListen)
			UIUtils.nextPage(baseActivity, SuperMarketActivity.class);

		return super.onDestory();
	}
	
	
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseClass:
			/*
			 * 
			 * 调用日期类 对比时间
			 * 
			 * */
			try {   
			   // Company plans may open course selection only once the start date is before now.
			   // startTime parses as midnight of its day, so a plan starting today passes, while
			   // one starting tomorrow shows the toast. For personal plans the flag is computed
			   // but never checked.
			   Date nowDate=new Date();
			 

			   System.out.println(startTime + "----" + nowDate);
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			   boolean flag=sdf.parse(startTime).before(nowDate);
			   if(type == PlanType.Company)
				{
				   
					if (flag)
					{
						
						System.out.print("早于今天");
					}
					else 
					{
					
					Toast.makeText(baseActivity, "未到选课时间", Toast.LENGTH_SHORT).show();
					System.out.print("晚于今天时间未到");
					// This break leaves the switch, so course selection is not opened.
					break;
					}
			        
				}
			   
			  
			} catch (ParseException e){  
			  
			   // An unparseable startTime is only logged, and selection goes ahead without the
			   // date gate.
			   e.printStackTrace();   
			   System.out.println("exception");
			  
			}  
			
			if (type == PlanType.Company) {
				PlandDetailData plandDetailData = planDetailDataMap
						.get(currentPageIndex);

				Intent intent = new Intent();
				intent.putExtra("planId", planId);
				// 初始的是type值为得是0
				intent.putExtra("ctype", (currentPageIndex + 1));
				intent.putExtra("count", plandDetailData.count);
				intent.putExtra("mincount", plandDetailData.minNum);
				intent.setClass(activity, PlanChooseClassActivity.class);
				// Request code 0 is the one onActivityResult matches to reload the list after
				// selection.
				activity.startActivityForResult(intent, 0);
			} else {
				// Personal plans have no selection screen; this button closes the screen and opens
				// SuperMarketActivity instead.
				activity.finish();
				UIUtils.nextPage(baseActivity, SuperMarketActivity.class);
			}

			break;
		case R.id.back:
			activity.finish();
			break;
		case R.id.right:
			
			Intent intent1 = new Intent();
			// PlanShowActivity receives the plan kind as the string "company" or "person".
			if(type == PlanType.Company){
				intent1.putExtra("type", "company");
			}else{
				intent1.putExtra("type", "person");
			}
			intent1.putExtra("planId", planId);
			intent1.setClass(activity, PlanShowActivity.class);
			activity.startActivity(intent1);
			break;
		case R.id.plan_resource_list_row:
			/*
			 * 
			 * 调用日期类 对比时间
			 * 
			 * */
			try {   
				// Opening a resource passes two gates. Company plans with studyStatus "0" are
				// blocked first, then any plan needs a start date before now. Failing either shows
				// a toast and breaks out of the switch.
				if (type == PlanType.Company)
				{
					System.out.println("company");
					if (studyStatus.equals("0"))
					{
						Toast.makeText(baseActivity, "未到学习时间", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				   Date nowDate=new Date();
				 

				   System.out.println(startTime + "----" + nowDate);
				   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
				   boolean flag=sdf.parse(startTime).before(nowDate);
				   if (flag)
				   {
					   System.out.print("早于今天");
				   }
				   else 
				   {
				   
				   Toast.makeText(baseActivity, "未到学习时间", Toast.LENGTH_SHORT).show();
				   System.out.print("晚于今天时间未到");
				   break;
				   }
			       
				  
				} catch (ParseException e){  
				  
				   // As with course selection, a bad startTime is only logged and the resource
				   // still opens.
				   e.printStackTrace();   
				   System.out.println("exception");
				  
				}  
			
			
			// The row view carries its ResourceEntity as a tag under the title id. Its courseware
			// id is the only value passed to the detail screen.
			ResourceEntity ge = (ResourceEntity) v
					.getTag(com.pelteria.R.id.title);
			// 携带数据
			Map.Entry<String, String> entry = new GeneralEntry<String, String>(
					"ResourceId", ge.getCoursewareId());
			UtilsLog.e(entry.toString());
			UIUtils.nextPage(activity, ResourceDetailActivity.class, entry);

			break;
		case R.id.deletePlanResource:
			
			final ResourceEntity resourceEntity = (ResourceEntity) v
					.getTag(com.pelteria.R.id.title);

			// The delete request is built and sent only after the user confirms the dialog.
			UIUtils.popDialog(activity, "真的删除吗", "删除", "取消", new Service() {
				public Object service(Object object) throws Exception {
					String ctype = null;
					if (type == PlanType.Company) {
						// Company deletes carry the 1-based tab number as ctype. For personal
						// plans ctype stays null, which makes PlanResourceDelete choose the
						// personal endpoint.
						ctype = String.valueOf(currentPageIndex + 1);
					}
					// The courseware id is passed as both courseId and coursewareId, so whichever
					// endpoint is chosen gets that id. The callback reloads the current tab when
					// the loader calls it.
					PlanResourceDelete planDelete = new PlanResourceDelete(
							ctype, resourceEntity.coursewareId,
							resourceEntity.coursewareId, UserCache.userEntity,
							planId, new Service() {
								@Override
								public Object service(Object object)
										throws Exception {
									loadData();
									return null;
								}
							}, baseActivity);

					UIUtils.sendMessage2Handler(handler, 3000);
					planDelete.loader();
					return null;
				}
			}, null, 17);
			break;
		default:
			break;
		}

	}

	/**
	 * 选课页面返回后重新加载数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Only request code 0, the code used when opening course selection, triggers a reload;
		// resultCode is not checked.
		case 0:
			loadData();
			break;

		default:
			break;
		}

	}

	/**
	 * This loader removes one resource from the plan. run picks the endpoint and hands the request
	 * to the inherited load with a fresh Data.
	 */
	class PlanResourceDelete extends AbstractDataLoader {

		private final String tag = this.getClass().getName();
		private String planId;
		private String courseId;
		private String coursewareId, ctype;

		public PlanResourceDelete(String ctype, String courseId,
				String coursewareId, User user, String planId, Service service,
				BaseActivity activity) {
			super(activity, user, service);

			this.service = service;
			this.planId = planId;
			this.courseId = courseId;
			this.coursewareId = coursewareId;
			this.ctype = ctype;

		}

		@Override
		public void run() {
			Map<String, String> para = new HashMap<String, String>();
			para.put("planId", planId);
			String url = null;
			// A null ctype selects the personal endpoint, keyed by courseId. Otherwise the company
			// endpoint gets ctype and coursewareId; for example, deleting from the second company
			// tab sends ctype "2".
			if (this.ctype == null) {
				para.put("courseId", this.courseId);
				url = getUrl(R.string.deletePersonPlanResource);
			} else {
				para.put("ctype", ctype);
				para.put("coursewareId", coursewareId);
				url = getUrl(R.string.deleteCompanyPlanResource);
			}

			Parameters parameters = new Parameters(url, para);
			super.load(parameters, new Data());
		}
	}
}
