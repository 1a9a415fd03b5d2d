package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.common.adapter.Adapter;
import com.common.adapter.MarketResourceDataLoader;
import com.common.adapter.ResourceDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.MarketCategoryEntity;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

/**
 * The resources of one market column (extra "object", a MarketCategoryEntity), opened from the
 * market when its page has no list of its own; extra "contentSource" 1 means the market.
 */
public class ZenvaDorResourceListService extends AbstractUIService implements DataUpdateUIService<Object> {

	private ResourceData resourceData = new ResourceData();
	private Adapter<ResourceEntity> adapter;

	@Override
	public void initUI() {
		Intent intent = activity.getIntent();
		MarketCategoryEntity category = (MarketCategoryEntity) intent.getSerializableExtra("object");
		activity.setContentView(R.layout.list);
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			CommonUI.setActionBarBackground(activity);
			bar.setTitle(category.getName());
		}
		ListView listView = (ListView) activity.findViewById(R.id.list_content);
		// The adapter shows resourceData.resources itself, so the loader filling that list plus
		// notifyDataSetChanged updates the rows.
		adapter = new Adapter<ResourceEntity>(activity, resourceData.resources, 1, null);
		adapter.setDataPublisher(new ResourceDataPublisher(R.layout.resource_list_row, activity, null, true));
		listView.setAdapter(adapter);
		// Only contentSource 1 gets a loader. Otherwise the list stays empty.
		if (intent.getIntExtra("contentSource", 0) == 1) {
			adapter.setDataLoader(new MarketResourceDataLoader(UserCache.userEntity, resourceData,
					(BaseActivity) activity, category, new Service() {
						@Override
						public Object service(Object object) throws Exception {
							// 10000 refreshes the list through updateData.
							UIUtils.sendMessage2Handler(handler, 10000);
							UIUtils.sendMessage2Handler(handler, 4000);
							return null;
						}
					}));
			UIUtils.sendMessage2Handler(handler, 3000);
			adapter.loadMore();
		}
	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		// 5000 asks the user to sign in again; the service below then repeats the load.
		case 5000:
			showPromptForTokenTimeout();
			break;
		case 10000:
			updateData(msg.obj);
			break;
		}
	}

	@Override
	public void updateData(Object data) {
		// data is not used; the list was already updated in place.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showPromptForTokenTimeout() {
		new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout, new Service() {
			@Override
			public Object service(Object object) throws Exception {
				// Same steps as the first load in initUI.
				UIUtils.sendMessage2Handler(handler, 3000);
				adapter.loadMore();
				return null;
			}
		});
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
