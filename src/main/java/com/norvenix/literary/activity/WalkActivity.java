/*
 * Shows a paged, pull-to-refresh list of news items for column 4 and opens a detail screen for a
 * tapped row. initView wires up the list and its listeners, and each pull calls initData, which
 * builds a request carrying the current page number. The success callback appends the parsed rows
 * to list, rebuilds the adapter through showData and ends the refresh. pageNo, list, cityNewsBean
 * and selection are shared between the listeners and the callbacks: a pull from the start resets
 * list and pageNo to page 1, and a pull from the end continues from pageNo.
 */
package com.norvenix.literary.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.common.entity.CityNewsBean;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 市情要闻，走进十三五
 */
public class WalkActivity extends MyBaseActivity{
	
	private PullToRefreshListView mListView;
	/**
	 * Holds the last parsed response; the code treats its nextpage value "0" as the end of the
	 * pages.
	 */
	private CityNewsBean cityNewsBean = new CityNewsBean();
	/**
	 * Rows from every page loaded so far, in arrival order; the adapter reads this list directly.
	 */
	List<CityNewsBean.ResourceEntity> list = new ArrayList<CityNewsBean.ResourceEntity>();
	/**
	 * Page number the next request will send, starting at 1.
	 */
	int pageNo = 1;
	private ListView listView;
	/**
	 * Row count saved after the last successful load, used to place the scroll position after a
	 * pull from the end.
	 */
	private int selection  = 1;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView back = (ImageView)findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// BOTH lets the user pull from the top to reload and from the bottom to load the next
		// page; onRefresh tells the two apart through getCurrentMode.
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		title.setText("走进十三五");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The refreshable list counts its header row in position, so position-1 indexes
				// list; tapping the first news row (position 1) opens list.get(0).
				Entry<String, String> entry = new GeneralEntry<String, String>("ResourceId", list.get(position-1).getCoursewareId());
				UtilsLog.e(entry.toString());
				UIUtils.nextPage(WalkActivity.this, ResourceDetailActivity.class, entry);
			}
		});
		
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mListView.getCurrentMode() == Mode.PULL_FROM_END){
					System.out.println("上拉加载");
					// When the last response set nextpage to "0", list and pageNo go back to the
					// start, so the following initData fetches page 1 again instead of a further
					// page.
					if(cityNewsBean!=null)
						if("0".equals(cityNewsBean.nextpage)){
							list.clear();
							pageNo = 1;
							Toast.makeText(WalkActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					initData();
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					
					System.out.println("y="+selection+"条目数量"+list.size());
					// Scrolls to the row count stored by the last successful load, not the count
					// of the page this pull requests.
					listView.setSelectionFromTop(selection, 40);
					listView.setSelection(selection);
				}else if(mListView.getCurrentMode() == Mode.PULL_FROM_START){
					System.out.println("下拉刷新");
					initData();
				}
			}
		});
		super.initView();
	}

	@Override
	public void initData() {
		
		// A pull from the start replaces the list: it is emptied and the counter reset before the
		// page-1 request is built.
		if(mListView.getCurrentMode() == Mode.PULL_FROM_START){
			list.clear();
			pageNo = 1;
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("columnId", "4");
		params.put("pageSize", "20");
		// The post-increment sends the current page and advances the counter; a failed request
		// moves it back, so the next pull asks for the same page.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.CityNews, params);
		System.out.println( "市情要闻"+url);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			
			@Override
			public void onMyStart() {
			}
			
			@Override
			public void onMySuccess(String result) {
				//解析结果
				cityNewsBean = JSON.parseObject(result,CityNewsBean.class);
				// Rows are appended, so after pages 1 and 2 of 20 rows each, list holds 40 rows in
				// page order.
				list.addAll(cityNewsBean.resource);
				// 展示主界面
				showData();
				// selection becomes the total row count, and for a pull from the end, subtracting
				// this page's size scrolls to its first new row; for example, 20 old rows plus 20
				// new gives selection 40 and scrolls to position 20.
				selection = list.size();
				mListView.onRefreshComplete();
				if(mListView.getCurrentMode()==Mode.PULL_FROM_END)
					listView.setSelection(selection-(cityNewsBean.resource.size()));
				
			}
			
			@Override
			public void onMyFailure(Throwable error) {
				Toast.makeText(WalkActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				pageNo--;
				mListView.onRefreshComplete();
			}
		});
	}

	CityNewsAdapter adapter;
	/**
	 * Pauses the calling thread for 200 ms, then replaces the list's adapter with a new one that
	 * reads list, so each successful response gets a fresh adapter.
	 */
	protected void showData() {
		/**
		 * 加载适配器
		 */
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);
		
	}
	
	/**
	 * Binds list rows to item_city_news views; count and items come straight from list, so changes
	 * to list show only after notifyDataSetChanged or a new adapter.
	 */
	class CityNewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row and caches its four child views in a ViewHolder only when no recycled
			// view is offered; a recycled view carries its holder in its tag.
			if (convertView == null) {
				convertView = View.inflate(WalkActivity.this, R.layout.item_city_news,null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView)convertView.findViewById(R.id.iv_photo);
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				viewHolder.time = (TextView)convertView.findViewById(R.id.dateTime);
				viewHolder.content = (TextView)convertView.findViewById(R.id.simple);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(list.get(position).getTitle());
			viewHolder.time.setText(list.get(position).getCreated());
			viewHolder.content.setText(list.get(position).getInfo());
			ImageUtils.setUrlImage(list.get(position).getImageUrl(),
					viewHolder.photo);
			// On every bind, including a recycled view, the row starts at half size and 0.2
			// opacity and animates scale and alpha to 1 over 250 ms, so rows zoom in as they
			// scroll into view.
			ViewHelper.setScaleX(convertView, 0.5f);
			ViewHelper.setScaleY(convertView, 0.5f);
			ViewHelper.setAlpha(convertView, 0.2f);
			
			ViewPropertyAnimator.animate(convertView).scaleX(1).setDuration(250).start();
			ViewPropertyAnimator.animate(convertView).scaleY(1).setDuration(250).start();
			ViewPropertyAnimator.animate(convertView).alpha(1).setDuration(250).start();
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView time;
		public TextView content;
	}

}
