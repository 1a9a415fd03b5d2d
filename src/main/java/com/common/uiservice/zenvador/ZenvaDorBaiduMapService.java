/*
 * Loads resources for a set of columns, optionally filtered by a keyword, into a ResourceData held
 * in a static field. Each constructor call replaces that object, and loadResourceEntity hands
 * whichever one is current to a new loader that it starts at once.
 */
package com.common.uiservice.zenvador;

import android.os.Handler;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorBaiduMapService
{

	private BaseActivity activity;

	private Handler handler;

	/**
	 * It is static, so every instance and outside reader sees the latest object; a loader started
	 * earlier keeps the one it captured even after a newer constructor replaces it.
	 */
	public static ResourceData resourceData;

	public ZenvaDorBaiduMapService(BaseActivity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;

		resourceData = new ResourceData();
	}

	public void loadResourceEntity(String columns, String keyWord, Service service)
	{
		ResourceDataLoader resourceDataLoader = new ResourceDataLoader(columns, keyWord, this.handler, UserCache.userEntity, resourceData,
				this.activity, service);
		resourceDataLoader.loader();
	}

	class ResourceDataLoader extends AbstractDataLoader
	{

		private String columns;
		private String keyword;
		private ResourceData resourceData;

		ResourceDataLoader(String columns, String keyWord, Handler handler, User user, ResourceData resourceData, BaseActivity activity,
				Service service)
		{
			super(activity, handler, user, service);
			this.keyword = keyWord;
			this.columns = columns;
			this.resourceData = resourceData;
		}

		@Override
		public void run()
		{
			Map<String, String> para = new HashMap<String, String>();
			para.put("columns", this.columns);

			// columns is always put, while keyword is added only when it is non-null.
			if (keyword != null)
			{
				para.put("keyword", this.keyword);
			}

			String url = getUrl(R.string.loadResourceDataFromColumns);

			Parameters parameters = new Parameters(url, para);
			// This passes the target object, the element name "resource", a fresh ResourceEntity
			// and that object's resources list to the inherited load.
			super.load(parameters, resourceData, "resource", new ResourceEntity(), resourceData.resources, null);

		}

	}

}
