/*
 * Shows the list of recently read resources and opens the chosen one. initUI picks a custom title
 * bar when the layout has top_title, and falls back to the action bar otherwise.
 * RecentlyDataLoader fills RecentlyReaderData.recentlyList, the same list the adapter shows, and
 * its callback posts 10000 so handle() refreshes the list. Clicks route by type and subType to a
 * web view or the detail screen. getVedioPath and loadIdOfPlayHistory do their network work on new
 * threads, and getVedioPath writes its results into the shared ht and url fields.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.RecentlyDataPublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.RecentlyReaderData;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.common.utils.GeneralEntry;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ZenvaDorRecentlyReaderService extends AbstractUIService 
implements DataUpdateUIService<Object>,View.OnClickListener {
	public final String tag = this.getClass().getName();
	/**
	 * Null until initUI runs; updateData and the timeout continuation check it before use.
	 */
	private Adapter adapter = null;
	private TextView top_title;
	private TextView close_icon,save,close_text;
	/**
	 * ht and url are written from the getVedioPath background thread.
	 */
	Hashtable<String,String> ht=null;
	String url=null;
	@Override
	public void initUI() {	
		if(activity.getActionBar()!=null){
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		activity.setContentView(R.layout.recently);
		baseActivity = (BaseActivity)activity;
		ActionBar bar = activity.getActionBar();
		
		top_title = (TextView) activity.findViewById(R.id.top_title);
		// Two layout variants: when top_title exists, the action bar is hidden and the custom bar
		// is used; otherwise the action bar is shown with the title.
		if(top_title!=null){
			 if(bar!=null){
				 bar.hide();
			 }
			top_title.setText("最近阅读");
			
			close_icon = (TextView) activity.findViewById(R.id.close_icon);
			close_icon.setOnClickListener(this);
			save = (TextView) activity.findViewById(R.id.save);
			// INVISIBLE hides the save button but keeps its space in the layout.
			save.setVisibility(View.INVISIBLE);		
		}else{
			 if(bar!=null){
					bar.show();
					bar.setDisplayHomeAsUpEnabled(true);
					bar.setDisplayShowHomeEnabled(false);
					CommonUI.setActionBarBackground(activity);
					bar.setTitle("最近阅读");
				}
		}
		
		ListView listView = (ListView) activity.findViewById(R.id.list_content);
		RecentlyReaderData data = new RecentlyReaderData();
		// Bound to data.recentlyList, which RecentlyDataLoader fills.
		adapter = new Adapter<ResourcesChildTypeEntity>(activity,data.recentlyList,-1,null);
		listView.setAdapter(adapter);
		RecentlyDataLoader dataLoader = new RecentlyDataLoader(UserCache.userEntity,data,baseActivity,new Service(){
			@Override
			public Object service(Object object) throws Exception {
				// No type is passed here; updateData ignores its argument anyway.
				UIUtils.sendMessage2Handler(handler, 10000);
				UIUtils.sendMessage2Handler(handler, 4000);
				return null;
			}
			
		});
		adapter.setDataLoader(dataLoader);		
		RecentlyDataPublisher publisher = new RecentlyDataPublisher(R.layout.recently_list_row,activity);
		// Row clicks from the publisher come back to onClick.
		publisher.setClickListener(this);
		adapter.setDataPublisher(publisher);	
		UIUtils.sendMessage2Handler(handler,3000);
		// Sleeps 500 ms off the UI thread, then runs loadMore on the UI thread through
		// runOnUiThread, so initUI returns without waiting.
		new Thread(new Runnable(){
			@Override
			public void run() {
				SystemClock.sleep(500);
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						adapter.loadMore();
					}
				});
			}}).start();
	
	}

	@Override
	public void onClick(View v) {
		// The tag is read before the switch; the close_icon case does not use it.
		ResourcesChildTypeEntity ge = (ResourcesChildTypeEntity) v.getTag(com.pelteria.R.id.title);
		switch (v.getId()) {
		case com.pelteria.R.id.title:
		case R.id.read:
		{
			// Type "2" opens LiteraryWebActivity with the url, title and from="2", then returns so
			// the subType checks are skipped.
			if("2".equals(ge.getType())){
				Intent intent = new Intent(activity,LiteraryWebActivity.class);
				intent.putExtra("url", ge.resourceUrl);
				intent.putExtra("from", "2");
				intent.putExtra("title", ge.title);
				activity.startActivity(intent);
				return;
			}
			
			// For subType "7", a url ending in "xml" opens the detail screen, and any other url
			// opens MyWebPageActivity with url, title and id.
			if(ge.getSubType().equals("7")){
				if(ge.getResourceUrl().endsWith("xml")){				
					Map.Entry<String, String> entry = new GeneralEntry<String,String>("ResourceId",ge.getCoursewareId());				
					UIUtils.nextPage(activity, ResourceDetailActivity.class,entry);
				}else{
					Intent intent = new Intent(activity,MyWebPageActivity.class);
					intent.putExtra("url", ge.resourceUrl);
					intent.putExtra("title", ge.title);
					intent.putExtra("id", ge.coursewareId);
					activity.startActivity(intent);
				}
				
			}else{
				// Every other subType opens the detail screen by courseware id.
				Map.Entry<String, String> entry = new GeneralEntry<String,String>("ResourceId",ge.getCoursewareId());				
				UIUtils.nextPage(activity, ResourceDetailActivity.class,entry);
			}
		}
			break;
		case R.id.close_icon:
			// close_icon only gets this listener when the custom title bar exists.
			activity.finish();
			break;

		default:
			break;
		}
		
	}

	


	@Override
	public void showPromptForTokenTimeout() {
		Service serivce =new Service (){
			@Override
			public Object service(Object object) throws Exception {
				// The continuation reloads only once initUI has created the adapter.
				if(adapter!=null){
					UIUtils.sendMessage2Handler(handler,3000);
					adapter.loadMore();
				}
				return null;
			}			
		};
		showTokenTimeoutDialog(serivce);
		
	}
	

	public void showTokenTimeoutDialog(Service continueUse){
		 new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout,continueUse);
		
	}
	@Override
	public void handle(Message msg) {
		
		switch (msg.what) {
		case 10000:
		{			
			// msg.obj is cast to Integer; updateData does not use the value.
			Integer type = (Integer)msg.obj;
			updateData(type);
			
			
		}break;
		case 5000:
			showPromptForTokenTimeout();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void updateData(Object data) {
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}		
	}

	private void getVedioPath(final ResourceEntity re) {
		Thread t=new Thread(){
			@Override
			public void run() {
				try{
	                // Compares the release string with "4.0" as text; for example, "4.4" compares
	                // greater and takes the m3u8 branch.
	                int check=Build.VERSION.RELEASE.compareTo("4.0");
	                if(check>=0){
	                    //4.0及以上获取m3u8URL
	                	UtilsLog.e("start");
	                	String xmlContent = HttpService.instance().loadNetWorkData(re.getResourceUrl());
	                	UtilsLog.e("xmlContent=="+xmlContent);
	                	 // Parses the fetched XML into ht. A non-empty m3u8 value is prefixed with
	                	 // the domain's m3u8 base to form url.
	                	 ht =XMLParser.newInstance().parserXML2Map(xmlContent,"m3u8",new String[]{"m3u8"});
	                	String m3u8 = ht.get("m3u8");
	                	if(m3u8!=null&&!"".equals(m3u8)){
	                		url = AppCache.DOMAIN.getM3u8()+ht.get("m3u8");
	                		UtilsLog.e("level0=="+url);
	                	}	                	
	                	
	                	
	                }else{
	                    //低版本直接获取视频清晰度URL
	                	String xmlContent = HttpService.instance().loadNetWorkData(re.getResourceUrl());
	               	 	// Here ht holds the dq, pq and gq entries from the mp4 element; url is not
	               	 	// set in this branch.
	               	 	ht =XMLParser.newInstance().parserXML2Map(xmlContent,"mp4",new String[]{"dq","pq","gq"});	             	
	               	 		              	
	                    
	                }
	                // Reports play history with source "0" and the entity's position; this runs
	                // only if nothing above threw.
	                if(re!= null){      
	                	//提交播放历史
                	loadIdOfPlayHistory(re.getCoursewareId(),"0",re.getPosition());	                	
                }
	                
	                
	                
	            }catch (Exception e) {
	            	// Any exception ends the thread after logging url, so the play history is not
	            	// reported.
	            	UtilsLog.e("catch"+url);
	   
	            }
	            
			}
          };
          t.start();
		
	}
	/**
	 * Posts subId, source and postion (key spelled as it stands) to the play-history URL, with the
	 * user's token appended. HTTP and parse errors are printed, and the id set on the response
	 * entity is logged afterwards.
	 */
	public void loadIdOfPlayHistory(final String cid,final String source,final String position){
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String,String> ();
				para.put("subId",cid);
				para.put("source", source);				
				para.put("postion",position);
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(activity,R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl =loadIdOfPlayHistoryUrl+"&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
				} catch (HttpException e) {					
					e.printStackTrace();
				} catch (DataParseException e) {					
					e.printStackTrace();
				} catch (HttpIOException e) {					
					e.printStackTrace();
				}
				UtilsLog.e("提交播放历史的ID"+resourcesChildType.id);
			}}).start();
		
	}
	 
	
	
	
	@Override
	public boolean optionsActionsHandle(MenuItem item) {		
		switch (item.getItemId()) {
		case android.R.id.home:	
				activity.onBackPressed();		
			break;
		default:
			break;
		}
		return true;
	}

	BaseActivity baseActivity;
	
	
	
	
	 /**
	  * Loads "history" entries into data.recentlyList with no extra parameters.
	  */
	 class RecentlyDataLoader extends AbstractDataLoader{
		RecentlyReaderData data;
		RecentlyDataLoader(User user,RecentlyReaderData data,BaseActivity activity,Service service){
			super(activity,user, service);
			this.data = data;
			
		}
		@Override
		public void run() {
			Map<String, String> para = new HashMap<String,String> ();
			String url = getUrl(R.string.loadRecently);
			Parameters parameters = new Parameters(url,para);
			// When AppInit.notify is set, the list is cleared before this load, so the load
			// replaces the list instead of appending to it. The flag is reset so the clearing
			// happens once per setting.
			if(AppInit.notify){
				AppInit.notify = false;
				data.recentlyList.clear();
			}
			super.load(parameters, data, "history",new ResourcesChildTypeEntity(), data.recentlyList);	
		}
		
	}
	 
    
	
}
