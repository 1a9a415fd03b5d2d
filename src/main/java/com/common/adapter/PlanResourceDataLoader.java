/*
 * Loads the first page of at most 20 courses of one plan. Company plans send the state as ctype to
 * the company URL and read the 'course' key into resourceData.course. Every other type sends it as
 * state to the person URL and reads 'courses' into resourceData.courses.
 */
package com.common.adapter;

import android.util.Log;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.PlanType;
import com.common.entity.PlandDetailData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 计划分类课程数据加载器
 */
public class PlanResourceDataLoader extends AbstractDataLoader {
	private PlandDetailData resourceData;
	private PlanType type;
	private Service service;
	private String planId;
	/**
	 * The constructor argument replaces this default.
	 */
	private String state = "1";
	private final String tag = getClass().getName();

	public PlanResourceDataLoader(PlanType type, String planId, String state,
			User user, PlandDetailData resourceData, Service service, BaseActivity activity) {
		super(activity, user, service);
		this.type = type;
		this.resourceData = resourceData;
		this.service = service;
		this.planId = planId;
		this.state = state;
	}

	@Override
	public void run() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("planId", planId);
		para.put("pageNo", "1");
		para.put("pageSize", "20");
		
		String url;
		// A null or any non-Company type takes the personal branch, whose parameter name and
		// response key both differ.
		if (type == PlanType.Company) {//-------------------单位
			para.put("ctype", state);// 1,2,3 选课、学习、结束
			url = getUrl(R.string.loadCompanyPlanResource);
			// The resolved URL is logged at info level before the request.
			Log.i(tag, "url = " + url);
			Parameters parameters = new Parameters(url, para);
			super.load(parameters, resourceData, "course", new ResourceEntity(),
					resourceData.course);
		} else {//--------------------------非单位----------------
			para.put("state", state);// 1,2,3 选课、学习、结束
			url = getUrl(R.string.loadPersonPlanResource);
			Log.i(tag, "url = " + url);
			Parameters parameters = new Parameters(url, para);
			super.load(parameters, resourceData, "courses", new ResourceEntity(),
					resourceData.courses);
		}
	}
}
