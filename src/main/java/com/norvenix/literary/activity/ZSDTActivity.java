/*
 * Shows a paged, pull-to-refresh news list for column 7 like WalkActivity, but keeps one adapter
 * for its whole life instead of rebuilding it. initView creates the adapter through showData
 * before any listener can fire, and initData depends on that because it calls the adapter without
 * a null check. Both pull directions wait 500 ms before calling initData. A pull from the end
 * after a response whose nextpage is "0" only shows a toast and ends the refresh. The success
 * callback appends rows and notifies the adapter; the failure callback steps pageNo back.
 */
package com.norvenix.literary.activity;

import android.os.Handler;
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
 * 领导艺术列表
 */
public class ZSDTActivity extends MyBaseActivity{
	private PullToRefreshListView mListView;
	private CityNewsBean cityNewsBean = new CityNewsBean();
	/**
	 * Rows of all loaded pages; the single adapter reads this list directly.
	 */
	List<CityNewsBean.ResourceEntity> list = new ArrayList<CityNewsBean.ResourceEntity>();
	/**
	 * Page number the next request will send, starting at 1.
	 */
	int pageNo = 1;
	private ListView listView;

	
	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView back = (ImageView)findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.titlev);

		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		
		// Must run before initData, which calls adapter.notifyDataSetChanged without a null check.
		showData();
		title.setText("领导艺术");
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
				// position includes the refresh header row, so position-1 is the index into list.
				Entry<String, String> entry = new GeneralEntry<String, String>("ResourceId", list.get(position-1).getCoursewareId());
				UtilsLog.e(entry.toString());
				UIUtils.nextPage(ZSDTActivity.this, ResourceDetailActivity.class, entry);
			}
		});
		
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// cityNewsBean starts as an empty bean whose nextpage is null, so a pull-up before
				// the first completed load sends a request.
				if(mListView.getCurrentMode() == Mode.PULL_FROM_END && "0".equals(cityNewsBean.nextpage)){
					// No request is sent on this path; the refresh ends after 500 ms so that the
					// indicator shows briefly.
					mListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ZSDTActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}
					}, 500);
				}else{
					// Delays the fetch by 500 ms; the indicator stays visible until the reply
					// completes the refresh.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initData();
						}
					}, 500);
				}
			}
		});
		super.initView();
	}

	@Override
	public void initData() {
		
		// A pull from the start empties the list and restarts at page 1 before the request is
		// built; a pull from the end keeps the existing rows and pageNo.
		if(mListView.getCurrentMode() == Mode.PULL_FROM_START){
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
		}
		Map<String,String> params = new HashMap<String, String>();
		// Requests column 7 in pages of 20 rows; after a first load of page 1, the first pull from
		// the end sends pageNo 2.
		params.put("columnId", "7");
		params.put("pageSize", "20");
		// Sends the current page, then advances; a failed request moves it back.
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
				// Appends the page and redraws through the existing adapter.
				list.addAll(cityNewsBean.resource);
				adapter.notifyDataSetChanged();
				// Ends the refresh; onMyFailure also ends it after showing a toast.
				mListView.onRefreshComplete();
				
			}
			
			@Override
			public void onMyFailure(Throwable error) {
				Toast.makeText(ZSDTActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				pageNo--;
				mListView.onRefreshComplete();
			}
		});
	}

	CityNewsAdapter adapter;
	/**
	 * Creates the single adapter used for the activity's lifetime and attaches it; later data
	 * changes go through notifyDataSetChanged.
	 */
	protected void showData() {
		/**
		 * 加载适配器
		 */
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter );
		
	}
	
	/**
	 * Binds list rows to item_city_news views, reading count and items straight from list.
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
			// Inflates and caches the child views only when no recycled row is given; recycled
			// rows carry their holder in the tag.
			if (convertView == null) {
				convertView = View.inflate(ZSDTActivity.this, R.layout.item_city_news,null);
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
			// Rows are bound without animation and take their image from getImgUrl.
			ImageUtils.setUrlImage(list.get(position).getImgUrl(),
					viewHolder.photo);
			return convertView;
		}
		
	}

	
	/**
	 * Caches a row's child views so a recycled row can reuse them.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView time;
		public TextView content;
	}

}
