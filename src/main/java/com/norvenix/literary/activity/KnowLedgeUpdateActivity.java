/*
 * Shows a paged, pull-to-refresh list of entries from column "5" and opens the detail page for a
 * tapped entry. initData requests 20 entries per page, appends the parsed CityNewsBean resources
 * to list, then rebuilds the adapter through showData. Pull-down clears list and restarts at page
 * 1. Pull-up asks for the next page, or starts over at page 1 when the last response reported
 * nextpage "0". lastItemPosition tracks the list size after each load, so a pull-up can scroll to
 * the first newly loaded row.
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

/**
 * @名称 知识更新activity
 * @描述 知识更新界面 
 */
public class KnowLedgeUpdateActivity extends MyBaseActivity {
   CityNewsAdapter adapter;
    private PullToRefreshListView mListView;
    /**
     * Holds the latest parsed response; on pull-up, its nextpage decides whether paging restarts.
     */
    private CityNewsBean cityNewsBean=new CityNewsBean();
    private ListView listView;
    List<CityNewsBean.ResourceEntity> list = new ArrayList<CityNewsBean.ResourceEntity>();
    int pageNo = 1;
    /**
     * List size after the last successful load; the pull-up handler scrolls to this row.
     */
    private int lastItemPosition = 1;
    
    
    
    @Override
    public void initView() {
        setContentView(R.layout.activity_citynews);
        ImageView iv = (ImageView)findViewById(R.id.back);
        TextView tv = (TextView)findViewById(R.id.titlev);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // 设置支持下拉加载和上拉加载
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mListView.getRefreshableView();

        tv.setText("知识更新");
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
                // Uses position-1 because the refreshable list counts a header row before the
                // items. Every entry, whatever its type, opens ResourceDetailActivity with its
                // courseware id.
                GeneralEntry<String,String> entry = new GeneralEntry<String,String>
                        ("ResourceId", list.get(position-1).getCoursewareId());
                UtilsLog.e(entry.toString());
                UIUtils.nextPage(KnowLedgeUpdateActivity.this,
                        ResourceDetailActivity.class, entry);
            }
        });

        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载更多
                        if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                            System.out.println("上拉加载");
                            if (cityNewsBean!=null) {
                                // When the last response said nextpage "0", the list and page
                                // counter are reset, so the initData below loads page 1 again
                                // instead of a page past the end. The list then shows only that
                                // reloaded page once it arrives.
                                if ("0".equals(cityNewsBean.nextpage)) {
                                    list.clear();
                                    pageNo=1;
                                    Toast.makeText(KnowLedgeUpdateActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The request is asynchronous, so the notify and selection calls below
                            // run against the list as it was before the response. The success
                            // callback scrolls again using the new size.
                            initData();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            System.out.println("y="+lastItemPosition+"条目数量"+list.size());
                            // Moves to the row count from the previous load, which is where the
                            // pending page's first row will appear.
                            listView.setSelectionFromTop(lastItemPosition, 40);
                            listView.setSelection(lastItemPosition);
                        }else if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            System.out.println("下拉刷新");
                            initData();
                        }

                    }
                });
        super.initView();
    }

    @Override
    public void initData() {
        // adapter stays null until the first successful response creates it, hence the null check.
        if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pageNo=1;
        }
        //知识更新栏目id
            Map<String,String> params=new HashMap<String,String>();
            params.put("columnId","5" );
            params.put("pageSize","20");
            // Post-increment: with pageNo 2 this asks for page 2 and leaves 3 for the next
            // pull-up; onMyFailure steps it back.
            params.put("pageNo", String.valueOf(pageNo++));
            String url = URLUtils.create(R.string.CityNews,params);
        System.out.println("市情要闻"+url);
            AsyncHttpRequest.get(this,url,new NetCallBack() {
                @Override
                public void onMySuccess(String result) {
                    cityNewsBean= JSON.parseObject(result, CityNewsBean.class);
                    list.addAll(cityNewsBean.resource);
                    // Creates and sets a new adapter on every response instead of notifying the
                    // existing one.
                    showData();
                    lastItemPosition= list.size();
                    mListView.onRefreshComplete();
                    if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        // Scrolls to the first row of the page just added. For example, 20 rows
                        // before plus 20 received gives size 40 and selection 20.
                        listView.setSelection(lastItemPosition- cityNewsBean.resource.size());

                    }


                }

                @Override
                public void onMyStart() {
                }

                @Override
                public void onMyFailure(Throwable error) {
                    Toast.makeText(KnowLedgeUpdateActivity.this, "网络连接失败，请检查网络", 0).show();
                    pageNo--;
                    mListView.onRefreshComplete();
                }
            });

    }
    /**
     * Sleeps 200 ms on the calling thread before replacing the adapter; an interrupt only prints
     * the stack trace, and the method continues.
     */
    protected void showData() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        adapter = new CityNewsAdapter();
        mListView.setAdapter(adapter);


    }
    static class ViewHolder{
        public ImageView photo;
        public TextView title;
        public TextView time;
        public TextView content;
    }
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
            ViewHolder  holder;
            if (convertView==null) {
                convertView=View.inflate(KnowLedgeUpdateActivity.this,R.layout.item_city_news,null);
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
            ImageUtils.setUrlImage(list.get(position).getImageUrl(),
                    holder.photo);
            // List item动画
            ViewHelper.setScaleX(convertView, 0.5f);
            ViewHelper.setScaleY(convertView, 0.5f);
            ViewHelper.setAlpha(convertView, 0.2f);
            ViewPropertyAnimator.animate(convertView).scaleX(1).setDuration(250).start();
            ViewPropertyAnimator.animate(convertView).scaleY(1).setDuration(250).start();
            ViewPropertyAnimator.animate(convertView).alpha(1).setDuration(250).start();
            return convertView;
        }

    }
}
