/*
 * Home screen that, on creation, requests the app's module configuration over HTTP, then fills a
 * grid with the returned modules and a banner carousel with the returned banners. Tapping a grid
 * cell opens WKCActivity with that module's name and column id. Tapping a banner opens
 * WebPageActivity with the URL stored on the banner view. The search button opens
 * SearchActivityNew. Three AbstractDataLoader subclasses build request parameters for opinion
 * categories, resource types and recommend labels.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.entity.User;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.OpinionType;
import com.common.entity.EntityDataList;
import com.common.entity.OpinionCategoryData;
import com.common.entity.OpinionCategoryEntity;
import com.common.entity.RecommendLabelEntity;
import com.common.entity.ResourceTypeFromServer;
import com.common.service.Service;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.GeneralGridAdapter;
import com.norvenix.literary.widget.GeneralGridAdapter.ViewHolder;
import com.norvenix.literary.widget.ImageCycleView;
import com.norvenix.literary.widget.ImageCycleView.ImageCycleViewListener;
import com.norvenix.literary.widget.Module;
import com.norvenix.literary.widget.ModuleData;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;
import com.norvenix.literary.widget.WebPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明:随手学首页
 */
public class RecommendActivity extends Activity implements OnClickListener {

	private ImageCycleView adView;
	private GridView gridContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.homepager);
			// Views must be found before initData, because its success callback writes to
			// gridContent and adView.
			findViews();
			initData();
	}

	/**
	 * Replaced with a new instance on each successful load.
	 */
	GeneralGridAdapter adapter;
	/**
	 * Shared by the adapter and both click paths; cleared and refilled in place so the list object
	 * itself never changes.
	 */
	List<Module> modules = new ArrayList<Module>(); 
	/**
	 * Non-null default until the first response replaces it.
	 */
	ModuleData moduleData = new ModuleData();
	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// Fixed systype and appId values go into the query string built by URLUtils.
		params.put("systype", "2");
		params.put("appId", "1");
		String url = URLUtils.create(R.string.AppInformation, params);
		System.out.println("主页地址"+url);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				UtilsLog.e("homepagesuccess"+result);

				moduleData = JSON.parseObject(result, ModuleData.class);
				// Clearing before addAll keeps a repeated load from duplicating modules.
				modules.clear();
				modules.addAll(moduleData.colums);
		// The adapter gets the application context from AppInit rather than this activity.
		adapter = new GeneralGridAdapter(AppInit.getContext(), modules,new GeneralGridAdapter.GridonClickListener(){

				@Override
				public void click(View v, int position) {
					Module moudle = (Module) v.getTag();
							// The clicked module is read from the view's tag and its id parsed as
							// an int; a non-numeric id throws NumberFormatException here.
							int type = Integer.parseInt(moudle.getId());
							ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
							// The holder kept under tag_first may have no hint view, so it is
							// hidden only when present.
							if (null!= holder.hint) {
								holder.hint.setVisibility(View.GONE);
							}
							Intent intent = new Intent(RecommendActivity.this, WKCActivity.class);
							// The name comes from the grid position while columnId comes from the
							// module's own id.
							intent.putExtra("name", modules.get(position).getName());
							intent.putExtra("columnId", String.valueOf(type));
							startActivity(intent);
				}});
							gridContent.setAdapter(adapter);
							
							// Banners are set only after a successful response, from the same
							// parsed moduleData.
							addBannerPicter();
			}
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(RecommendActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onMyStart() {
			}
		});
	}

	protected void addBannerPicter() {
		adView.setImageResources(moduleData.banners, mAdCycleViewListener, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so every key press is reported as
		// unhandled by this activity.
		return false;

	}

	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Each banner view carries its target URL as its tag; a null or empty tag makes the
			// tap do nothing.
			String url = (String) imageView.getTag();
			if (!TextUtils.isEmpty(url)) {
				// 跳转				
				UtilsLog.e("轮播地址" + url);
				Intent intent = new Intent();
				intent.setClass(RecommendActivity.this,WebPageActivity.class);
				intent.putExtra("title", "中国文联");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}

	};
	
	private void findViews() {
		adView = (ImageCycleView) findViewById(R.id.ad_view);
		gridContent = (GridView) findViewById(R.id.grid_content);
		
		findViewById(R.id.search_right).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RecommendActivity.this, SearchActivityNew.class));
			}});

	}

	@Override
	public void onClick(View v) {
		Module moudle = (Module) v.getTag();
		int type = Integer.parseInt(moudle.getId());
		ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
		if (null!= holder.hint) {
			holder.hint.setVisibility(View.GONE);
		}
		Intent intent = new Intent(this, WKCActivity.class);
		intent.putExtra("name", modules.get(type-1).getName());
		intent.putExtra("columnId", String.valueOf(type));
		startActivity(intent);
	}
	
	/**
	 * Loads opinion categories for the current user into opinionCategoryData.opinionCategorys.
	 */
	class OpinionCategoryLoader extends AbstractDataLoader {
		private OpinionType type;
		private OpinionCategoryData opinionCategoryData;

		OpinionCategoryLoader(OpinionType type, User user, OpinionCategoryData opinionCategoryData, BaseActivity activity, Service service) {
			super(activity, user, service);
			this.type = type;
			this.opinionCategoryData = opinionCategoryData;
		}

		@Override
		public void run() {
			Map<String, String> para = new HashMap<String, String>();
			// The request sends the user id, the scope value of the current OpinionType and the
			// user's unit id as company_id.
			para.put("user_id", user.getUser_id());
			para.put("opinion_scope", String.valueOf(type.getValue()));
			para.put("company_id", user.getUnit_id());
			String url = getUrl(R.string.loadOpinionCategory);

			Parameters parameters = new Parameters(url, para);
			// Reads the response's column_list field, using a fresh OpinionCategoryEntity as the
			// element template.
			super.load(parameters, opinionCategoryData, "column_list", new OpinionCategoryEntity(), opinionCategoryData.opinionCategorys,null);
		}

		/**
		 * Changing the type affects only the next run, letting one loader serve several scopes.
		 */
		public void setOpinionType(OpinionType type) {
			this.type = type;
		}
	}
	/**
	 * Loads resource types, sending no parameters, from the response's type field into
	 * dataList.dataList.
	 */
	class ResourceTypeFromServerLoader extends AbstractDataLoader {

		private OpinionType type;
		private EntityDataList<ResourceTypeFromServer> dataList;

		ResourceTypeFromServerLoader(User user, EntityDataList<ResourceTypeFromServer> dataList, BaseActivity activity,
				Service service) {
			super(activity, user, service);
			this.dataList = dataList;
		}

		@Override
		public void run() {

			Map<String, String> para = new HashMap<String, String>();
			String url = getUrl(R.string.loadResourceType);

			Parameters parameters = new Parameters(url, para);
			super.load(parameters, dataList, "type", new ResourceTypeFromServer(), dataList.dataList, null);
		}

	}

	/**
	 * Loads recommend labels, sending flag "0", from the response's label field into
	 * dataList.dataList.
	 */
	class RecommendLabelLoader extends AbstractDataLoader {

		private EntityDataList<RecommendLabelEntity> dataList;

		RecommendLabelLoader(User user, EntityDataList<RecommendLabelEntity> dataList, BaseActivity activity,
				Service service) {
			super(activity, user, service);
			this.dataList = dataList;
		}

		@Override
		public void run() {

			Map<String, String> para = new HashMap<String, String>();

			para.put("flag", "0");

			String url = getUrl(R.string.loadRecommendLabel);

			Parameters parameters = new Parameters(url, para);
			super.load(parameters, dataList, "label", new RecommendLabelEntity(), dataList.dataList, null);
		}

	}
}
