/*
 * Shows the user's saved items in a pull-to-refresh list and opens each tapped item in a screen
 * picked by its library type and resource type. initView wires the adapter, taps, long-press
 * removal and refresh gestures; initData requests one page of 20 and appends it to the shared list
 * the adapter reads, clearing it first only on a pull from the top. Video items are resolved on a
 * background thread that fills url0, url1 and url2 and then posts runnable to the UI thread, which
 * plays the entry at index item. The field cl keeps the latest page response, whose nextpage value
 * decides whether a pull from the bottom loads more.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.entity.CollectionList;
import com.common.entity.ResourceEntity;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.BookReaderActivity_f;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.LiteraryWebActivity;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**   
 * @Description: 我的收藏列表界面
 * 
 */
public class MyCollection extends MyBaseActivity 
{
	private PullToRefreshListView mListView;
	private ListView listView;
	
	/**
	 * Starts as an empty response so the refresh listener can read cl.nextpage before the first
	 * page has arrived.
	 */
	CollectionList cl = new CollectionList();
	ArrayList<ResourceEntity> list = new ArrayList<ResourceEntity>();	
	CityNewsAdapter adapter;
	
	/**
	 * Index in list of the last tapped video; runnable reads it only after the background lookup
	 * ends, so a later video tap in between changes which entry is played.
	 */
	private int item = 0;
	
	int pageNo = 1;
	
	 /**
	  * Type codes that open the detail screen; a match here sends the ResourceId there and skips
	  * the type switch in the click handler.
	  */
	 private Map<String, Class<? extends Activity>> ResourceTypeToActivity;

     Hashtable<String, String> ht = null;

     String url0=null,url1 = null, url2 = null;
     /**
      * Plays at level 1 when a "pq" address was found and at level 0 otherwise; getVedioPath must
      * have set the url fields first.
      */
     Runnable runnable = new Runnable() {
         public void run() {
             if (url1 != null) {
                 startPlayVideo(1,list.get(item));
             } else {
                 startPlayVideo(0,list.get(item));
             }
         }
     };
		
	@Override
	public void initView() {
		ResourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
	        ResourceTypeToActivity.put("3", ResourceDetailActivity.class);
	        ResourceTypeToActivity.put("5", ResourceDetailActivity.class);
	        ResourceTypeToActivity.put("6", ResourceDetailActivity.class);
		 setContentView(R.layout.activity_citynews);
		 ImageView iv_back=(ImageView) this.findViewById(R.id.back);
		 TextView tv=(TextView) this.findViewById(R.id.titlev);
		 mListView = (PullToRefreshListView)this.findViewById(R.id.mListView);
		 // The adapter is created here, before any load, because initData calls
		 // notifyDataSetChanged on it.
		 showData();
		 // BOTH enables a pull from the top, which reloads from page 1, and a pull from the
		 // bottom, which appends the next page; initData tells them apart by the current mode.
		 mListView.setMode(PullToRefreshBase.Mode.BOTH);
		 
		 listView = mListView.getRefreshableView();
	
		tv.setText("我的收藏");
		 iv_back.setVisibility(View.VISIBLE);
		 iv_back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					MyCollection.this.finish();
				}
		 });
		 
		 	// 设置监听事件
		 	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions count the list's header row first, so position 1 is list index 0.
					// Entries with libType "2" go to the web screen before their type is checked.
					if ("2".equals(list.get(position - 1).libType)) {
						Intent intent = new Intent(MyCollection.this,
								LiteraryWebActivity.class);
						intent.putExtra("url", list.get(position - 1).resourceUrl);
						intent.putExtra("from", "2");
						intent.putExtra("title", list.get(position - 1).title);
						startActivity(intent);
						return;
					}
					if (ResourceTypeToActivity.get(list.get(position - 1).getType()) != null) {
						Map.Entry<String, String> entry = new GeneralEntry<String, String>(
									"ResourceId", list.get(position - 1).getId());
						UtilsLog.e(entry.toString());
						UIUtils.nextPage(MyCollection.this,
								ResourceDetailActivity.class, entry);
						return;
					}
					// Types not in the map must be numeric here, since Integer.parseInt throws on
					// anything else.
					switch (Integer.parseInt(list.get(position - 1).getType())) {
					case 7:// 文字
						// Text whose URL ends in "html" opens as a web page; any other text entry
						// is passed whole to a reader, and device models whose name contains
						// "eben" in any letter case get BookReaderActivity_f.
						if (list.get(position - 1).getResourceUrl().endsWith("html")) {
							Intent intent = new Intent(MyCollection.this,
									MyWebPageActivity.class);
							intent.putExtra("url", list.get(position - 1)
									.getResourceUrl());
							intent.putExtra("title", list.get(position - 1)
									.getTitle());
							intent.putExtra("id", list.get(position - 1).getId());
							startActivity(intent);
						} else {
							Bundle b = new Bundle();
							b.putSerializable("resource", list.get(position - 1));
							String device = Build.MODEL;
							if (device.toLowerCase().contains("eben")) {
								UIUtils.nextPage(MyCollection.this,
										BookReaderActivity_f.class, b);
							} else {
								UIUtils.nextPage(MyCollection.this,
										S_BookHtmlActivity_f.class, b);
							}

						}

						break;
					case 9:// 视频
						// Stored before the lookup starts so that runnable plays this entry when
						// the addresses are ready.
						item = position - 1;
						getVedioPath(list.get(position - 1));
						break;
					default:
						Intent intent = new Intent(MyCollection.this,
								MyWebPageActivity.class);
						intent.putExtra("url", list.get(position - 1)
								.getResourceUrl());
						intent.putExtra("title", list.get(position - 1).getTitle());
						intent.putExtra("id", list.get(position - 1).getId());
						startActivity(intent);
						break;
					}
				}
			});
		 	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {

						// Runs only if the user confirms the dialog: sends the cancel request with
						// the entry's id and libType, and on success removes the entry at the
						// index captured when the press happened and refreshes the adapter.
						final Service service = new Service() {
							
							@Override
							public Object service(Object object) throws Exception {
								Map<String, String> datas = new HashMap<String, String>();
								datas.put("id", list.get(position - 1).getId());
								datas.put("libType", list.get(position - 1).libType);
								String url = URLUtils.create(R.string.cancleCollection, datas);
								AsyncHttpRequest.get(MyCollection.this, url, new NetCallBack() {

									@Override
									public void onMySuccess(String result) {
										
										Toast.makeText(MyCollection.this, "取消收藏成功", 0).show();
										
										list.remove(position-1);
										adapter.notifyDataSetChanged(); 
									}

									@Override
									public void onMyStart() {
									}
									@Override
									public void onMyFailure(Throwable error) {
										Toast.makeText(MyCollection.this, "取消收藏失败", 0).show();
									}
								});
								return null;
							}
						};
						UIUtils.popDialog(MyCollection.this, list.get(position - 1).getTitle(), "确认", "取消", service, null);
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
		 	
		 
		    mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	                
	            	// A pull from the bottom when the latest response's nextpage is "0" sends no
	            	// request; the toast and onRefreshComplete are posted 500 ms later instead of
	            	// running inside onRefresh.
	            	if(mListView.getCurrentMode() == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END && "0".equals(cl.nextpage))
	                {
	                	mListView.postDelayed(new Runnable() {
	        				@Override
	        				public void run() {
	        					Toast.makeText(MyCollection.this, "没有更多数据了", 0).show();
	        					mListView.onRefreshComplete();
	        				}
	        			}, 500);
	                }
	                else
	                {
	                	initData();
	                }
	                	
	            }
	        });
	}

	@Override
	public void initData() {
		// Only a pull from the top resets to page 1 and empties the list; every other mode appends
		// the next page.
		if(mListView.getCurrentMode() == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START)
        {
			list.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
        }
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("type", "1");
        datas.put("pageSize", "20");
        // pageNo is post-incremented, so the request is sent with the current page and the next
        // call asks for the following one. For example, the first load sends 1 and leaves pageNo
        // at 2. A failed request moves it back.
        datas.put("pageNo", String.valueOf(pageNo++));
        String url = URLUtils.create(R.string.myCollection, datas);
		
		AsyncHttpRequest.get(MyCollection.this, url, new NetCallBack() {

			@Override
			public void onMySuccess(String result) {
				// Each response replaces cl, so its nextpage always reflects the latest page
				// loaded.
				cl = JSON.parseObject(result,CollectionList.class);
				
				list.addAll(cl.getFvts());
				
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onMyStart() {
			}

			@Override
			public void onMyFailure(Throwable error) {
				// Undoes the post-increment so a retry asks for the same page again.
				pageNo--;
				mListView.onRefreshComplete();
				Toast.makeText(MyCollection.this, "网络连接失败，请检查网络", 0).show();
			}
		});
	}
	
	
	protected void showData() {
		adapter = new CityNewsAdapter();

		mListView.setAdapter(adapter);
	}

	/**
	 * Reads the activity's list directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	class CityNewsAdapter extends BaseAdapter {

		public CityNewsAdapter() {
		}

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
			ViewHolder viewHolder;
			// Rows are inflated once and then reused, with their child views cached in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = View.inflate(MyCollection.this,
						R.layout.item_city_news, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.dateTime);
				viewHolder.content = (TextView)convertView.findViewById(R.id.simple);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(list.get(position).getTitle());
			viewHolder.time.setText("收藏日期:"+list.get(position).getTime());
			viewHolder.content.setText(list.get(position).getInfo());
			ImageUtils.setUrlImage(list.get(position).getUrl(),
					viewHolder.photo);
			return convertView;
		}

	}

	static class ViewHolder {
		public TextView title,time,content;
		public ImageView photo;
	}
	/**
	 * On a new thread, loads the resource URL as XML, parses its mp4 entries under the keys "dq",
	 * "pq" and "gq", and prefixes each non-empty value with the M3u8 domain into url0, url1 and
	 * url2. The fields are cleared first so no address from an earlier video survives; any
	 * exception is swallowed and nothing is played.
	 */
	private void getVedioPath(final ResourceEntity entity) {
        new Thread() {
            @Override
            public void run() {

                try {
                    url0 = null;
                    url1 = null;
                    url2 = null;
                    String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
                    UtilsLog.e("xmlContent==" + xmlContent);
                    String paths[] = { "dq", "pq", "gq" };
                    ht = XMLParser.newInstance().parserXML2Map(xmlContent, "mp4", paths);
                    String s = ht.get("dq");
                    if (s != null && !"".equals(s)) {

                        url0 = AppCache.DOMAIN.getM3u8() + s;
                    }
                    s = ht.get("pq");
                    if (s != null && !"".equals(s)) {

                        url1 = AppCache.DOMAIN.getM3u8() + s;
                    }
                    s = ht.get("gq");
                    if (s != null && !"".equals(s)) {

                        url2 = AppCache.DOMAIN.getM3u8() + s;
                    }
                    runOnUiThread(runnable);

                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Sends the entry, the chosen level and all three addresses, any of which may be null; url0 is
     * also sent alone as resourceUrl.
     */
    protected void startPlayVideo(int level,ResourceEntity mEntity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("resource", mEntity);
        bundle.putInt("level", level);
        bundle.putBoolean("isStar", true);
        bundle.putString("resourceUrl", url0);
        String[] url = {url0, url1, url2};
        bundle.putStringArray("urlArray", url);
        UIUtils.nextPage(MyCollection.this, VideoPlayerActivity.class, bundle);

    }
}
