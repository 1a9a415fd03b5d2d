/*
 * Lists exam entries under the title "专题培训", loaded 20 per page, and opens a tapped entry's URL in
 * MyTokenWebPageActivity with the entry name as its title. initView sets the adapter first, then
 * the list modes and listeners. Each pull either reports that no pages remain or calls initData,
 * whose callback appends the parsed exams and notifies the adapter. pageNo and resourceData carry
 * the paging state from one request to the next.
 */
package com.norvenix.literary.activity;

import android.content.Intent;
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
import com.common.entity.Examination;
import com.common.entity.Examination.ExamsBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.MyTokenWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LLArms extends MyBaseActivity {

	private PullToRefreshListView mListView;
	private ListView listView;
	/**
	 * Backing data shared by the adapter and the tap handler; only a pull-down refresh clears it.
	 */
	ArrayList<Examination.ExamsBean> list = new ArrayList<ExamsBean>();
	Examination resourceData = new Examination();
	CityNewsAdapter adapter;
	int pageNo = 1;
	@Override
	public void initView() {
		
		
		setContentView(R.layout.activity_citynews);

		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// The adapter must exist before any call to initData, because initData and its success
		// callback call adapter.notifyDataSetChanged() without a null check.
		showData();
		
		// 下拉上拉
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		tv.setText("专题培训");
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
				/*
				 * 点击进入网页进行学习
				 */
				Intent intent = new Intent(LLArms.this, MyTokenWebPageActivity.class);
				// The pull-to-refresh list places a header row before the data, so position 1 maps
				// to list index 0.
				intent.putExtra("url", list.get(position-1).getUrl());
				intent.putExtra("title", list.get(position-1).getName());
				startActivity(intent);
			}
		});

		// 下拉刷新 / 上拉加载
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// resourceData.nextpage stays null until a response arrives, so a pull-up before
				// that sends a request.
				if (LLArms.this.mListView.getCurrentMode() == Mode.PULL_FROM_END
						&& "0".equals(resourceData.nextpage)) {
					// When the last response reported no next page, no request is made; the toast
					// and onRefreshComplete are posted 500 ms later instead of running at once.
					LLArms.this.mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LLArms.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
							LLArms.this.mListView.onRefreshComplete();
						}
					}, 500);
				} else {
					initData();
				}
			}
		});
		
	}

	@Override
	public  void initData() {
		// A pull-down starts over, emptying the list and resetting the page counter, so the
		// response replaces the rows.
		if(mListView.getCurrentMode() == Mode.PULL_FROM_START){
			// 刷新时清空
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
		}
		

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "20");// 限制每次返回的数据条数
		// The page number advances when the request is made; a network failure moves it back, so
		// that page is asked for again.
		params.put("pageNo", String.valueOf(pageNo++));
		// 获取url
		String url = URLUtils.create(R.string.examiation, params);
		// 发起请求
		AsyncHttpRequest.get(LLArms.this, url, new NetCallBack() {
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(LLArms.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				pageNo--;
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
				
				resourceData = JSON.parseObject(arg0,
						Examination.class);

				// Pull-up responses are appended after the existing rows, so the entries of page 2
				// follow those of page 1.
				list.addAll(resourceData.getExams());
				
				
				// This is also called in the failure branch, so the refresh indicator always
				// completes.
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				
				
			}
		});

	}
	protected void showData() {
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Binds each exam to a row showing its name, state, score and pass result, reusing row views
	 * through ViewHolder.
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
			if (convertView == null) {
				convertView = View.inflate(LLArms.this,
						R.layout.item_examiation, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.qualified = (TextView) convertView
						.findViewById(R.id.qualified);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExamsBean examsBean = list.get(position);
			holder.title.setText(examsBean.getName());
			// Only estate values "2" and "3" set the state text; for any other value the view
			// keeps the text it already had.
			if (examsBean.getEstate().equals("2")) {
				
				holder.state.setText("进行中");
			}else if(examsBean.getEstate().equals("3")){
				holder.state.setText("已结束");
			}
			// A score of -1 means there is no result yet, so the row shows a prompt to take the
			// exam instead of a number.
			if (examsBean.getScore()==-1) {
				holder.score
				.setText("暂时没有成绩,请参加考试");
			}else{
				holder.score
				.setText("成绩:" + examsBean.getScore());
			}
			
			if (examsBean.getState().equals("0")) {// 0 未合格，1 合格 -1 未考试，考试未结束
				holder.qualified.setText("不合格");
			}else if(examsBean.getState().equals("1")){
				holder.qualified.setText("合格");
			}else{
				holder.qualified.setText("暂时没有结果,请参加考试");

			}
			return convertView;
		}

	}

	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView score;
		public TextView state;
		public TextView qualified;

	}

}
