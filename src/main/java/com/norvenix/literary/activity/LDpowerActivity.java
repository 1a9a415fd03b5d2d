/*
 * Shows a pageable list of courseware resources under the title "领导能力", fetched 20 per page from
 * the column-6 endpoint, and opens a tapped resource in ResourceDetailActivity. initView sets up
 * the pull-to-refresh list for both directions, and each pull calls initData. The request callback
 * in initData appends the parsed page to the shared list and rebuilds the adapter through
 * showData. Paging state lives in three fields kept between requests: pageNo is the next page to
 * ask for, previousSize is the list size after the last successful load, and cityNewsBean is the
 * last parsed response.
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
import com.common.entity.CityNewsBean.ResourceEntity;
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

public class LDpowerActivity extends MyBaseActivity {
	private PullToRefreshListView mListView;
	private ListView listView;
	private CityNewsBean cityNewsBean = new CityNewsBean();
	List<ResourceEntity> list = new ArrayList<ResourceEntity>();
	CityNewsAdapter adapter;
	int pageNo = 1;
	/**
	 * Row count after the last successful load, used to scroll to where the newly appended page
	 * begins; it starts at 1 before any data arrives.
	 */
	private int previousSize=1;
	@Override
	public void initView() {

		
		setContentView(R.layout.activity_citynews);

		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// Mode.BOTH turns on both pull-down refresh and pull-up loading; the refresh listener
		// tells them apart by getCurrentMode().
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		tv.setText("领导能力");
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 包含列表头部, 需减一
				Entry<String, String> entry= new GeneralEntry<String, String>
				("ResourceId",list.get(position-1).getCoursewareId());
				
				UtilsLog.e(entry.toString());
				UIUtils.nextPage(LDpowerActivity.this,ResourceDetailActivity.class,entry);
			}
		});

		// 下拉刷新 / 上拉加载
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END) {
					System.out.println("上拉加载");
					
					// nextpage stays null until a successful parse in onMySuccess fills it.
					if (cityNewsBean != null
							&& "0".equals(cityNewsBean.nextpage)) {
						// When the server reports no further page, the list is emptied and paging
						// restarts, so the initData call below fetches page 1 again and the list
						// refills from the start.
						list.clear();
						pageNo=1;
						Toast.makeText(LDpowerActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
								.show();
					}
					// The request is asynchronous, so the notify and scroll calls below act on the
					// list as it was before the new page arrives; the success callback scrolls
					// again once the page is appended.
					initData();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					System.out.println("y="+previousSize+"条目数量"+list.size());
					// Both calls put row previousSize at the top of the visible rows, the first
					// with a 40-pixel offset and the second without.
					listView.setSelectionFromTop(previousSize,40);
					listView.setSelection(previousSize);
					
				} else if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
					System.out.println("下拉刷新");
					initData();
				}

			}
		});
		super.initView();
	}

	@Override
	public
	void initData() {
		// A pull-down empties the list and restarts at page 1 before requesting, so the response
		// replaces the rows instead of being appended to them.
		if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageNo = 1;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", "6");
		params.put("pageSize", "20");
		// The post-increment sends the current page and advances the counter at once; a failed
		// request moves it back, so the next call asks for the same page again.
		params.put("pageNo", String.valueOf(pageNo++));
		
		// 获取url
		String url = URLUtils.create(R.string.CityNews, params);
		System.out.println("市情要闻" + url);
		// 发起请求
		AsyncHttpRequest.get(LDpowerActivity.this, url, new NetCallBack() {
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(LDpowerActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				pageNo--;
				// Ends the refresh indicator so the list can be pulled again after a failed
				// request.
				mListView.onRefreshComplete();
			}

			@Override
			public void onMyStart() {
			}

			@Override
			public void onMySuccess(String arg0) {
				/*
				 * 解析json
				 */
				cityNewsBean = JSON.parseObject(arg0,
						CityNewsBean.class);
				
				list.addAll(cityNewsBean.resource);
				
				
				// showData builds a fresh adapter over the same list on every success, so every
				// row is rebound and replays its entry animation.
				showData();
				previousSize=list.size();
				mListView.onRefreshComplete();
				
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END) {
					// Scrolls to the first row of the page just added: with 20 rows before and 20
					// new ones, previousSize is 40 and the selection goes to position 20.
					listView.setSelection(previousSize-cityNewsBean.resource.size());
				}
			}
		});

	};
protected void showData() {
	try {
		Thread.sleep(200);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	// A new adapter is set on each call instead of notifying the old one; the adapter null checks
	// in the refresh handler cover the time before the first page has loaded.
	adapter = new CityNewsAdapter();
	mListView.setAdapter(adapter);
}
	/**
	 * Binds each resource to a row showing title, creation time, summary and image, reusing row
	 * views through ViewHolder.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are looked up only once; a recycled row
			// already carries its holder as a tag.
			if (convertView == null) {
				convertView = View.inflate(LDpowerActivity.this,
						R.layout.item_city_news, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.dateTime);
				holder.content = (TextView) convertView
						.findViewById(R.id.simple);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(list
					.get(position).getTitle());
			holder.time
					.setText(list.get(position).getCreated());
			holder.content.setText(list.get(position).getInfo());
			ImageUtils.setUrlImage(list.get(position)
					.getImageUrl(), holder.photo);
			
			/*
			 * 基于属性动画
			 */
			final View holderView = convertView;
				float scaleValue= 0.5f;
			
			// Every bind, recycled rows included, starts the row at half size and 20% opacity and
			// grows it to full size and opacity over 250 ms, so rows animate in each time they
			// scroll into view.
			ViewHelper.setScaleX(holderView, scaleValue);
			ViewHelper.setScaleY(holderView, scaleValue);
			ViewHelper.setAlpha(holderView, 0.2f);
//		修改scaleX的动画
			ViewPropertyAnimator.animate(holderView).scaleX(1.0f).setDuration(250).start();
			
			ViewPropertyAnimator.animate(holderView).scaleY(1.0f).setDuration(250).start();
			ViewPropertyAnimator.animate(holderView).alpha(1.0f).setDuration(250).start();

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
