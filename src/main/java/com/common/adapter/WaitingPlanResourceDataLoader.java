/*
 * Fetches the waiting resources of one plan. `run` builds the request parameters from the plan id
 * and `ctype`, logs the URL and calls the inherited `load`. That call parses the response entries
 * named "course" into `resourceData.course`. The loader always asks for the first page of 20
 * items.
 */
package com.common.adapter;

import android.util.Log;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.PlanDetailEntity;
import com.common.entity.PlandDetailData;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class WaitingPlanResourceDataLoader extends AbstractDataLoader {

	private final String tag = getClass().getName();

	private PlandDetailData resourceData;

	/**
	 * The same service is also handed to the superclass constructor.
	 */
	private Service service;

	private String planId;
	
	private String ctype;

	public WaitingPlanResourceDataLoader(String planId, String ctype,
			User user, PlandDetailData resourceData, Service service,
			BaseActivity activity) {
		super(activity, user, service);
		this.resourceData = resourceData;
		this.service = service;
		this.planId = planId;
		this.ctype = ctype;
	}

	public void run() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("planId", planId);
		// The page and page size are fixed, so only the first 20 items are requested and there is
		// no paging through later pages.
		para.put("pageNo", "1");
		para.put("pageSize", "20");
		para.put("ctype", ctype);
		String url = getUrl(R.string.loadCompanyPlanWaitingResource);
		Log.i(tag, "url = " + url);
		Parameters parameters = new Parameters(url, para);
		super.load(parameters, resourceData, "course", new PlanDetailEntity(),
				resourceData.course);
	}
}
