/*
 * Shows a paged, pull-to-refresh list of resources for the column whose id and title arrive as
 * intent extras, and opens each tapped entry in a viewer chosen by its type. initData requests one
 * page of 20 from the CityNews URL, appends the parsed resources to list and redraws through
 * CityNewsAdapter, which reads list directly. Pulling down clears list and restarts at page 1.
 * Pulling up fetches the next page unless the last response reported nextpage "0". Video entries
 * get their stream URLs on a worker thread, which stores them in url0 to url2 and hands off to
 * runnable on the UI thread to start the player.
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
import com.common.entity.ResourceEntity;
import com.common.parser.XMLParser;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.literary.activity.reader.BookReaderActivity_f;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.web.ResourceData;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.ImageUtils;
import com.norvenix.literary.widget.MyWebPageActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DXJYactivity extends MyBaseActivity {
   CityNewsAdapter adapter;
    private PullToRefreshListView mListView;
    private ListView listView;
    /**
     * Backing data for both the adapter and the click handler. Only successful responses append to
     * it, and a pull-down refresh empties it.
     */
    ArrayList<ResourceEntity> list = new ArrayList<ResourceEntity>();
    ResourceData resourceData = new ResourceData();
    /**
     * Next page to request. initData sends the current value and then advances it, and a failed
     * request steps it back.
     */
    int pageNo = 1;
    private int lastItemPosition = 1;
    String columnId,name;
    /**
     * Index into list of the video entry being resolved, saved on click so runnable can find the
     * entry after the worker thread finishes.
     */
    private int item = 0;

    /**
     * Resource types mapped here open ResourceDetailActivity with only the courseware id; any
     * other type falls to the switch in the click handler. The map is filled at the end of
     * initView.
     */
    private Map<String, Class<? extends Activity>> ResourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
    Hashtable<String, String> mp4Paths = null;
    /**
     * Stream URLs for the three quality keys of the current video. The worker thread in
     * getVedioPath writes them, and runnable and startPlayVideo read them on the UI thread; any of
     * them may stay null.
     */
    String url0 = null;
    String url1 = null;
    String url2 = null;
    @Override
    public void initView() {
        // getExtra returns Object, so these casts require both extras to have been put as Strings.
        columnId=(String) getIntent().getExtra("columnId");
        name=(String) getIntent().getExtra("name");
        setContentView(R.layout.activity_citynews);
        ImageView iv = (ImageView)findViewById(R.id.back);
        TextView tv = (TextView)findViewById(R.id.titlev);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // 设置支持下拉加载和上拉加载
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mListView.getRefreshableView();

        // 初始化列表内容
        showData();
        tv.setText(name);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //item条目监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions run one ahead of list indices because the refreshable list
                // places a header row before the items, hence position-1 throughout. For example,
                // a tap on the first item arrives as 1 and reads list.get(0).
                if (ResourceTypeToActivity.get(list.get(position-1).getType())!=null) {
                    GeneralEntry<String,String> entry = new GeneralEntry<String,String>
                            ("ResourceId", list.get(position-1).getCoursewareId());
                    UtilsLog.e(entry.toString());
                    UIUtils.nextPage(DXJYactivity.this,
                            ResourceDetailActivity.class, entry);
                }else {
                    // Types not in ResourceTypeToActivity must be decimal integer strings, or
                    // parseInt throws NumberFormatException. 7 opens a book reader, 9 resolves and
                    // plays a video, and anything else opens the resource URL in MyWebPageActivity
                    // with its title and id.
                    switch (Integer.parseInt(list.get(position-1).getType())) {
                        case 7:// 打开电子书
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("resource", list.get(position-1));
                            // The reader depends on the device model string: a lowercased model
                            // containing the checked substring opens BookReaderActivity_f, and all
                            // other devices open the HTML reader.
                            String model = android.os.Build.MODEL;
                            if (model.toLowerCase().contains("eben")) {
                                UIUtils.nextPage(DXJYactivity.this, BookReaderActivity_f.class, bundle);
                            }
                            // 网页
                            else {
                                UIUtils.nextPage(DXJYactivity.this, S_BookHtmlActivity_f.class, bundle);
                            }
                            break;

                        case 9:
                            // Saved before the worker starts so runnable looks up the same entry
                            // later.
                            item = position-1;
                            getVedioPath(list.get(position-1));

                            break;

                        default:
                            Intent intent = new Intent(DXJYactivity.this,
                                    MyWebPageActivity.class);
                            intent.putExtra("url", list.get(position-1).getResourceUrl());
                            intent.putExtra("title", list.get(position-1)
                                    .getTitle());
                            intent.putExtra("id", list.get(position-1)
                                    .getCoursewareId());
                            startActivity(intent);
                            break;
                    }
                }

            }
        });
        //设置下拉刷新和上拉加载的监听事件
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 加载更多
                        if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END&&"0".equals(resourceData.nextpage)) {
                            mListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DXJYactivity.this, "没有更多数据了", 0).show();
                                    mListView.onRefreshComplete();
                                }
                            }, 500);
                        }else {
                            initData();
                        }

                    }
                });
        // Types "3", "5" and "6" all go to the resource detail page. Registering them after the
        // listeners works because the map is only read when an item is clicked.
        ResourceTypeToActivity.put("3", ResourceDetailActivity.class);// 资源详情
        ResourceTypeToActivity.put("5", ResourceDetailActivity.class);// 资源详情
        ResourceTypeToActivity.put("6", ResourceDetailActivity.class);// 资源详情
        super.initView();
    }
    /**
     * Hands the entry, the quality level, the isStar flag and the stream URLs to
     * VideoPlayerActivity. resourceUrl always carries url0, and urlArray keeps the order dq, pq,
     * gq with null for any missing quality.
     */
    protected void startPlayVideo(int level,ResourceEntity resourceEntity) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("resource", resourceEntity);
        bundle.putInt("level", level);
        bundle.putBoolean("isStar", true);
        bundle.putString("resourceUrl", url0);
        String[] urlArray = new String[]{url0, url1, url2};
        bundle.putStringArray("urlArray", urlArray);
        UIUtils.nextPage(this, VideoPlayerActivity.class, bundle);
    }

    @Override
    public void initData() {

        initData(columnId);

    }
    /**
     * 网络加载数据
     */
    private void initData(String column) {

        // Pull-down empties the list and resets to page 1 before requesting, so the response
        // replaces rather than extends the list. Notifying right away shows the empty list while
        // the request is pending.
        if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            //下拉刷新
            list.clear();
            adapter.notifyDataSetChanged();
            pageNo = 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("columnId", column);
        params.put("pageSize", "20");
        // Post-increment sends the current page and advances the counter. For example, with pageNo
        // 1 the request asks for page 1 and pageNo becomes 2 for the next pull-up.
        params.put("pageNo", String.valueOf(pageNo++));
        String url = URLUtils.create(R.string.CityNews, params);
        AsyncHttpRequest.get(this, url, new NetCallBack() {
            @Override
            public void onMySuccess(String result) {
                // resourceData is replaced by each response, so its nextpage reflects the latest
                // page and drives the pull-up check in onRefresh.
                resourceData=JSON.parseObject(result, ResourceData.class);
                list.addAll(resourceData.resource);
                // The spinner is closed here on success and also in the failure callback.
                mListView.onRefreshComplete();
                adapter.notifyDataSetChanged();


            }

            @Override
            public void onMyStart() {
            }

            @Override
            public void onMyFailure(Throwable error) {
                Toast.makeText(DXJYactivity.this, "网络连接失败，请检查网络", 0).show();
                // Undoes the request's increment so the next pull retries the same page. For
                // example, if page 2 fails, pageNo goes from 3 back to 2.
                pageNo--;
                mListView.onRefreshComplete();
            }
        });

    }


    /**
     * 展示数据列表
     */
    protected void showData() {
        // Binds a fresh adapter over list. This must happen before initData runs, because initData
        // calls adapter.notifyDataSetChanged.
        adapter = new CityNewsAdapter();
        mListView.setAdapter(adapter);


    }

    /**
     * 列表项视图缓存
     */
    static class ViewHolder{
        public ImageView photo;
        public TextView title;
        public TextView time;
        public TextView content;
    }
    /**
     * 列表适配器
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

        /**
         * Recycles row views through the ViewHolder stored as the view tag, so findViewById runs
         * only when a row is first inflated. Each call rebinds the title, creation time, info text
         * and image from list at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder  holder;
            if (convertView==null) {
                convertView=View.inflate(DXJYactivity.this,R.layout.item_city_news,null);
                holder=new ViewHolder();
                holder.photo=(ImageView) convertView.findViewById(R.id.iv_photo);
                holder.title=(TextView) convertView.findViewById(R.id.title);
                holder.time=(TextView) convertView.findViewById(R.id.dateTime);
                holder.content=(TextView) convertView.findViewById(R.id.simple);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            holder.title.setText(list.get(position).getTitle());
            holder.time.setText(list.get(position).getCreated());
            holder.content.setText(list.get(position).getInfo());
            ImageUtils.setUrlImage(list.get(position).getImgUrl(),
                    holder.photo);
            return convertView;
        }

    }
    /**
     * Resolves the stream URLs off the UI thread because loadNetWorkData returns the fetched body
     * directly. It then parses the XML, builds the URLs and posts runnable.
     */
    private void getVedioPath(final ResourceEntity entity) {

        new Thread() {
            @Override
            public void run() {
                try {
                    // 清除上一个视频的地址
                    url0 = null;
                    url1 = null;
                    url2 = null;
                    String xmlContent = HttpService.instance()
                            .loadNetWorkData(entity.getResourceUrl());
                    UtilsLog.e("xmlContent==" + xmlContent);
                    // Reads the mp4 element into a map keyed dq, pq and gq; a key whose value is
                    // null or empty leaves its URL null.
                    mp4Paths = XMLParser.newInstance().parserXML2Map(xmlContent, "mp4",
                            new String[]{"dq", "pq", "gq"});

                    String mp40 = mp4Paths.get("dq");
                    if (mp40 != null && !"".equals(mp40)) {
                        // Each path found is appended to the M3u8 domain from AppCache to form the
                        // full stream URL.
                        url0 = AppCache.DOMAIN.getM3u8() + mp40;
                    }

                    String mp41 = mp4Paths.get("pq");
                    if (mp41 != null && !"".equals(mp41)) {
                        url1 = AppCache.DOMAIN.getM3u8() + mp41;
                    }

                    String mp42 = mp4Paths.get("gq");
                    if (mp42 != null && !"".equals(mp42)) {
                        url2 = AppCache.DOMAIN.getM3u8() + mp42;
                    }

                    // Reached only when nothing threw. Any failure in loading or parsing ends the
                    // thread silently, and no player opens.
                    runOnUiThread(runnable);

                } catch (Exception e) {

                }

            }
        }.start();

    }
    /**
     * Runs on the UI thread after the URLs are set. It picks level 1 when the pq URL exists and
     * level 0 otherwise, then plays the entry saved in item.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (url1 != null) {
                startPlayVideo(1, list.get(item));
            } else {
                startPlayVideo(0, list.get(item));
            }
        }
    };
}
