/*
 * Loads the opinion topic list for one user. run() builds the request from the user's id, the
 * user's unit id and the scope number of the current OpinionType. It resolves the URL from a
 * string resource, then passes the 'column_list' key, a prototype OpinionCategoryEntity and
 * opinionCategoryData.opinionCategorys to the inherited load.
 */
package com.common.adapter;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.OpinionCategoryData;
import com.common.entity.OpinionCategoryEntity;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 舆情专题 数据加载器
 * 
 */
public class OpinionCategoryLoader extends AbstractDataLoader {
	private OpinionCategoryData opinionCategoryData;
	private OpinionType type;

	public OpinionCategoryLoader(OpinionType type, User user,
			OpinionCategoryData opinionCategoryData, BaseActivity activity,
			Service loadOpinionCategoryDataService) {
		super(activity, user, loadOpinionCategoryDataService);
		this.type = type;
		this.opinionCategoryData = opinionCategoryData;
	}

	@Override
	public void run() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("user_id", user.getUser_id());
		// The scope is sent as the enum's number, e.g. OpinionType.company sends "1".
		para.put("opinion_scope", String.valueOf(type.getValue()));
		para.put("company_id", user.getUnit_id());

		String url = getUrl(R.string.loadOpinionCategory);
		Parameters parameters = new Parameters(url, para);
		super.load(parameters, opinionCategoryData, "column_list",
				new OpinionCategoryEntity(), opinionCategoryData.opinionCategorys, null);
	}
	
	/**
	 * Only affects the next run(); nothing is reloaded here.
	 */
	public void setOpinionType(OpinionType type) {
		this.type  = type;
	}
}
