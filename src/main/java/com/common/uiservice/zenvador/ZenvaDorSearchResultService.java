/*
 * Shows one search's results as a paged list with a "more" footer row. initUI reads the search
 * parameters from the intent extra "object" and hosts a ListFragment whose Adapter wraps
 * resourceData.resources. A SearchDataLoader fills that shared resourceData and then posts message
 * 10000, which handle routes to updateData to refresh the empty view, the title and the footer
 * logic. A click on the footer advances the loader's page number and loads again. Message 5000
 * opens the session-timeout dialog, and continuing from it retries the load.
 */
package com.common.uiservice.zenvador;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.common.adapter.Adapter;
import com.common.adapter.DataPublishCallBack;
import com.common.adapter.ResourceDataPublisher;
import com.common.adapter.SearchDataLoader;
import com.common.adapter.ViewHolder;
import com.common.cache.UserCache;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.ListFragment;
import com.norvenix.literary.activity.R;

import java.util.HashMap;

/**
 * 查找结果展示
 */
public class ZenvaDorSearchResultService extends AbstractUIService implements DataUpdateUIService<Object>, View.OnClickListener{
    
    private final String tag = getClass().getName();
    /**
     * Shared by the loader (which fills it), the adapter (whose rows are its resources list) and
     * the footer checks (which compare pageNo with totalPage).
     */
    private ResourceData resourceData = new ResourceData();
    private Adapter<ResourceEntity> adapter;
    private BaseActivity baseActivity;
    ListFragment listFragment;
    /**
     * Set only in updateData; the delayed hide in onClick uses it, so it stays null until the
     * first load has finished.
     */
    View lastRow;
    SearchDataLoader dataLoader;

    Boolean one = true;
    @Override
    public void initUI() {
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUI.setActionBarBackground(activity);

        activity.setContentView(R.layout.fragment_container);
        baseActivity = (BaseActivity) activity;
        listFragment = new ListFragment();
        int[] ids = {R.id.noData};
        listFragment.setClickListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.search_result);
        bundle.putInt("contentViewId", com.android.base.R.id.content);
        bundle.putIntArray("buttonIds", ids);
        listFragment.setArguments(bundle);
        // 最终显示在界面结果集合
        adapter = new Adapter<ResourceEntity>(activity, resourceData.resources, 1, null);
        @SuppressWarnings("unchecked")
        HashMap<String,String> params = (HashMap<String,String>) activity.getIntent().getSerializableExtra("object");
        // 加载数据
        dataLoader = new SearchDataLoader(UserCache.userEntity, resourceData, baseActivity, params, new Service() {
            @Override
            public Object service(Object object) throws Exception {
                UIUtils.sendMessage2Handler(handler, 10000);
                UIUtils.sendMessage2Handler(handler, 4000);
                return null;
            }
        });
        ResourceDataPublisher dataPublisher = new ResourceDataPublisher(R.layout.search_result_resource_list_row, activity, null, false);
        //底部行事件监听
        dataPublisher.setDataPublishCallBack(new DataPublishCallBack() {
            
            @Override
            public void callBack(ViewHolder viewHolder, int position, Adapter adapter) {
                // Acts only when the last row is bound. The footer stays visible while pages
                // remain: pageNo "2" with totalPage "3" shows it, "3" with "3" hides it. This is a
                // String equals, so both values must have the same text form.
                if(position == (adapter.getCount()-1)){
                    View lastRow = listFragment.getViewById(R.id.lastRow);
                    if(adapter.getIsLastRow()){
                        if(resourceData.pageNo.equals(resourceData.totalPage)){
                            lastRow.setVisibility(View.GONE);
                        }else{
                            lastRow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        adapter.setDataLoader(dataLoader);
        adapter.setDataPublisher(dataPublisher);
        listFragment.setAdapter(adapter);
        // The fragment is added before the first load, so its views exist by the time the loader's
        // callback reaches updateData.
        baseActivity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, listFragment).commit();
        UIUtils.sendMessage2Handler(handler, 3000);
        // Starts loading the first page; its results come back through the service passed to the
        // loader.
        adapter.loadMore();
        String s = params.get("keyword");
    }

    @Override
    public void showPromptForTokenTimeout() {
        Service serivce = new Service(){

            @Override
            public Object service(Object object) throws Exception {
                // The adapter is null until initUI has run, and then the retry is skipped.
                if(adapter!=null){
                    adapter.loadMore();
                }
                
                return null;
            }
            
        };
        showTokenTimeoutDialog(serivce);
    }
    
    public void showTokenTimeoutDialog(Service continueUse) {
        new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
    }
    
    @Override
    public void handle(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
        case 5000:
            showPromptForTokenTimeout();
            break;
        case 10000:
            updateData(msg.obj);
            break;
        }
    }
    
    @Override
    public void updateData(Object obj) {
        lastRow = listFragment.getLastRow();
        // A new listener replaces the old one on each update. When the last item is on screen (for
        // example first 20 + visible 10 == total 30), the footer follows the same pageNo/totalPage
        // rule as the bind callback.
        listFragment.getContentView().setOnScrollListener(new AbsListView.OnScrollListener(){
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0)
                {
                    if(resourceData.pageNo.equals(resourceData.totalPage)){
                        lastRow.setVisibility(View.GONE);
                    }else{
                        lastRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        View view = listFragment.getViewById(R.id.noData);

        // With no results, only the noData view is shown; otherwise the title shows the keyword
        // and the server's totalCount.
        if (resourceData.resources.isEmpty()) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
             view.setVisibility(View.INVISIBLE);
             activity.getActionBar().setTitle("查找关键字\"" + resourceData.keyword + "\"的结果如下："+"("+resourceData.totalCount+")");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean optionsActionsHandle(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
                activity.onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lastRow:
                // pageNo must parse as an int, or a NumberFormatException is thrown. For example,
                // "1" makes the loader request "2".
                int pageNum = Integer.parseInt(resourceData.pageNo)+1;
                dataLoader.setPageNo(String.valueOf(pageNum));
                adapter.loadMore();
                adapter.notifyDataSetChanged();
                // The Handler is created on the click's UI thread, so the footer is hidden there
                // 500 ms after the next load starts.
                new Handler().postDelayed(new Runnable() {  
                    public void run() {  
                        lastRow.setVisibility(View.GONE);
                    }  
                 }, 500); 
                break;
            }
      }

}
