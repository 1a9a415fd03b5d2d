/*
 * Shows a paged list of offline training sessions loaded from a JSON endpoint. initView builds the
 * pull-to-refresh list and wires its listeners, and each refresh calls initData. initData requests
 * one page of 20 items, appends the parsed offlist entries to the shared list and tells
 * CityNewsAdapter to redraw. Pulling from the top resets the list and the page counter. Pulling
 * from the bottom fetches the next page unless the last response reported nextpage as "0".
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
import com.common.entity.OfflineTraining;
import com.common.entity.OfflineTraining.OfflistBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineTrainActivity extends MyBaseActivity {
	private PullToRefreshListView mListView;
    /**
     * Inner ListView of the pull-to-refresh widget; the long-click listener is set on it rather
     * than on the wrapper.
     */
    private ListView listView;
    /**
     * Starts as an empty object so the nextpage check in onRefresh can run before any response
     * arrives; each successful response replaces it.
     */
    OfflineTraining offlineTraining=new OfflineTraining();
	/**
	 * Backing data for CityNewsAdapter; initData clears it on a top pull and appends to it on
	 * every success.
	 */
	private ArrayList<OfflistBean> list = new ArrayList<OfflistBean>();
    CityNewsAdapter adapter;
    /**
     * Next 1-based page number to request.
     */
    int pageNo=1;
	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// Creates and attaches the adapter before any refresh can reach initData, which calls
		// adapter.notifyDataSetChanged.
		showData();
		// BOTH enables pulling from the top to reload and from the bottom to load more.
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();

		tv.setText("线下培训");
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			});
		
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						return true;
					}
				});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Before any response, nextpage on the initial empty object is not "0", so the
				// check fails and a request is made; only a bottom pull after a response with
				// nextpage "0" is stopped, with a toast and the refresh completed 500 ms later.
				if(mListView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_END&&"0".equals(offlineTraining.nextpage)){
					mListView.postDelayed(new Runnable(){

						@Override
						public void run() {
							Toast.makeText(OfflineTrainActivity.this, "没有更多数据了", 0).show();
							mListView.onRefreshComplete();
						}
						}, 500);
				}else{
				initData();
				}
			}});
	}

	@Override
	public void initData() {
		// A top pull restarts from page 1 and empties the list first, so old rows vanish before
		// the new page arrives.
		if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "20");
		// Post-increment sends the current page and then advances: the first request sends 1 and
		// leaves pageNo at 2.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.offlinetrain, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				// Replacing offlineTraining updates the nextpage value that onRefresh checks
				// before the next bottom pull.
				offlineTraining = JSON.parseObject(result, OfflineTraining.class);
				list.addAll(offlineTraining.getOfflist());
				// Ends the pull animation before the list redraws with the appended rows.
				mListView.onRefreshComplete();	
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onMyStart() {
			}

			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(OfflineTrainActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				// Undoes the post-increment so the next refresh asks for the same page again; a
				// failed request for page 3 leaves pageNo back at 3.
				pageNo--;
				mListView.onRefreshComplete();
			}
		});
	}

	protected void showData() {
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Renders list rows using the view-holder pattern: a new row is inflated and tagged with its
	 * ViewHolder, and a recycled convertView reuses the holder from its tag.
	 */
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
			// Row id is just the position, so ids shift when the list is cleared and refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(OfflineTrainActivity.this,
						R.layout.item_offline, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.dateTime);
				viewHolder.content = (TextView) convertView.findViewById(R.id.simple);
				viewHolder.credit = (TextView) convertView.findViewById(R.id.credit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(list.get(position).getOffName());
			// The time line joins the start value from getTimes and the end value from
			// getNaltimes.
			viewHolder.time.setText("培训时间:"+list.get(position).getTimes()+" 至  "+list.get(position).getNaltimes());
			viewHolder.content.setText("主办机构:"+list.get(position).getSponsor());
			viewHolder.credit.setText("学时:"+list.get(position).getCredit());
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so that recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView time;
		public TextView content;
		public TextView credit;
	}
}
