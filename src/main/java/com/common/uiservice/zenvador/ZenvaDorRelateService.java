package com.common.uiservice.zenvador;

import android.content.Intent;

import com.common.cache.UserCache;

import java.util.HashMap;

/**
 * Resources related to the one shown in the detail screen: a search for its title (extra "title")
 * among resources of one type (extra "type", a ResourceType value), shown like search results.
 */
public class ZenvaDorRelateService extends ZenvaDorSearchResultService {

	@Override
	public void initUI() {
		Intent intent = activity.getIntent();
		HashMap<String, String> params = new HashMap<String, String>();
		// Needs a signed-in user.
		params.put("userLevel", UserCache.userEntity.getSlevel());
		params.put("type", intent.getStringExtra("type"));
		params.put("keyword", intent.getStringExtra("title"));
		params.put("pageSize", "30");
		// Put into extra "object" before super.initUI, so the search result screen starts from
		// these parameters, 30 results per page.
		intent.putExtra("object", params);
		super.initUI();
	}
}
