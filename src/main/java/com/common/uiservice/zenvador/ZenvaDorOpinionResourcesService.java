/*
 * Shows the opinion resources of the category passed in the launching intent under "object", as a
 * list backed by opinionData.opinions. initUI binds an Adapter to that list, attaches a row
 * publisher and the inner OpinionDataLoader, posts message 3000 and starts loadMore. When the
 * loader finishes, its callback posts 10000 and then 4000. handle turns 10000 into a list refresh
 * and 5000 into the session-timeout dialog. Tapping a row opens the detail screen for the entity
 * stored in that row's tag.
 */
package com.common.uiservice.zenvador;

import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.OpinionResourcePublisher;
import com.common.adapter.OpinionType;
import com.common.cache.UserCache;
import com.common.entity.OpinionCategoryEntity;
import com.common.entity.OpinionData;
import com.common.entity.OpinionEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.OpinionDetailActivity;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 舆论资源
 * 
 */
public class ZenvaDorOpinionResourcesService extends AbstractUIService
		implements DataUpdateUIService<Object>, View.OnClickListener {
	private final String tag = this.getClass().getName();
	/**
	 * Shared list holder: its opinions list is both the adapter's backing data and the loader's
	 * fill target, so loaded items appear once the adapter is notified.
	 */
	OpinionData opinionData = new OpinionData();
	Adapter opinionAdapter = null;
	
	Adapter<OpinionEntity> opinioinCategoryAdapter;
	private BaseActivity baseActivity;
	
	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);

		activity.setContentView(R.layout.opinion_list);
		this.baseActivity = (BaseActivity) activity;
		
		ListView listView = (ListView)activity.findViewById(R.id.list_content);
		opinionAdapter = new Adapter<OpinionEntity>(activity,opinionData.opinions,
				1,null);
		// The category must be present, because the loader's run reads its column_id with no null
		// check.
		OpinionCategoryEntity opinionCategory = (OpinionCategoryEntity) activity.getIntent().getSerializableExtra("object");
		// The date is an empty string rather than null, so run still sends a "date" key. The
		// callback posts 10000, which triggers the refresh, and then 4000.
		OpinionDataLoader opinionDataLoader = new OpinionDataLoader(OpinionType.common,"", UserCache.userEntity, opinionData,opinionCategory,baseActivity,
				new Service(){
			@Override
			public Object service(Object param) throws Exception {
				UIUtils.sendMessage2Handler(handler, 10000);
				UIUtils.sendMessage2Handler(handler, 4000);
				return null;
			}
			
		});
		
		// The publisher forwards row clicks to this class's onClick, which expects the row view id
		// opinion_resource_row.
		OpinionResourcePublisher opinionResourcePublisher = new OpinionResourcePublisher(R.layout.opinion_resource_row, activity);
		opinionAdapter.setDataPublisher(opinionResourcePublisher);
		opinionAdapter.setDataLoader(opinionDataLoader);
		listView.setAdapter(opinionAdapter);
		opinionResourcePublisher.setClickListener(this);

		// Message 3000 is queued before loadMore starts, so it sits ahead of the 10000 and 4000
		// that the loader posts later.
		UIUtils.sendMessage2Handler(handler, 3000);
		opinionAdapter.loadMore();
	}
	
	@Override
	public void updateData(Object data) {
		// The argument is ignored; the refreshed rows come from the shared opinions list.
		opinionAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void showPromptForTokenTimeout() {
		// If the user chooses to continue after a token failure, message 3000 is posted again.
		Service serivce = new Service() {
			@Override
			public Object service(Object value) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				return null;
			}
		};
		this.showTokenTimeoutDialog(serivce);
	}
	
	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureService = new TokenFailureService(activity);
		tokenFailureService.notifyTokenFailure(com.android.base.R.string.sessionTimeout,
				continueUse);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){		
			case R.id.opinion_resource_row:{
				// The tag stored under planRow must be an OpinionEntity, otherwise the cast fails.
				// That entity is handed to OpinionDetailActivity.
				OpinionEntity opinion = (OpinionEntity) v.getTag(R.id.planRow);
				UIUtils.nextPage(activity, OpinionDetailActivity.class, opinion);
				break;
			}
			default:
				break;
		}
	}
	

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
		// 点击返回按钮
		case android.R.id.home:
			activity.onBackPressed();
			break;

		default:
			break;
		}
		// Returns true for every item, including items other than home.
		return true;
	}
	
	@Override
	public void handle(Message msg) {
		// Only 5000 and 10000 are handled here, and super.handle is not called.
		switch (msg.what) {
			case 5000:{
				this.showPromptForTokenTimeout();
				break;
			}
			case 10000:{
				String url = (String) msg.obj;
				this.updateData(url);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Builds the query for one category and loads the parsed rows into the shared opinions list.
	 */
	class OpinionDataLoader extends AbstractDataLoader {
		private OpinionType type;
		private OpinionData opinionData;
		private String date;
		private OpinionCategoryEntity opinionCategory;

		OpinionDataLoader(OpinionType type,String date, User user,
				OpinionData opinionData, OpinionCategoryEntity opinionCategory, BaseActivity activity, Service service) {
			super(activity, user, service);
			this.type = type;
			this.opinionData = opinionData;
			this.date = date;
			this.opinionCategory = opinionCategory;
		}

		@Override
		public void run() {
			// For a category with column_id "12" and type common, the request carries
			// column_id=12, opinion_scope=common's value, pageNo=1, pageSize=50 and date="". Every
			// run asks for the same first page.
			Map<String, String> para = new HashMap<String, String>();
			para.put("column_id", opinionCategory.getColumn_id());
			para.put("opinion_scope", String.valueOf(type.getValue()));
			para.put("pageNo","1");
			para.put("pageSize","50");
			if(date!=null){
				para.put("date", date);
			}
			String url = this.getUrl(R.string.loadOpinionResources);
			Parameters parameters = new Parameters(url, para);
			// Rows are read from the "opinion_list" key of the response, using a blank
			// OpinionEntity as the prototype and opinions as the target list.
			super.load(parameters, opinionData, "opinion_list",new OpinionEntity(), opinionData.opinions, null);
		}
		
		/**
		 * The new type takes effect on the next run.
		 */
		public void setOpinionType(OpinionType type){
			this.type=type;
		}

	}
}
