/*
 * Lists city news items in pages using pull-to-refresh. A tapped item opens MyWebPageActivity with
 * its url, title and id. initView sets up the list, adapter and listeners. initData fetches 20
 * items per page and appends them to the list that CityNewsAdapter draws. pageNo and the most
 * recent cityNewsBean hold the paging state: a pull from the top restarts at page 1, and a pull
 * from the end does nothing once a response reported nextpage as "0".
 */
package com.norvenix.literary.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.entity.CityNewsBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityNewsActivity extends MyBaseActivity {

	private PullToRefreshListView mListView;
	private ListView listView;
	/**
	 * Latest parsed response, whose nextpage field gates loading on a pull from the end. It begins
	 * as an empty bean so the check works before the first response.
	 */
	private CityNewsBean cityNewsBean = new CityNewsBean();
	CityNewsAdapter adapter;
	List<CityNewsBean.ResourceEntity> list = new ArrayList<CityNewsBean.ResourceEntity>();
	/**
	 * Page number the next initData call sends; it advances by one on each request.
	 */
	int pageNo = 1;
	private int y = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// 设置上拉刷新和下拉刷新模式
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mListView.getRefreshableView();
		// Creates adapter, which initData depends on, so this must come before any load.
		showData();
		tv.setText("文联动态");
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Positions are offset by one from list indices, e.g. tapping the first item
					// gives position 1 and reads list.get(0).
					Intent intent=new Intent(CityNewsActivity.this,MyWebPageActivity.class);
					intent.putExtra("url", list.get(position-1).getResourceUrl());
					intent.putExtra("title", list.get(position-1).getTitle());
					intent.putExtra("id", list.get(position-1).getCoursewareId());
					startActivity(intent);
				
	
			}
		});
		/**
		 * mListView 设置OnRefreshListener监听器
		 * 
		 * */
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// When the last response reported nextpage "0", a pull from the end only shows a
				// toast and completes the refresh after 500 ms. No request is made and pageNo
				// stays unchanged.
				if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END
						&& "0".equals(cityNewsBean.nextpage)) {

					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CityNewsActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}
					}, 500);
				} else {
					initData();

				}
			}
		});
	}

	@Override
	public void initData() {
		// A pull from the top clears the rows and resets paging, e.g. pageNo 5 after four pages
		// goes back to 1.
		if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", "1");
		params.put("pageSize", "20");
		// Sends the current value and then increments it, so page 1 is requested first and the
		// field becomes 2.
		params.put("pageNo", String.valueOf(pageNo++));

		String url = URLUtils.create(R.string.CityNews, params);

		AsyncHttpRequest.get(this, url, new NetCallBack() {

			@Override
			public void onMyStart() {

			}

			@Override
			public void onMySuccess(String result) {
				// Each response replaces cityNewsBean, updating nextpage for the next refresh. Its
				// resource entries are appended after the rows already loaded.
				cityNewsBean = JSON.parseObject(result,
						CityNewsBean.class);
				list.addAll(cityNewsBean.resource);
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onMyFailure(Throwable arg0) {
				// A toast is shown, the refresh is completed and pageNo is rolled back.
				Toast.makeText(CityNewsActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				pageNo--;
				mListView.onRefreshComplete();
			}
		});
	}

	protected void showData() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The adapter reads the shared list directly, so every change to list is followed by
		// notifyDataSetChanged.
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);

	}

	class CityNewsAdapter extends BaseAdapter {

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
			// Inflates a row only when no view is recycled. The holder kept in the tag lets reused
			// rows skip the view lookups.
			if (convertView == null) {
				convertView = View.inflate(CityNewsActivity.this,
						R.layout.item_city_news, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.dateTime);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.simple);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(list.get(position).getTitle());
			viewHolder.time.setText(list.get(position).getCreated());
			viewHolder.content.setText(list.get(position).getInfo());
			ImageUtils.setUrlImage(list.get(position).getImgUrl(),
					viewHolder.photo);
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView time;
		public TextView content;
	}
}
