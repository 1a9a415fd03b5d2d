/*
 * Shows a paged, pull-to-refresh list of resource entries fetched over HTTP, and opens a detail
 * screen for the tapped entry. initView builds the list and adapter and wires the listeners.
 * initData requests one page of 20 items and appends the parsed resources to the shared list that
 * CityNewsAdapter renders. pageNo and the last parsed cityNewsBean carry the paging state between
 * refreshes: a pull from the top restarts at page 1, and a pull from the end stops loading once
 * the last response reported nextpage as "0".
 */
package com.norvenix.literary.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookActivity extends MyBaseActivity {

	private PullToRefreshListView mListView;
	private ListView listView;
	/**
	 * Holds the last parsed response, so its nextpage decides whether a pull from the end loads
	 * more. It starts as an empty bean so that check has an object before any response arrives.
	 */
	private CityNewsBean cityNewsBean = new CityNewsBean();
	CityNewsAdapter adapter;
	List<CityNewsBean.ResourceEntity> list = new ArrayList<CityNewsBean.ResourceEntity>();
	/**
	 * Next page to request. initData sends the current value and then increments it.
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
		// Must run before any initData call, because initData calls notifyDataSetChanged on
		// adapter.
		showData();
		tv.setText("指尖图书馆");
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
				// The clicked position runs one ahead of the list index: the first entry arrives
				// as position 1 and is read from list index 0. Its coursewareId is passed to
				// ResourceDetailActivity under the key "ResourceId".
				Map.Entry<String, String> entry = new GeneralEntry<String, String>(
						"ResourceId",
						list.get(position - 1).getCoursewareId());
				UtilsLog.e(entry.toString());
				UIUtils.nextPage(BookActivity.this,
						ResourceDetailActivity.class, entry);
			}
		});
		/**
		 * mListView 设置OnRefreshListener监听器
		 * 
		 * */
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// A pull from the end after a response with nextpage "0" fetches nothing.
						// The toast and onRefreshComplete run 500 ms later, and initData is
						// skipped, so pageNo does not advance.
						if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END
								&& "0".equals(cityNewsBean.nextpage)) {

							mListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(BookActivity.this,
											"没有更多数据了", Toast.LENGTH_SHORT)
											.show();
									mListView.onRefreshComplete();
								}
							}, 500);
						} else {
							initData();

						}
					}
				});
		super.initView();
	}

	@Override
	public void initData() {
		// A pull from the top drops the loaded rows and restarts paging. For example, after pages
		// 1 to 3 have loaded, pageNo is 4 and is reset to 1.
		if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", "8");
		params.put("pageSize", "20");
		// This is a post-increment: the first call sends pageNo=1 and leaves the field at 2, so
		// the next pull from the end asks for page 2.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.CityNews, params);

		AsyncHttpRequest.get(this, url, new NetCallBack() {

			@Override
			public void onMyStart() {

			}

			@Override
			public void onMySuccess(String result) {
				// Replacing cityNewsBean lets the next onRefresh see the latest nextpage. New
				// resources are appended after the earlier pages.
				cityNewsBean = JSON.parseObject(result,
						CityNewsBean.class);
				list.addAll(cityNewsBean.resource);
				adapter.notifyDataSetChanged();

				mListView.onRefreshComplete();

			}

			@Override
			public void onMyFailure(Throwable arg0) {
				// On failure pageNo is moved back so the same page is requested again, and the
				// refresh is completed.
				pageNo--;
				Toast.makeText(BookActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
			}
		});
	}

	protected void showData() {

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
			// A row is inflated only when no recycled view is passed in. The holder is stored as
			// the view's tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(BookActivity.this,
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
