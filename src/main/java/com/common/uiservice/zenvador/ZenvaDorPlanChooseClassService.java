/*
 * Runs a course-selection screen for one plan. initUI reads the plan id, the counts and ctype from
 * the launching intent. It builds an adapter over a shared PlandDetailData, whose loader fills the
 * course list and whose publisher draws the rows, then starts the first load. Row buttons toggle
 * courseware ids in courseIdList. The save button joins those ids with "-" and sends them through
 * the inner SaveWaitingPlanResourceDataLoader. Its callback posts message 1, so handle updates the
 * label and finishes the activity.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.WaitingPlanResourceDataLoader;
import com.common.adapter.WaitingPlanResourceDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanDetailEntity;
import com.common.entity.PlandDetailData;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.utils.GeneralEntry;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenvaDorPlanChooseClassService extends AbstractUIService
		implements View.OnClickListener {
	private final String tag = getClass().getName();
	private TextView back, titlev, right, rowbutton, hadchoosed;
	private BaseActivity baseActivity;
	private ActionBar actionBar;
	private ListView list_content;
	private String planId, count, mincount;
	private int ctype;
	private PlandDetailData planDetailData;
	private Adapter planAdapter;
	/**
	 * Holds the ids in click order, so the saved string follows that order; deselecting removes
	 * one matching occurrence.
	 */
	private List<String> courseIdList = new ArrayList<String>();
	private StringBuilder coursewareId;

	@Override
	public void initUI() {
		// Recreated on every initUI call, including the rerun after a token timeout; the rowbutton
		// branch of onClick adds to it, so it must be non-null before any row is clicked.
		AppInit.position_list = new ArrayList<Integer>();
		actionBar = activity.getActionBar();
		actionBar.hide();
		activity.setContentView(R.layout.activity_plan_choose_class);
		back = (TextView) activity.findViewById(R.id.back);
		titlev = (TextView) activity.findViewById(R.id.titlev);
		right = (TextView) activity.findViewById(R.id.right);
		rowbutton = (TextView) activity.findViewById(R.id.rowbutton);
		hadchoosed = (TextView) activity.findViewById(R.id.hadchoosed);
		list_content = (ListView) activity.findViewById(R.id.list_content);
		titlev.setText("选课");
		right.setText("保存");

		back.setOnClickListener(this);
		right.setOnClickListener(this);
		baseActivity = (BaseActivity) activity;
		Intent intent = activity.getIntent();
		Bundle b = intent.getExtras();
		// The extras must carry planId, count and mincount as strings and ctype as an int; handle
		// later runs Integer.parseInt on count, so it must be numeric text.
		planId = b.getString("planId");
		count = b.getString("count");
		mincount = b.getString("mincount");
		UtilsLog.e("计划ID"+planId);
		ctype = b.getInt("ctype");
		hadchoosed.setText("已选课：" + count + "门，至少应选" + mincount + "门");
		
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into planDetailData.course, the same list the
				// adapter shows, so the clicked row and the entity line up.
				PlanDetailEntity ge = planDetailData.course.get(position);
				Map.Entry<String, String> entry = new GeneralEntry<String, String>(
						"ResourceId", ge.getCoursewareId());
				UtilsLog.e("setOnItemClickListener"+entry.toString());
				UIUtils.nextPage(baseActivity, ResourceDetailActivity.class,
						entry);
			}
		});
		{
			// Created before the adapter and the loader, because both take this object: the
			// adapter shows its course list and the loader fills it.
			planDetailData = new PlandDetailData();
		}
		// adapter
		{
			planAdapter = new Adapter<PlanDetailEntity>(activity,
					planDetailData.course, 1, null);
		}
		// 数据loader
		{
			WaitingPlanResourceDataLoader planDataLoader = new WaitingPlanResourceDataLoader(
					planId, ctype + "",
					UserCache.userEntity, planDetailData,
					new Service() {
						@Override
						public Object service(Object object) throws Exception {
							// refresh the list, then notify 4000
							UIUtils.sendMessage2Handler(handler, 10000);
							UIUtils.sendMessage2Handler(handler, 4000);
							return null;
						}
					}, baseActivity);

			planAdapter.setDataLoader(planDataLoader);
		}
		// 数据显示器
		{
			WaitingPlanResourceDataPublisher dataPublish = new WaitingPlanResourceDataPublisher(
					R.layout.waiting_plan_resource_list_row, activity, this,
					false);

			planAdapter.setDataPublisher(dataPublish);
		}
		list_content.setAdapter(planAdapter);
		// Starts the first fetch; the rows arrive later through the loader's Service callback
		// above.
		planAdapter.loadMore();
	}


	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 5000:
			showPromptForTokenTimeout();
			break;
		case 1:
			// Example: count "3" with two ids selected gives mcount 5. The label's minimum comes
			// from planDetailData.minNum, not from the mincount extra. The list is cleared and
			// reloaded, but the activity finishes right after.
			int mcount = Integer.parseInt(count);
			mcount += courseIdList.size();
			planDetailData.course.clear();
			planAdapter.loadMore();
			planAdapter.notifyDataSetChanged();
			hadchoosed.setText("已选课：" + mcount + "门，至少应选"
					+ planDetailData.minNum + "门");
			courseIdList.clear();
			activity.finish();
			break;
		case 10000:
			planAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			@Override
			public Object service(Object object) throws Exception {
				// handle has no case for 3000. initUI then runs again, which resets the layout,
				// the listeners and the data object, and starts a fresh load.
				UIUtils.sendMessage2Handler(
						ZenvaDorPlanChooseClassService.this.handler, 3000);

				ZenvaDorPlanChooseClassService.this.initUI();
				return null;
			}
		};
		showTokenTimeoutDialog(serivce);

	}

	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureService = new TokenFailureService(
				activity);
		tokenFailureService.notifyTokenFailure(com.android.base.R.string.sessionTimeout,
				continueUse);
	}

	@Override
	public boolean onDestory() {
		AppInit.position_list = null;
		return super.onDestory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		case R.id.right:
			// Example: ids "a" and "b" build "a-b-", which is trimmed to "a-b". With nothing
			// selected the string stays empty and no save request is sent.
			coursewareId = new StringBuilder();
			for (int i = 0; i < courseIdList.size(); i++) {
				coursewareId.append(courseIdList.get(i));
				coursewareId.append("-");
			}
			String courseIds = coursewareId.toString();
			if (courseIds.length() != 0) {
				// drop the trailing separator
				courseIds = courseIds.substring(0, courseIds.length() - 1);
				SaveWaitingPlanResourceDataLoader saveWaitingPlanResourceDataLoader = new SaveWaitingPlanResourceDataLoader(
						planId, planDetailData.yearId, courseIds, ctype + "",
						UserCache.userEntity, new Service() {
							@Override
							public Object service(Object object)
									throws Exception {
								UIUtils.sendMessage2Handler(handler, 1);
								return null;
							}
						}, baseActivity);
				// The request itself is built in run; the Service passed above posts message 1 to
				// handle once it is invoked.
				saveWaitingPlanResourceDataLoader.loader();
			}
			break;
		case R.id.rowbutton:
			// The row view's tags carry its list position under R.id.author, its entity under
			// title, and its selected flag under R.id.rowbutton. The position is added on every
			// click, whether selecting or deselecting, so repeats can build up.
			int ano = (Integer) v.getTag(R.id.author);
			AppInit.position_list.add(ano);
			PlanDetailEntity ge = (PlanDetailEntity) v
					.getTag(com.pelteria.R.id.title);
			Boolean b = (Boolean) v.getTag(R.id.rowbutton);
			// A true flag means the row was selected: it is switched off and its id removed.
			// Otherwise the row is switched on and its id appended.
			if (b) {
				v.setTag(R.id.rowbutton, false);
				v.setBackgroundResource(R.drawable.common_button_bg_unselected);
				courseIdList.remove(ge.coursewareId);
			} else {
				v.setTag(R.id.rowbutton, true);
				v.setBackgroundResource(R.drawable.common_button_bg_selected);
				courseIdList.add(ge.coursewareId);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Inner non-static class that posts the chosen courseware ids for a plan and year.
	 */
	public class SaveWaitingPlanResourceDataLoader extends AbstractDataLoader {
		private final String tag = getClass().getName();

		private String planId;
		private String ctype;
		private String yearId;
		private String coursewareId;

		public SaveWaitingPlanResourceDataLoader(String planId, String yearId,
				String coursewareId, String ctype, User user,
				Service service2, BaseActivity activity) {
			super(activity, user, service2);
			this.service = service2;
			this.planId = planId;
			this.yearId = yearId;
			this.ctype = ctype;
			this.coursewareId = coursewareId;
		}

		@Override
		public void run() {

			// Sends the four values as request parameters to the URL that getUrl resolves from the
			// string resource. AbstractDataLoader.load gets them together with an empty Data.
			Map<String, String> para = new HashMap<String, String>();
			para.put("planId", planId);
			para.put("ctype", ctype);
			para.put("yearId", yearId);
			para.put("coursewareId", coursewareId);

			String url = getUrl(R.string.SaveCompanyPlanWaitingResource);

			Log.i(tag, "url = " + url);

			Parameters parameters = new Parameters(url, para);
			Data data = new Data();
			super.load(parameters, data);
		}

	}

}
