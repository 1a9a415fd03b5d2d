/*
 * Keyword search screen that loads results page by page from a search endpoint into a pull-up
 * list, and opens each tapped result in a screen chosen by its type. initData uses the list view
 * and adapter that initView creates, so it must run after initView. request appends each parsed
 * page to the shared list, and CityNewsAdapter reads that list directly. Video results take an
 * extra step: getVedioPath fetches an address list on a worker thread, fills url0 to url2, and
 * posts runnable to the UI thread, which hands them to the player.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.SearchEntity;
import com.common.parser.XMLParser;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.BookReaderActivity_f;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SearchActivityNew extends MyBaseActivity implements
		View.OnClickListener {
	private EditText search_keyword;
	private CityNewsAdapter adapter;
	private PullToRefreshListView mListView;
	private ListView listView;
	private TextView mTextView;
	/**
	 * Replaced by each successful response; its next-page flag decides whether a pull-up fetches
	 * another page.
	 */
	private SearchEntity resourceData = new SearchEntity();
	/**
	 * All results loaded so far for the current keyword; pages are appended, and only a new search
	 * clears it.
	 */
	public List<ResourceEntity> list = new ArrayList<ResourceEntity>();
	/**
	 * Page last requested; it is advanced before a pull-up request and moved back by one when a
	 * request fails.
	 */
	private int currentPage = 1;
	private String word;
	/**
	 * Result types that open ResourceDetailActivity; every other type is routed by the switch in
	 * the item click handler.
	 */
	private Map<String, Class<? extends Activity>> ResourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
	/**
	 * Index into list of the video result being resolved; it is set before getVedioPath so that
	 * runnable can find the entry after the worker thread finishes.
	 */
	private int item = 0;
	/**
	 * ht and url0 to url2 are written by the worker thread in getVedioPath and read on the UI
	 * thread by runnable and startPlayVideo; url0, url1 and url2 hold the dq, pq and gq addresses,
	 * or null when absent.
	 */
	Hashtable<String, String> ht = null;
	String url0 = null;
	String url1 = null;
	String url2 = null;

	@Override
	public void initView() {
		setContentView(R.layout.search_new);
		ImageView back = (ImageView) this.findViewById(R.id.back);
		TextView titlev = (TextView) this.findViewById(R.id.titlev);
		search_keyword = (EditText) this.findViewById(R.id.search_content);
		mTextView = (TextView) this.findViewById(R.id.no_data);

		findViewById(R.id.start_search).setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titlev.setText("搜索");
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// 上拉加载
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = mListView.getRefreshableView();
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);

	}

	@Override
	public void initData() {
		// Types 3, 5 and 6 all lead to the same detail screen.
		ResourceTypeToActivity.put("3", ResourceDetailActivity.class);
		ResourceTypeToActivity.put("5", ResourceDetailActivity.class);
		ResourceTypeToActivity.put("6", ResourceDetailActivity.class);
		// The first load runs with an empty keyword and an empty page number, before any search is
		// entered.
		request("", "");
		// 上拉加载
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A next-page flag of 1 in the last response means more results exist:
						// currentPage goes from 1 to 2, for example, and page 2 is requested with
						// the current keyword.
						if (resourceData.getNextpage() == 1) {
							request(word, String.valueOf(++currentPage));
						} else {
							// Otherwise no request is made; the refresh indicator is closed after
							// 500 ms and a no-more-data toast is shown.
							mListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.onRefreshComplete();
									Toast.makeText(SearchActivityNew.this,
											"没有更多数据了", Toast.LENGTH_SHORT)
											.show();
								}

							}, 500);
						}
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entries are read at position - 1, so position 1 is the first entry of list;
				// types 3, 5 and 6 go to the detail screen with the courseware id passed as
				// ResourceId.
				if (ResourceTypeToActivity.get(list.get(position - 1).getType()) != null) {
					Map.Entry resourceIdEntry = new GeneralEntry(
							"ResourceId", list.get(position - 1)
									.getCoursewareId());
					UtilsLog.e(resourceIdEntry.toString());
					UIUtils.nextPage(SearchActivityNew.this,
							ResourceDetailActivity.class, resourceIdEntry);
				} else {

					// Other types are parsed as integers: 7 opens a web page or a book reader, 9
					// resolves video addresses first, and any other value opens the web page
					// screen with url, title and id extras.
					switch (Integer
							.parseInt(list.get(position - 1).getType())) {

					case 7:
						// A type 7 address ending in html is shown as a web page; other type 7
						// resources go to a reader with the whole entity in the bundle.
						if (list.get(position - 1).getResourceUrl()
								.endsWith("html")) {// 群文阅读，新闻批注

							Intent intent = new Intent(SearchActivityNew.this,
									MyWebPageActivity.class);
							intent.putExtra("url", list.get(position - 1)
									.getResourceUrl());
							intent.putExtra("title", list.get(position - 1)
									.getTitle());// 标题
							intent.putExtra("id", list.get(position - 1)
									.getCoursewareId());
							SearchActivityNew.this.startActivity(intent);

						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("resource",
									list.get(position - 1));
							
							// The reader is chosen by device model: a model name containing eben,
							// in any letter case, gets BookReaderActivity_f, and all others get
							// S_BookHtmlActivity_f.
							String phoneModel = Build.MODEL;
							if(phoneModel.toLowerCase().contains("eben")){//eben手机
								UIUtils.nextPage(SearchActivityNew.this,
										BookReaderActivity_f.class, bundle);
							}else{
								UIUtils.nextPage(SearchActivityNew.this,
										S_BookHtmlActivity_f.class, bundle);
							}
						}

						break;
					case 9:
						// item must be set before the worker thread starts, because runnable reads
						// list.get(item) when the thread posts back.
						item = position - 1;
						getVedioPath(list.get(position - 1));
						break;

					default:
						Intent intent = new Intent(SearchActivityNew.this,
								MyWebPageActivity.class);
						intent.putExtra("url",
								list.get(position - 1).getResourceUrl());
						intent.putExtra("title", list.get(position - 1)
								.getTitle());// 标题
						intent.putExtra("id", list.get(position - 1)
								.getCoursewareId());
						SearchActivityNew.this.startActivity(intent);
						break;
					}

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.start_search:
			// The keyword is trimmed, so input of only spaces counts as empty and just shows a
			// prompt.
			word = search_keyword.getText().toString().trim();
			if (TextUtils.isEmpty(word)) {
				UIUtils.showMsg(SearchActivityNew.this, "请输入搜索内容");
			} else {
				// Clearing comes first because request appends to list; without it, the results of
				// a new keyword would follow those of the old one.
				list.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				request(word, "1");
			}
			break;
		default:
			break;
		}
	}

	private void request(String word, String page) {
		// Query parameters: the user's level from UserCache, an empty type, the keyword, a fixed
		// page size of 30 and the page number; URLUtils.create combines them with the
		// loadSearchResult string resource.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userLevel", UserCache.userEntity.getSlevel());
		params.put("type", "");
		params.put("keyword", word);
		params.put("pageSize", "30");// pageSize，是一页显示的数量
		params.put("pageNo", page);// pageNo，是当前页数

		String url = URLUtils.create(R.string.loadSearchResult, params);

		AsyncHttpRequest.get(SearchActivityNew.this, url,
				new NetCallBack() {

					@Override
					public void onMySuccess(String result) {
						// resourceData is replaced, not merged, so its next-page flag always
						// describes the latest page, while its resources are added to list.
						resourceData = JSON.parseObject(result,
								SearchEntity.class);
						list.addAll(resourceData.getResource());
						// The empty-state text and the list swap visibility based on the total
						// count, so an empty later page keeps earlier results on screen.
						mTextView.setVisibility(list.size() == 0 ? View.VISIBLE
								: View.GONE);
						mListView
								.setVisibility(list.size() == 0 ? View.GONE
										: View.VISIBLE);
						mListView.onRefreshComplete();

						adapter.notifyDataSetChanged();
					}

					@Override
					public void onMyStart() {

					}

					@Override
					public void onMyFailure(Throwable throwable) {
						// Failure moves the page back and ends a pull-up refresh.
						Toast.makeText(SearchActivityNew.this,
								"网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
						// Moving currentPage back undoes the increment made for a pull-up: a
						// failed request for page 3 leaves it at 2, so the next pull asks for page
						// 3 again.
						currentPage--;
						mListView.onRefreshComplete();
					}

				});

	}

	/**
	 * Reads list directly, so every change to list must be followed by notifyDataSetChanged on the
	 * UI thread, as request and onClick do.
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

			CityNewsActivity.ViewHolder hand;

			// A new row is inflated only when there is no view to reuse; its child views are
			// looked up once and kept in the tag as a CityNewsActivity.ViewHolder.
			if (convertView == null) {
				convertView = View.inflate(SearchActivityNew.this,
						R.layout.item_city_news, null);
				hand = new CityNewsActivity.ViewHolder();
				hand.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				hand.title = (TextView) convertView.findViewById(R.id.title);
				hand.time = (TextView) convertView.findViewById(R.id.dateTime);
				hand.content = (TextView) convertView.findViewById(R.id.simple);
				convertView.setTag(hand);
			} else {
				hand = (CityNewsActivity.ViewHolder) convertView.getTag();
			}

			// Title, creation time, summary and image are set on every call, since a reused row
			// still shows its previous item.
			hand.title.setText(list.get(position).getTitle());
			hand.time.setText(list.get(position).getCreated());
			hand.content.setText(list.get(position).getInfo());

			ImageUtils.setUrlImage(list.get(position).getImageUrl(), hand.photo);

			return convertView;
		}
	}

	/**
	 * 获取视频的xml内容，并解析mp4的地址
	 */
	private void getVedioPath(final ResourceEntity entity) {
		// The network fetch runs off the UI thread; url0, url1 and url2 are reset first so
		// addresses from an earlier video cannot carry over to this one.
		new Thread() {
			public void run() {
				try {
					url0 = null;
					url1 = null;
					url2 = null;
					String xmlContent = HttpService.instance()
							.loadNetWorkData(entity.getResourceUrl());
					UtilsLog.e("xmlContent==" + xmlContent);
					// The mp4 element of the XML is read into a map with keys dq, pq and gq; each
					// present, non-empty value is prefixed with the m3u8 domain from AppCache.
					ht = XMLParser.newInstance().parserXML2Map(xmlContent,
							"mp4", new String[] { "dq", "pq", "gq" });
					String burl0 = ht.get("dq");
					if (burl0 != null && !"".equals(burl0)) {
						url0 = new StringBuilder(String.valueOf(AppCache.DOMAIN.getM3u8()))
								.append(burl0).toString();
					}
					String burl1 = ht.get("pq");
					if (burl1 != null && !"".equals(burl1)) {
						url1 = new StringBuilder(String.valueOf(AppCache.DOMAIN.getM3u8()))
								.append(burl1).toString();
					}
					String burl2 = ht.get("gq");
					if (burl2 != null && !"".equals(burl2)) {
						url2 = new StringBuilder(String.valueOf(AppCache.DOMAIN.getM3u8()))
								.append(burl2).toString();
					}
					// Playback starts on the UI thread; if the fetch or parse throws, the catch
					// block ends the thread and no player is opened.
					SearchActivityNew.this.runOnUiThread(runnable);
				} catch (Exception e) {
				}
			};
		}.start();
	}

	/**
	 * Runs on the UI thread after getVedioPath, reading the address fields that thread filled in
	 * and item to find the entry.
	 */
	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (url1 != null) {
					startPlayVideo(1, list.get(item));		//有pq地址时，按level 1播放
				} else {
					startPlayVideo(0, list.get(item));		//否则按level 0播放
				}
			}
		};

		/**
		 * 跳入视频播放
		 * 
		 * @param level
		 * @param entity
		 */
		protected void startPlayVideo(int level, ResourceEntity entity) {
			// The bundle carries the entity, the chosen level, isStar set to true, url0 as
			// resourceUrl, and all three addresses in dq, pq, gq order, with null where one was
			// missing.
			Bundle bundle = new Bundle();
			bundle.putSerializable("resource", entity);
			bundle.putInt("level", level);
			bundle.putBoolean("isStar", true);
			bundle.putString("resourceUrl", url0);
			String[] urlArray = { url0, url1, url2 };
			bundle.putStringArray("urlArray", urlArray);
			UIUtils.nextPage(this, VideoPlayerActivity.class, bundle);
		}

}
