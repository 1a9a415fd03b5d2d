/*
 * Builds a five-tab ranking screen: an overall tab plus one tab per resource type, each a list
 * fragment whose adapter loads ranked resources through RankDataLoader. Adapters are kept in
 * adapterMap keyed by type code. The loader callback posts message 10000 carrying that code, so
 * handle() refreshes only the matching list. The first tab loads in initUI; any other tab loads
 * when it is selected while its adapter is empty. Message 5000 opens a session-timeout dialog
 * whose continue action reloads the current tab.
 */
package com.common.uiservice.zenvador;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.DataPublishCallBack;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.ResourceDataPublisher;
import com.common.adapter.ViewHolder;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.DataUpdateUIService;
import com.common.uiservice.PageIndicatorFinaSkipService;
import com.common.utils.GeneralEntry;
import com.viewpagerindicator.TabPageIndicator;
import com.norvenix.literary.activity.ListFragment;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorRankService extends AbstractViewPagerUIService
implements DataUpdateUIService<Integer>,View.OnClickListener {
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Keyed by the values in types; every lookup goes through types[index], so the order of types
	 * must match the order of titles and fragments.
	 */
	Map<Integer,Adapter> adapterMap = new HashMap<Integer,Adapter>();
	/**
	 * Index i is the tab at pager position i. The -1 entry is the overall tab; RankDataLoader
	 * sends it as an empty type parameter.
	 */
	int[] types = {-1,ResourceType.KNOWLEDGE.getValue(),ResourceType.VEDIO.getValue()
			,ResourceType.BOOK.getValue(),ResourceType.ARTICLE.getValue()};
	/**
	 * Fed the scroll state and scroll positions from the page-change callbacks below.
	 */
	PageIndicatorFinaSkipService pageIndicatorFinaSkipService = new PageIndicatorFinaSkipService(5);
	@Override
	public void initUI() {
		AppCache.mainActivity.uiServices.put(3, this);
		// Maps a digit 0-9 to its drawable; the row callback uses it to draw the rank badge.
		final int [] rankNum = new int[10];
		rankNum[0]= R.drawable.common_rank_0;
		rankNum[1]= R.drawable.common_rank_1;
		rankNum[2]= R.drawable.common_rank_2;
		rankNum[3]= R.drawable.common_rank_3;
		rankNum[4]= R.drawable.common_rank_4;
		rankNum[5]= R.drawable.common_rank_5;
		rankNum[6]= R.drawable.common_rank_6;
		rankNum[7]= R.drawable.common_rank_7;
		rankNum[8]= R.drawable.common_rank_8;
		rankNum[9]= R.drawable.common_rank_9;
		
		// All five tabs share one layout and content id; only the loader's type differs between
		// them.
		int[] layoutIds = {R.layout.list,R.layout.list,R.layout.list,R.layout.list,R.layout.list};
		int[] contentViewIds = {R.id.list_content,R.id.list_content,R.id.list_content,R.id.list_content,R.id.list_content};
		String [] titles = {"总排行","知识地图","视频","电子图书","文章"};
		
		activity.setContentView(R.layout.activity_test_tab);
		baseActivity = (BaseActivity)activity;
		final ViewPager vp = (ViewPager) activity.findViewById(R.id.viewPager);
		
		
		for(int i=0;i<layoutIds.length;i++){
			ListFragment listFragment = new ListFragment();			
			Bundle bundle = new Bundle();
			bundle.putInt("layoutId", layoutIds[i]);
			bundle.putInt("contentViewId", contentViewIds[i]);
			listFragment.setArguments(bundle);
			
			ResourceData rankData = new ResourceData();
			// Each tab gets its own ResourceData, and the adapter is bound to its resources list,
			// which is the same list the loader fills.
			final Adapter rankAdapter = new Adapter<ResourceEntity>(activity,rankData.resources,1,null);
			
			// Copied to a final local so that each anonymous callback posts the type of its own
			// tab.
			final int type =types[i];
			adapterMap.put(type, rankAdapter);
			RankDataLoader rankDataLoader = new RankDataLoader(type,UserCache.userEntity,
					rankData,baseActivity,new Service(){
				@Override
				public Object service(Object object) throws Exception {
					// A non-"0" status is only logged; the refresh messages are still posted, so
					// the list shows whatever was loaded.
					if(!"0".equals(rankData.status)){
						Log.i(tag, "recommendResource.status = "+rankData.status);
						
					}
					// The type rides in the message so handle() can refresh only this tab's
					// adapter.
					UIUtils.sendMessage2Handler(handler, 10000,type);
					UIUtils.sendMessage2Handler(handler, 4000);
					return null;
				}
				
			});
			rankAdapter.setDataLoader(rankDataLoader);
			
			ResourceDataPublisher data = new ResourceDataPublisher(R.layout.rank_list_per_row,activity,this,false);
			data.setDataPublishCallBack(new DataPublishCallBack(){
				@Override
				public void callBack(ViewHolder viewHolder,int position,Adapter adapter) {
					// Clears both digit slots first, so that no digit from an earlier binding of
					// this holder stays on a row whose rank is below 10 or 100 and above.
					viewHolder.other.setBackgroundDrawable(null);
					viewHolder.other2.setBackgroundDrawable(null);
					// Position is zero-based and rank is one-based: position 0 gives rank 1, which
					// uses rankNum[1].
					int rank = position+1;
					// Ranks 1-9 use only the first slot. Ranks from 10 to 99 are split into tens
					// and units, e.g. 23 gives a = 2 and b = 3. From 100 up, both slots stay
					// empty, as there are only two digit slots.
					if(rank<10){
						viewHolder.other.setBackgroundResource(rankNum[rank]);						
					}else if(rank<100){
						int a =rank/10;
						int b = rank%10;
						viewHolder.other.setBackgroundResource(rankNum[a]);
						viewHolder.other2.setBackgroundResource(rankNum[b]);
						Log.i(tag, "a = "+a +" b = "+ b);
					}
				}
			});
			
			
			rankAdapter.setDataPublisher(data);
			
			listFragment.setAdapter(rankAdapter);
			titleList.add(titles[i]);
			fragmentList.add(listFragment);
		}
		// The fragment and title lists were filled in the same order in the loop, so tab i shows
		// titles[i].
		vp.setAdapter(new FragmentsAdapter(baseActivity.getSupportFragmentManager(), fragmentList,titleList));
		
		final TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		{
			indicator.setViewPager(vp);
		// This service is the page listener, so the callbacks below drive the title and lazy
		// loading.
		indicator.setOnPageChangeListener(this);
		}
		// Only the overall tab is loaded eagerly; the others wait for onPageSelected.
		Adapter adapter = adapterMap.get(types[0]);
		
		UIUtils.sendMessage2Handler(handler,3000);
		String title2 = "排行-"+titleList.get(0);
		MainActivity.setTitle(title2);
		super.setTitle(title2);
		adapter.loadMore();
	}
	@Override
	public void onClick(View v) {
		// Reads the ResourceEntity stored on the clicked view under the title id, then opens the
		// detail screen with its courseware id as ResourceId.
		ResourceEntity ge = (ResourceEntity) v.getTag(com.pelteria.R.id.title);
		Map.Entry<String, String> entry = new GeneralEntry<String,String>("ResourceId",ge.getCoursewareId());
		UIUtils.nextPage(activity, ResourceDetailActivity.class,entry);
	}

	
	@Override
	public void showPromptForTokenTimeout() {
		Service serivce =new Service (){

			@Override
			public Object service(Object object) throws Exception {
				// The continuation runs after the timeout dialog and reloads the tab that is
				// current at that moment.
				int type =types[currentPageIndex];
				Adapter adapter = adapterMap.get(type);
				UIUtils.sendMessage2Handler(handler,3000);
				adapter.loadMore();
				return null;
			}
			
		};
		showTokenTimeoutDialog(serivce);
		
	}
	

	public void showTokenTimeoutDialog(Service continueUse){
		 new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout,continueUse);
		
	}
	@Override
	public void updateData(Integer data) {
		Adapter adapter = adapterMap.get(data);
		// A type with no adapter in the map is ignored.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 10000:
		{
			// Holds the type code posted by the loader callback.
			Integer t = (Integer) msg.obj;
			updateData(t);
			
		}
			break;
		case 5000:
			showPromptForTokenTimeout();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		pageIndicatorFinaSkipService.setStatus(arg0);
		super.onPageScrollStateChanged(arg0);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		pageIndicatorFinaSkipService.next(position);
		pageIndicatorFinaSkipService.previous(position, positionOffsetPixels);
	}
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Title and adapter are taken from currentPageIndex, read after super.onPageSelected has
		// run, not from the position argument.
		String title2 = "排行-"+titleList.get(currentPageIndex);
		MainActivity.setTitle(title2);
		super.setTitle(title2);
		int type = types[currentPageIndex];
		Adapter adapter = adapterMap.get(type);
		// A tab that already has rows is only logged. An empty tab triggers a load, so a tab whose
		// load returned nothing loads again each time it is selected.
		if(adapter.getCount()>0){
			Log.i(tag, "adapter.getCount() > 0 = "
					+ (
							adapter.getCount() > 0)
					+"");
		}else{
		UIUtils.sendMessage2Handler(handler,3000);
		adapter.loadMore();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false so key events are not consumed here.
		return false;
	}
	
	/**
	 * Requests the ranking for one type and loads the "resource" items into the tab's
	 * ResourceData.resources list.
	 */
	class RankDataLoader extends AbstractDataLoader{
		private int type ;
		private ResourceData resourceData;
		RankDataLoader(int type,User user,ResourceData resourceData,BaseActivity activity,Service service){
			super(activity,user, service);		
			this.type =type;
			this.resourceData = resourceData;
		}
		@Override
		public void run() {
			Map<String, String> para = new HashMap<String,String> ();
			// For example, type -1 sends type="", while any other type sends its numeric value as
			// text.
			para.put("type",(type==-1)?"":String.valueOf(type));
			para.put("userLevel", user.getSlevel());
			// Always requests with rank "1".
			para.put("rank", 1+"");
			String url = getUrl(R.string.loadRank);
			Parameters parameters = new Parameters(url,para);
			
			super.load(parameters, resourceData,"resource" ,new ResourceEntity(), resourceData.resources);
			
		}
		
	}
	
	
	private BaseActivity baseActivity;	

	

}
