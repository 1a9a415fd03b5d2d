/*
 * Fetches the first page of at most 20 study plans for the current state. run() chooses the
 * company or the person plan URL by comparing type with PlanType.Company's value. It passes the
 * 'plan' key and planData.plans to the inherited load.
 */
package com.common.adapter;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.PlanData;
import com.common.entity.PlanEntity;
import com.common.entity.PlanType;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 计划数据加载器
 */
public class PlanDataLoader extends AbstractDataLoader {
	private PlanData planData;
	private int type;
	/**
	 * Defaults to "1" and is sent as the state parameter; change it with setState before calling
	 * run() again.
	 */
	private String state = "1";
	private final String tag = getClass().getName();
	private Service service;

	public PlanDataLoader(int type, User user, PlanData planData, Service service, BaseActivity activity) {
		super(activity, user, service);
		this.type = type;
		this.planData = planData;
		this.service = service;
	}

	@Override
	public void run() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("state", state);// 1,2,3 选课、学习、结束
		para.put("pageNo", "1");
		para.put("pageSize", "20");
		String url;
		// Any type other than the company value uses the person URL.
		if (type == PlanType.Company.getValue()) {
			url = getUrl(R.string.loadCompanyPlan);
		} else {
			url = getUrl(R.string.loadPersonPlan);
		}
		Parameters parameters = new Parameters(url, para);
		super.load(parameters, planData, "plan", new PlanEntity(),
				planData.plans);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
