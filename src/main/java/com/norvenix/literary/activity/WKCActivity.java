/*
 * Shows a paged list of resources for one column, with a side drawer of nested sub-columns, or a
 * WebView in place of the list when the root column's type is "2". initData requests a page over
 * HTTP, parses the JSON into resourceData and appends its resources to list. On the first
 * successful response, initLeftData groups the txml entries by parent id into leftMap and fills
 * the drawer rows. Drawer clicks either expand or collapse a sub-tree in leftlist, or restart
 * paging for the chosen column. Video rows fetch an XML file on a worker thread, build up to three
 * stream URLs and open the player on the UI thread.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.entity.LeftEntity;
import com.common.entity.ResourceEntity;
import com.common.parser.XMLParser;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.R;
import com.norvenix.literary.activity.reader.BookReaderActivity_f;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.web.ResourceData;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WKCActivity extends MyBaseActivity {
	private PullToRefreshListView mListView;
	private ListView listView;
	/**
	 * columnId is the root column taken from the intent and never changes; name is the base title
	 * that drawer selections extend.
	 */
	private String columnId, name;
	private CityNewsAdapter adapter;
	private CityNewsAdapter leftAdapter;
	/**
	 * Id of the column whose resources are listed now; pull-up loading requests more pages of it,
	 * and a drawer selection replaces it.
	 */
	private String from_end;
	private WebView mWebview;
	private ProgressBar mProgress;//网页加载进度
	private ListView mLeftListView;// 左侧菜单
	private DrawerLayout mDrawerLayout;
	/**
	 * Type codes that open the detail page instead of the switch below; filled at the end of
	 * initView with "3", "5" and "6".
	 */
	private Map<String, Class<? extends Activity>> ResourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
	private ArrayList<ResourceEntity> list = new ArrayList<>();
	/**
	 * Replaced by each successful response; its nextpage and txml fields are read by the refresh
	 * listener and the drawer code.
	 */
	private ResourceData resourceData = new ResourceData();
	/**
	 * Flattened drawer rows in display order; an expanded row's children sit directly after it.
	 */
	private List<LeftEntity> leftlist = new ArrayList<>();
	/**
	 * Parent id to child rows, built once. The same LeftEntity objects are shared with leftlist,
	 * which lets removeAll collapse a sub-tree.
	 */
	private Map<String, List<LeftEntity>> leftMap = new HashMap<>();
	/**
	 * Next page to request; initData increments it after building the URL, and a failure steps it
	 * back.
	 */
	int pageNo = 1;

	@Override
	public void initView() {
		columnId = (String) getIntent().getExtra("columnId");
		from_end = columnId;
		name = (String) getIntent().getExtra("name");

		setContentView(R.layout.activity_left);
		mLeftListView = (ListView) findViewById(R.id.fl_left);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		findViewById(R.id.slide_drawer).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});
		LayoutParams layoutParams = mLeftListView.getLayoutParams();
		// The drawer takes three fifths of the screen width, e.g. 1080 px gives 648 px.
		layoutParams.width = (this.getDisplayWidth(this) * 3) / 5;

		ImageView iv = (ImageView)findViewById(R.id.back);
		TextView tv = (TextView)findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mWebview = (WebView) findViewById(R.id.webview);
		mProgress = (ProgressBar) findViewById(R.id.progress);// 进度条

		// Only pull-up is enabled, so initData appends pages rather than taking its reset branch.
		mListView.setMode(Mode.PULL_FROM_END);// 只支持上拉加载
		listView = mListView.getRefreshableView();
		showData();//显示数据
		tv.setText(name);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*******************以下是右侧ListView的点击事件*************************************/
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The route is picked from the first item's type and applies to every row; the
				// clicked row is read at list index position - 1.
				if (ResourceTypeToActivity.get(list.get(0).getType()) != null) {
					Entry<String, String> entry = new GeneralEntry<String, String>("ResourceId", list.get(position - 1).getCoursewareId());
					UtilsLog.e(entry.toString());
					UIUtils.nextPage(WKCActivity.this, ResourceDetailActivity.class, entry);
				} else {
					switch (Integer.parseInt(list.get(0).getType())) {
						case 7:
							// Type 7 opens URLs ending in "html" as a web page; other URLs pass
							// the whole entity to a reader, chosen by whether the lower-cased
							// device model contains "eben".
							if (list.get(position - 1).getResourceUrl().endsWith("html")) {
								Intent intent = new Intent(WKCActivity.this, MyWebPageActivity.class);
								intent.putExtra("url", list.get(position - 1).getResourceUrl());
								intent.putExtra("title", list.get(position - 1).getTitle());
								intent.putExtra("id", list.get(position - 1).getCoursewareId());
								startActivity(intent);
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("resource", list.get(position - 1));
								String model = Build.MODEL;
								if (model.toLowerCase().contains("eben")) {
									UIUtils.nextPage(WKCActivity.this, BookReaderActivity_f.class,
											bundle);
								} else {
									UIUtils.nextPage(WKCActivity.this, S_BookHtmlActivity_f.class,
											bundle);
								}
							}
							break;
						case 9://视频
							// The index is kept in a field because the runnable reads it after the
							// asynchronous XML fetch finishes.
							item = position - 1;
							getVedioPath(list.get(position - 1));
							break;
						default:
							Intent intent = new Intent(WKCActivity.this, MyWebPageActivity.class);
							intent.putExtra("url", list.get(position - 1).getResourceUrl());
							intent.putExtra("title", list.get(position - 1).getTitle());
							intent.putExtra("id", list.get(position - 1).getCoursewareId());
							startActivity(intent);
							break;
					}

				}
			}
		});
		/************************以下是侧边栏的点击事件*******************/
		mLeftListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so the adapter paints this row's title red.
				curr = position;
				// A row with children that is not the root column toggles its sub-tree; the root
				// and leaf rows change what is shown instead.
				if (leftMap.containsKey(leftlist.get(position).id)) {
					if (!leftlist.get(position).id.equals(columnId)) {
						if (leftlist.get(position).isOpen) {//展开变成关闭
							leftlist.get(position).isOpen = false;
							remove(position);
						} else {//关闭状态点击变成展开
							leftlist.get(position).isOpen = true;
							for (LeftEntity lf : leftMap.get(leftlist.get(position).id)) {
								// Children are one level deeper, which the adapter turns into
								// indentation: a level-1 parent gives children 2 × 50 = 100 px of
								// left padding.
								lf.level = leftlist.get(position).level + 1;
							}
							leftlist.addAll(position + 1, leftMap.get(leftlist.get(position).id));
						}
						leftAdapter.notifyDataSetChanged();
						//如果点击的是一级栏目的话
					} else {
						// For a type "2" root, the root row loads the info URL of the txml entry
						// at the clicked position into the WebView.
						if (resourceData.txml.get(0).type.equals("2")) {//表明二级栏目都跳转到Web端
							leftAdapter.notifyDataSetChanged();
							mDrawerLayout.closeDrawers();
							mWebview.loadUrl(resourceData.txml.get(position).info);
						} else {
							refreshResource(position);
						}
					}
				} else {
					if (resourceData.txml.get(0).type.equals("2")) {//表明二级栏目都跳转到Web端
						leftAdapter.notifyDataSetChanged();
						mDrawerLayout.closeDrawers();
						// Set before loading so MyWebViewClient passes this name on to the next
						// page.
						title = leftlist.get(position).name;
						mWebview.loadUrl(leftlist.get(position).info);
					} else {
						refreshResource(position);
					}
				}
			}

			// Clears the list and restarts at page 1 before fetching, so the new column's first
			// page does not mix with the old rows; from_end makes later pull-ups continue this
			// column.
			private void refreshResource(int position) {
				tv.setText(name + "-" + leftlist.get(position).name);

				list.clear();
				adapter.notifyDataSetChanged();
				pageNo = 1;
				from_end = leftlist.get(position).id;
				initData(leftlist.get(position).id);
				mDrawerLayout.closeDrawers();
			}

			// Collapses by removing the direct children, then every deeper descendant through
			// loop.
			private void remove(int position) {
				List<LeftEntity> children = leftMap.get(leftlist.get(position).id);
				leftlist.removeAll(children);
				loop(children);
			}

			/**
			 * 递归删除子孙节点
			 * @param children
			 */
			private void loop(List<LeftEntity> children) {
				// Walks leftMap rather than the visible rows; removing rows that are not shown has
				// no effect.
				for (LeftEntity leftEntity : children) {
					if (leftMap.containsKey(leftEntity.id)) {
						leftlist.removeAll(leftMap.get(leftEntity.id));
						loop(leftMap.get(leftEntity.id));
					}
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A nextpage of "0" in the last response means there are no more pages, so no
				// request is sent; a toast appears and the refresh ends after 500 ms.
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END && "0".equals(resourceData.nextpage)) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WKCActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}
					}, 500);
				} else {
					initData(from_end);
				}
			}

		});
		ResourceTypeToActivity.put("3", ResourceDetailActivity.class);
		ResourceTypeToActivity.put("5", ResourceDetailActivity.class);
		ResourceTypeToActivity.put("6", ResourceDetailActivity.class);


	}

	/**
	 * One adapter class serves both lists: argument 1 binds the resource list, 0 binds the drawer.
	 */
	protected void showData() {
		//右边主界面
		adapter = new CityNewsAdapter(1);
		mListView.setAdapter(adapter);
		//左侧栏目
		leftAdapter = new CityNewsAdapter(0);
		mLeftListView.setAdapter(leftAdapter);
	}

	@Override
	public void initData() {
		// The first load always uses the root column.
		initData(columnId);
	}

	private void initData(String id) {
		// Resets paging only for a pull from the start; with the pull-up mode set in initView,
		// pages are appended.
		if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
			list.clear();
			pageNo = 1;
		}
		Map<String, String> params = new HashMap<>();
		params.put("columnId", id);
		params.put("pageSize", "20");
		// Post-increment: the first call asks for page 1 and leaves pageNo at 2.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.CityNews, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {

				// The whole response object is replaced, while its resources are appended to the
				// growing list.
				resourceData = JSON.parseObject(result,
						ResourceData.class);
				list.addAll(resourceData.resource);
				// The drawer is built only from the first successful response; later pages do not
				// rebuild it.
				if (isFirst) {
					isFirst = false;
					initLeftData();
				}
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
			}

			@Override
			public void onMyStart() {

			}

			@Override
			public void onMyFailure(Throwable arg0) {

				Toast.makeText(WKCActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				// Steps back the increment so the next pull requests the same page again.
				pageNo--;
				mListView.onRefreshComplete();
			}
		});
	}

	protected void initLeftData() {
		// txml[0] becomes the top row; the remaining entries are grouped by pid in their response
		// order.
		leftlist.add(resourceData.txml.get(0));//三横杠里面添加,一级栏目
		for (int i = 1; i < resourceData.txml.size(); i++) {
			List<LeftEntity> listLeft = new ArrayList<>();
			if (leftMap.get(resourceData.txml.get(i).pid) == null) {//左侧ListView数据
				listLeft.add(resourceData.txml.get(i));
				leftMap.put(resourceData.txml.get(i).pid, listLeft);
			} else {
				leftMap.get(resourceData.txml.get(i).pid).add(resourceData.txml.get(i));
			}
		}
		//左侧栏目ListView
		if (leftMap.get(columnId) != null) {
			leftlist.addAll(leftMap.get(columnId));
		}
		//类型为"2"时改用WebView显示
		if (resourceData.txml.get(0).type.equals("2")) {
			mListView.setVisibility(View.GONE);
			initWebView();
			mWebview.setVisibility(View.VISIBLE);
			title = leftlist.get(0).name;
			mWebview.loadUrl(resourceData.txml.get(0).info);
		}
	}

	private void initWebView() {
		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);//支持js
		settings.setUseWideViewPort(true);//支持viewport
		mWebview.setWebViewClient(new MyWebViewClient());
		mWebview.setWebChromeClient(new MyWebChromeClient());
	}


	class CityNewsAdapter extends BaseAdapter {
		/**
		 * 1 binds the resource rows; any other value binds the drawer rows.
		 */
		private int isMain;

		public CityNewsAdapter(int isMain) {
			this.isMain = isMain;
		}

		@Override
		public int getCount() {
			return isMain == 1 ? list.size() : leftlist.size();
		}

		@Override
		public Object getItem(int position) {
			return isMain == 1 ? list.get(position) : leftlist.size();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (isMain == 1) {
				ViewHolder viewHolder = null;
				if (null == convertView) {
					convertView = View.inflate(WKCActivity.this, R.layout.item_city_news, null);
					viewHolder = new ViewHolder();
					viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
					viewHolder.title = (TextView) convertView.findViewById(R.id.title);
					viewHolder.time = (TextView) convertView.findViewById(R.id.dateTime);
					viewHolder.content = (TextView) convertView.findViewById(R.id.simple);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(list.get(position).getTitle());
				viewHolder.time.setText(list.get(position).getCreated());
				String name = list.get(position).getAuthor();

				// An empty author is shown as is; otherwise it gets the "作者: " prefix.
				viewHolder.content.setText(TextUtils.isEmpty(name) ? name : "作者: " + name);
				ImageUtils.setUrlImage(list.get(position).getImgUrl(),
						viewHolder.photo);
			} else {
				LeftEntity data = leftlist.get(position);
				ViewHolder viewHolder;
				if (null == convertView) {
					convertView = View.inflate(WKCActivity.this, R.layout.item_left, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) convertView.findViewById(R.id.title);
					viewHolder.leftArrow = (ImageView) convertView.findViewById(R.id.iv_right);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setPadding(data.level * 50, 0, 0, 0);
				// Arrow: none for the root and for leaves, red for an expanded row, gray for a
				// collapsed one.
				if (leftMap.containsKey(data.id)) {
					if (data.id.equals(columnId)) {
						viewHolder.leftArrow.setImageDrawable(null);
					} else if (data.isOpen) {//展开状态
						viewHolder.leftArrow.setImageResource(R.drawable.icon_red_jiantou);
					} else {//关闭状态的箭头
						viewHolder.leftArrow.setImageResource(R.drawable.left_gray_jiantou);
					}
				} else {
					viewHolder.leftArrow.setImageDrawable(null);
				}
				// ARGB colours: opaque red for the last clicked drawer row, opaque white for the
				// others.
				viewHolder.title.setTextColor(position == curr ? 0xffff0000 : 0xffffffff);
				viewHolder.title.setText(leftlist.get(position).name);
			}
			return convertView;
		}


	}

	/**
	 * Shared holder: resource rows use time, title, photo and content; drawer rows use title and
	 * leftArrow.
	 */
	static class ViewHolder {
		public TextView time;
		public TextView title;
		public ImageView photo;
		public TextView content;
		public ImageView leftArrow;
	}

	//传给网页页面的标题
	protected String title;

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(WKCActivity.this, LiteraryWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("from", "2");
			startActivity(intent);
			return true;
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is hidden at 100 and otherwise shown again with the current value.
			if (newProgress == 100) {
				mProgress.setVisibility(View.INVISIBLE);
			} else {
				if (View.INVISIBLE == mProgress.getVisibility()) {
					mProgress.setVisibility(View.VISIBLE);
				}
				mProgress.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	public int getDisplayWidth(Activity activity) {
		// Width in pixels of the activity's default display.
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * These fields are written on the worker thread in getVedioPath and read on the UI thread by
	 * the runnable.
	 */
	Hashtable<String, String> ht = null;
	private int item = 0;
	String url0 = null;  //标清地址
	String url1 = null;  //普清地址
	String url2 = null;  //高清地址
	/**
	 * Guards initLeftData so the drawer is built only once.
	 */
	private boolean isFirst = true;
	private int curr;

	/**
	 * The XML fetch runs off the UI thread; any exception ends the thread without opening the
	 * player.
	 */
	private void getVedioPath(final ResourceEntity entity) {
		new Thread() {
			public void run() {
				try {
					// Cleared first so a URL left from a previously opened video is not reused.
					url0 = null;
					url1 = null;
					url2 = null;
					String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
					UtilsLog.e("xmlContent==" + xmlContent);
					// Reads the "dq", "pq" and "gq" values under the "mp4" element.
					ht = XMLParser.newInstance().parserXML2Map(xmlContent, "mp4", new String[]{"dq", "pq", "gq"});

					String mp40 = ht.get("dq");
					if (mp40 != null && !"".equals(mp40)) {
						// Each non-empty path gets the m3u8 domain prefix; a missing or empty one
						// leaves that URL null.
						url0 = AppCache.DOMAIN.getM3u8() + mp40;
					}

					String mp41 = ht.get("pq");
					if (mp41 != null && !"".equals(mp41)) {
						url1 = AppCache.DOMAIN.getM3u8() + mp41;
					}

					String mp42 = ht.get("gq");
					if (mp42 != null && !"".equals(mp42)) {
						url2 = AppCache.DOMAIN.getM3u8() + mp42;
					}

					// Opening the player is posted to the main thread.
					runOnUiThread(runnable);//在主线程跳转到播放页面

				} catch (Exception e) {
				}
			}
		}.start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Starts at level 1 when the "pq" URL exists, else at level 0.
			if (url1 != null) {
				startPlayVideo(1, list.get(item));
			} else {
				startPlayVideo(0, list.get(item));
			}

		}
	};

	/*
   * 跳转到视频播放页面
   */
	protected void startPlayVideo(int i, ResourceEntity resourceEntity) {
		// resourceUrl always carries url0, while urlArray holds all three URLs in the order url0,
		// url1, url2, so its positions match the level values 0 and 1 passed here.
		Bundle bundle = new Bundle();
		bundle.putSerializable("resource", resourceEntity);
		bundle.putInt("level", i);
		bundle.putBoolean("isStar", true);
		bundle.putString("resourceUrl", url0);
		String[] urlArray = new String[]{url0, url1, url2};
		bundle.putStringArray("urlArray", urlArray);
		UIUtils.nextPage(this, VideoPlayerActivity.class, bundle);
	}

}
