/*
 * Shows the details of one plan, picked by the planId and type extras of the launching intent.
 * initUI builds the views, shows either the company block or the person block, and starts
 * GetPlanShowData. That loader fills planEntity, and its callback posts message 10000, which
 * handle() turns into updateData to copy the fields into the text views. On a session timeout,
 * continuing reruns initUI, which rebuilds the screen and fetches again.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.PlanEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorPlanShowService extends AbstractViewPagerUIService implements View.OnClickListener {
	private final String tag = getClass().getName();
	private TextView titlev, back, right;
	private LinearLayout mCompanyPlanLL;
	private LinearLayout mPersonPlanLL;
	private TextView mCompanyPlanName;
	private TextView mCompanyPlanShijian;
	private TextView mCompanyPlanXuenian;
	private TextView mCompanyPlanBixiu;
	private TextView mCompanyPlanXuanxiu;
	private TextView mCompanyPlanCankao;
	private TextView mCompanyPlanBeijing;
	private TextView mCompanyPlanYaoqiu;
	private TextView mCompanyPlanMudi;
	private TextView mPersonPlanName;
	private TextView mPersonPlanShijian;
	private TextView mPersonPlanHadchosed;
	private String planId;
	private String type;
	private PlanEntity planEntity;
	private BaseActivity baseActivity;
	private ActionBar actionBar;

	@Override
	public void initUI() {
		actionBar = activity.getActionBar();
		actionBar.hide();
		baseActivity=(BaseActivity) activity;
		activity.setContentView(R.layout.activity_plan_show);
		back = (TextView) activity.findViewById(R.id.back);
		titlev = (TextView) activity.findViewById(R.id.titlev);
		right = (TextView) activity.findViewById(R.id.right);
		mCompanyPlanLL = (LinearLayout) activity.findViewById(R.id.companyPlanLL);
		mPersonPlanLL = (LinearLayout) activity.findViewById(R.id.personPlanLL);
		mCompanyPlanLL = (LinearLayout) activity.findViewById(R.id.companyPlanLL);
		mCompanyPlanName = (TextView) activity.findViewById(R.id.companyPlanName);
		mCompanyPlanShijian = (TextView) activity.findViewById(R.id.companyPlanShijian);
		mCompanyPlanXuenian = (TextView) activity.findViewById(R.id.companyPlanXuenian);
		mCompanyPlanBixiu = (TextView) activity.findViewById(R.id.companyPlanBixiu);
		mCompanyPlanXuanxiu = (TextView) activity.findViewById(R.id.companyPlanXuanxiu);
		mCompanyPlanCankao = (TextView) activity.findViewById(R.id.companyPlanCankao);
		mCompanyPlanBeijing = (TextView) activity.findViewById(R.id.companyPlanBeijing);
		mCompanyPlanYaoqiu = (TextView) activity.findViewById(R.id.companyPlanYaoqiu);
		mCompanyPlanMudi = (TextView) activity.findViewById(R.id.companyPlanMudi);
		mPersonPlanLL = (LinearLayout) activity.findViewById(R.id.personPlanLL);
		mPersonPlanName = (TextView) activity.findViewById(R.id.personPlanName);
		mPersonPlanShijian = (TextView) activity.findViewById(R.id.personPlanShijian);
		mPersonPlanHadchosed = (TextView) activity.findViewById(R.id.personPlanHadchosed);
		titlev.setText("计划详细信息");
		right.setVisibility(View.GONE);
		back.setOnClickListener(this);
		// Both extras are read as Strings; any type other than "company", null included, selects
		// the person layout and URL.
		Intent intent = activity.getIntent();
		Bundle b = intent.getExtras();
		planId = b.getString("planId");
		UtilsLog.e("计划ID"+planId);
		type = b.getString("type");
		if ("company".equals(type)) {
			mCompanyPlanLL.setVisibility(View.VISIBLE);
			mPersonPlanLL.setVisibility(View.GONE);
		} else {
			mCompanyPlanLL.setVisibility(View.GONE);
			mPersonPlanLL.setVisibility(View.VISIBLE);
		}
		// The fetch starts only after type is known, because run() and updateData both branch on
		// it.
		GetPlanShowData();
		
	}

	@Override
	public void handle(Message msg) {

		switch (msg.what) {
		case 10000:

			// Called when the loader finishes; planEntity has by then been passed as the target of
			// the load.
			this.updateData();
			break;
		case 5000:
			showPromptForTokenTimeout();
			break;
		}
		
	}

	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			@Override
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				// Rerunning initUI sets the content view again, rereads the intent and starts a
				// new fetch.
				initUI();
				return null;
			}
		};

		showTokenTimeoutDialog(serivce);
	}

	public void showTokenTimeoutDialog(Service continueUse) {
		new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	private void updateData() {
		// Only the block made visible in initUI is filled, since both use the same type test.
		if ("company".equals(type)) {
			mCompanyPlanName.setText(planEntity.title);
			mCompanyPlanShijian.setText(planEntity.startTime + "至" + planEntity.endTime);
			mCompanyPlanXuenian.setText(planEntity.year);
			mCompanyPlanBixiu.setText(planEntity.renum + "门（由单位管理员指定）");
			// For example electiveNum 5, etmin 2 and eenum 1 give "5门（至少选择2门） 已选择：1门".
			mCompanyPlanXuanxiu.setText(planEntity.electiveNum + "门（至少选择" + planEntity.etmin + "门） 已选择：" + planEntity.eenum + "门");
			mCompanyPlanCankao.setText(planEntity.referNum + "门（至少选择" + planEntity.rfmin + "门） 已选择：" + planEntity.rrnum + "门");
			mCompanyPlanBeijing.setText(planEntity.bbasis);
			mCompanyPlanYaoqiu.setText(planEntity.demand);
			mCompanyPlanMudi.setText(planEntity.target);

		} else {
			mPersonPlanName.setText(planEntity.title);
			mPersonPlanShijian.setText(planEntity.startTime+"至"+planEntity.endTime);
			mPersonPlanHadchosed.setText(planEntity.selNum+"门  "+"已完成"+planEntity.finishNum+"门");
		}
		
	}

	private void GetPlanShowData() {
		// A new PlanEntity is made before each fetch, so a retry starts from an empty target
		// object.
		planEntity = new PlanEntity();
		GetPlanShowData getPlanShowData = new GetPlanShowData(UserCache.userEntity, baseActivity, new Service() {
			@Override
			public Object service(Object object) throws Exception {
				// No payload is posted; updateData reads planEntity directly.
				UIUtils.sendMessage2Handler(handler, 10000, null);
				return null;
			}
		});
		getPlanShowData.loader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the detail request from the outer planId and type, and hands the outer planEntity to
	 * load as its target.
	 */
	class GetPlanShowData extends AbstractDataLoader {

		GetPlanShowData(User user, BaseActivity activity, Service callback) {
			super(activity, user, callback);
		}

		@Override
		public void run() {

			Map<String, String> para = new HashMap<String, String>();
			para.put("planId", planId);
			String url = null;
			if ("company".equals(type)) {
				url = getUrl(R.string.getCompanyPlanDetailShow);
			} else {
				url = getUrl(R.string.getPersonPlanDetailShow);
			}
			Log.i(tag, "url = " + url);
			Parameters parameters = new Parameters(url, para);
			super.load(parameters, planEntity);
		}
	}
}
