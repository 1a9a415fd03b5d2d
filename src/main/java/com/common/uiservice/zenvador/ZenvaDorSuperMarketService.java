/*
 * Builds a tabbed market screen with one tab per top-level category column, plus a final tab of
 * recently updated resources. initUI requests the category tree along with the last stored
 * timestamp. When a fresh tree arrives, it parses the XML into the shared maps, caches it in a
 * per-unit file and saves the new timestamp. When the state is "false", it reparses the cached
 * file instead. Both paths post message 10, and handle then runs initSuperMarketUI to create a
 * fragment, an adapter and a data publisher for each tab, all keyed by tab index. Selecting a page
 * loads a category tab's resource list once, but reloads the last tab every time; clicking a
 * category row either expands or collapses its children in place or reloads resources for that
 * row.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.base.entity.User;
import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.DataLoader;
import com.common.adapter.DataPublisher;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.MarketCategoryPublisher;
import com.common.adapter.MarketResourceDataLoader;
import com.common.adapter.ResourceDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.CategoryData;
import com.common.entity.MarketCategoryEntity;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.AbstractCallBack;
import com.common.service.CategoryParseService;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.PageIndicatorFinaSkipService;
import com.common.uiservice.SuperMarketService;
import com.common.utils.FileUtils;
import com.viewpagerindicator.TabPageIndicator;
import com.norvenix.literary.activity.ListFragment;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceListActivity;
import com.norvenix.literary.activity.SuperMarketFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习平台超市界面ui服务类
 * @ClassName: ZenvaDorSuperMarketService
 */
public class ZenvaDorSuperMarketService extends AbstractViewPagerUIService
        implements SuperMarketService, MarketCategoryPublisher.OnListItemClickListener {

    /**
     * Log tag for this class's Log.i calls.
     */
    private final String tag = this.getClass().getName();
    //存放栏目的map，key为column id ,value为 MarketCategoryEntity实体类
    private Map<String, MarketCategoryEntity> marketCateList = new HashMap<String, MarketCategoryEntity>();
    //存放每个TAB下面的列表栏目,key为column id，value为MarketCategoryEntity List
    private Map<String, List<MarketCategoryEntity>> categoryMaps = new HashMap<String, List<MarketCategoryEntity>>();
    //存放栏目的层级关系,key是column id,value是其下一级栏目的column id列表，以逗号分隔
    private Map<String, String> marketCateRelated = new HashMap<String, String>();
    /**
     * Column id of the category root, set by findRootId after each parse. It stays empty until
     * then, so initSuperMarketUI must only run after a parse has filled marketCateRelated.
     */
    private String marketRootDefaultId = "";
    /**当前TAB所处位置索引**/
    private int currentTabIndex = 0;
    /**用于存放Adapter对象，key为adapter对应的的TAB位置索引，value为其相应的adapter对象**/
    private Map<Integer, Adapter> adapterMap = new HashMap<Integer, Adapter>();
    /**用于存放MarketCategoryPublisher对象，key为对像对应TAB的位置索引，value为其相应的MarketCategoryPublisher对象**/
    private Map<Integer, MarketCategoryPublisher> categoryPublisherMap = new HashMap<Integer, MarketCategoryPublisher>();
    /**用于存放TabIndex对应MarketCategoryEntity列表对象，key为对像对应TAB的位置索引，
     * value为其相应的MarketCategoryEntity列表对象**/
    private Map<Integer, List<MarketCategoryEntity>> tabIndexToCategoryMap = new HashMap<Integer, List<MarketCategoryEntity>>();
    //市场的tab标题列表
    private List<MarketCategoryEntity> tabTitles = new ArrayList<MarketCategoryEntity>(5);
    //TAB列标题
    private String[] colums = new String[]{"\u4e13\u5bb6\u8bb2\u5ea7", "\u6307\u5c16\u56fe\u4e66\u9986", "\u6587\u7ae0",
            "\u5fae\u89c6\u8bfe\u5802", "\u77e5\u8bc6\u5730\u56fe", "\u6700\u8fd1\u66f4\u65b0"};
    //当前TAB下资源列表的适配器
    private Adapter resourceAdapter;
    //key为TAB索引，value为该TAB下栏目列表首次显示时被选中的视图
    Map<Integer, View> firstViews = new HashMap<Integer, View>();

    /**
     * Fed the pager's scroll state and positions from the three page-change callbacks below.
     */
    PageIndicatorFinaSkipService pageIndicatorFinaSkipService = new PageIndicatorFinaSkipService(5);
    //记录TAB下的资源列表是否已初次加载
    private Map<Integer, Boolean> flags = new HashMap<Integer, Boolean>();

    /**
     * Row view most recently clicked in any tab. onClickListener resets its background before
     * highlighting the next click, so only one clicked row stays highlighted across all tabs.
     */
    View view = null;
    private BaseActivity baseActivity;

    /**
     * Adapter of the last tab. It is assigned only when onPageSelected selects that tab, and
     * updateRecentlyData and the token-timeout retry both read it.
     */
    Adapter<ResourceEntity> updateRecentlyAdapter;

    private ActionBar actionBar;

    /**
     * Starts the category load: it posts message 3000, runs the loader, and lets the callback
     * decide between the cached file and freshly returned XML.
     */
    @Override
    public void initUI() {
        // The activity must be a BaseActivity, because the fragment manager it supplies is used
        // later in initSuperMarketUI.
        baseActivity = (BaseActivity) activity;

        // One CategoryData instance goes into the loader and is also read by the callback below.
        // It carries the timestamp out, and the callback reads state and xml from it.
        CategoryData categoryData = new CategoryData();
        // With no cached user, nothing is requested and no message is posted, so the tab screen is
        // never built.
        if (UserCache.userEntity != null) {
            // The timestamp is stored per unit id. It defaults to "0" when no earlier load for
            // that unit was saved.
            String updateTime = SharedPrefsUtils.getValue(activity,
                    "MarketCategoryUpdateTime_" + UserCache.userEntity.getUnit_id(), "0");
            categoryData.timeStamp = updateTime;

            CategoryDataLoader dataLoader = new CategoryDataLoader(UserCache.userEntity,
                    baseActivity, new Service() {
                @Override
                public Object service(Object object) throws Exception {
                    // Only a state equal to "false", ignoring case, reuses the cached file. Any
                    // other value, including null, takes the branch that parses categoryData.xml.
                    if ("false".equalsIgnoreCase(categoryData.state)) {
                        loadFromFile();
                        // Message 10 is posted after parsing, so initSuperMarketUI finds
                        // marketCateList and marketCateRelated already filled.
                        UIUtils.sendMessage2Handler(handler, 10);
                        UIUtils.sendMessage2Handler(handler, 4000);
                    } else {
                        // The parser fills the two shared maps in place; the same call pattern
                        // appears in loadFromFile.
                        CategoryParseService categoryService = new CategoryParseService(marketCateList, marketCateRelated);
                        categoryService.parse(categoryData.xml);
                        marketRootDefaultId = categoryService.findRootId();
                        //发送消息,表明TAB页面标题已经取到
                        UIUtils.sendMessage2Handler(handler, 10);
                        UIUtils.sendMessage2Handler(handler, 4000);
                        // The file is rewritten after the UI message has been posted, so building
                        // the screen does not wait on disk I/O. Deleting first and then recreating
                        // the file replaces the whole previous tree.
                        File file = getFilePath();
                        char[] tsChars = categoryData.xml.toCharArray();
                        FileWriter fw = null;
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            fw = new FileWriter(file);
                            for (int i = 0; i < tsChars.length; i++) {
                                fw.append(tsChars[i]);
                            }
                            fw.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // On a write failure the callback returns before saving the timestamp,
                            // so the next launch sends the older stored value again.
                            return null;
                        } finally {
                            if (fw != null) {
                                fw.close();
                            }
                        }
                        // The timestamp is saved only after the file has been written, which keeps
                        // the cached XML and the stored timestamp matched.
                        SharedPrefsUtils.putValue(activity, "MarketCategoryUpdateTime_" + UserCache.userEntity.getUnit_id(),
                                categoryData.timeStamp);
                    }
                    return null;
                }
            }, categoryData);

            //发送消息以启动界面等待进度
            UIUtils.sendMessage2Handler(handler, 3000);
            // The callback passed above runs once this load completes.
            dataLoader.loader();
        }
    }

    /**
     * Reparses the cached per-unit XML into the same maps. A parse exception is only printed, and
     * findRootId still runs on whatever was parsed. If getFilePath returns null, the root id keeps
     * its previous value.
     */
    private void loadFromFile() {
        CategoryParseService categoryService = new CategoryParseService(marketCateList, marketCateRelated);
        File categoryFile = getFilePath();
        if (categoryFile != null) {
            try {
                categoryService.parse(categoryFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            marketRootDefaultId = categoryService.findRootId();
        }

    }

    /**
     * 初始化界面
     */
    @Override
    public void initSuperMarketUI() {

        // pid is the comma-separated list of the root's direct children, and each of them becomes
        // a category tab. Without an entry for the root, the method logs and returns before any
        // layout is set.
        String pid = marketCateRelated.get(marketRootDefaultId);
        int length = 0;
        if (pid != null) {

            // 将第一个栏目移到最后
            String temp = "";
            // Rotates the ids left by one, so the first child becomes the last tab. For "a,b,c":
            // at i=0, temp=a; at i=1, tab[0]=b; at i=2, tab[1]=c and then tab[2]=a, giving b,c,a.
            // A single id is left unchanged.
            String[] tab = pid.split(",");
            for (int i = 0; i < tab.length; i++) {
                if (i == 0) {
                    temp = tab[i];
                } else {
                    tab[i - 1] = tab[i];
                }
                if (i == tab.length - 1) {
                    tab[i] = temp;
                }
            }

            length = tab.length;
            // Each id must exist in marketCateList, because categoryDataToTabList dereferences its
            // entity.
            for (int i = 0; i < length; i++) {
                MarketCategoryEntity mce = marketCateList.get(tab[i]);
                tabTitles.add(mce);
                categoryDataToTabList(tab[i]);
            }

        } else {
            Log.i(tag, "pid is null");
            return;
        }
        // Synthetic entity for the last tab, with column id "zjgx". It is not in marketCateList,
        // and elsewhere the code recognises this tab only by its index being titleList.size() - 1.
        MarketCategoryEntity updateRecently = new MarketCategoryEntity();
        updateRecently.title = "\u6700\u8fd1\u66f4\u65b0";
        updateRecently.columnId = "zjgx";
        tabTitles.add(updateRecently);

        // The layout is set only now, after the category data exists, so the views looked up below
        // belong to this layout.
        activity.setContentView(R.layout.activity_test_tab_s);
        View back = activity.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Delegates to onKeyDown with the back key code, which finishes the activity.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        // Whether this view exists in the layout is passed to each publisher as a boolean.
        View isPhone = activity.findViewById(com.android.base.R.id.isPhone);
        ViewPager vp = (ViewPager) activity.findViewById(R.id.viewPager);


        // From here on, length includes the synthetic last tab.
        length = tabTitles.size();
        for (int i = 0; i < length; i++) {
            DataLoader dataLoader = null;
            Adapter adapter = null;
            Bundle bundle = new Bundle();
            DataPublisher dataPublisher = null;
            // The last index gets a grid ListFragment whose loader callback posts message 100,
            // which leads to updateRecentlyData.
            if (i == length - 1) {
                ListFragment listFragment = new ListFragment();
                bundle.putInt("layoutId", R.layout.grid);
                bundle.putInt("contentViewId", R.id.grid_content);
                listFragment.setArguments(bundle);
                final ResourceData resourceData = new ResourceData();
                UpdateRecentlyLoader loader = new UpdateRecentlyLoader(UserCache.userEntity,
                        baseActivity, resourceData, new Service() {
                    @Override
                    public Object service(Object object) throws Exception {
                        UIUtils.sendMessage2Handler(handler, 100);
                        UIUtils.sendMessage2Handler(handler, 4000);
                        return null;
                    }
                });
                dataLoader = loader;
                dataPublisher = new ResourceDataPublisher(R.layout.thumbnail_title_list_row, activity,
                        null, false);
                // The adapter wraps resourceData.resources, the list this loader fills, so
                // notifying the adapter shows the loaded items.
                adapter = new Adapter(activity, resourceData.resources,
                        1, null);
                listFragment.setAdapter(adapter);
                fragmentList.add(listFragment);
            } else {
                // The list built by categoryDataToTabList is also stored under the tab index, so
                // expand and collapse edits in onClickListener change the adapter's data directly.
                List<MarketCategoryEntity> categorys = categoryMaps.get(tabTitles.get(i).columnId);
                SuperMarketFragment superMarketFragment = new SuperMarketFragment(this);
                bundle.putInt("layoutId", R.layout.super_market);
                bundle.putInt("contentViewId", R.id.category_content);
                superMarketFragment.setArguments(bundle);
                tabIndexToCategoryMap.put(i, categorys);
                adapter = new Adapter(activity, categorys,
                        1, null);

                // The callback is bound to tab index i, so the first highlighted row is recorded
                // for the right tab.
                MarketCategoryPublisher marketCategoryPublisher = new MarketCategoryPublisher(adapter,
                        isPhone != null, activity, new MarketCategoryPublisherCallBack(i));
                categoryPublisherMap.put(i, marketCategoryPublisher);
                marketCategoryPublisher.setListItemClickListener(this);
                dataPublisher = marketCategoryPublisher;
                superMarketFragment.setAdapter(adapter);
                fragmentList.add(superMarketFragment);
            }
            // Category tabs get a null data loader here; their resource list loader is created on
            // first selection in onPageSelected.
            adapter.setDataLoader(dataLoader);
            adapterMap.put(i, adapter);
            adapter.setDataPublisher(dataPublisher);
            // Tab titles come from the fixed colums array by position; the last tab always takes the
            // array's last entry, and category tabs beyond the array use the loaded entity title.
            titleList.add(i == length - 1 ? colums[colums.length - 1]
                    : (i < colums.length - 1 ? colums[i] : tabTitles.get(i).title));
        }
        // fragmentList and titleList are filled in the same order, so a page position indexes
        // both, as well as adapterMap, categoryPublisherMap and tabIndexToCategoryMap.
        FragmentsAdapter fragmentAdapter = new FragmentsAdapter(baseActivity.getSupportFragmentManager(), fragmentList, titleList);
        vp.setAdapter(fragmentAdapter);
        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        indicator.setViewPager(vp);
        indicator.setOnPageChangeListener(this);
        // The title is set here for the first tab; onPageSelected updates it on each page change.
        String title2 = "\u8d85\u5e02-" + titleList.get(0);
        MainActivity.setTitle(title2);
        super.setTitle(title2);
    }

    @Override
    public void handle(Message msg) {
        // Dispatches the codes posted by the callbacks in this class. Any other code, including
        // 3000 and 4000, falls to the default branch of this switch.
        switch (msg.what) {
            case 10:
                //更新UI
                initSuperMarketUI();
                break;
            case 100:
                //更新最近更新界面
                updateRecentlyData();
                break;
            case 102:
                //更新TAB内容界面
                updateResourceList();
                break;
            //当Token过期时，显示用户登录过期提示对话框
            case 5000:
                showPromptForTokenTimeout();
                break;
            //刷新TAB对应的资源列表界面
            case 10000:
                updateData();
                break;
            default:
                break;
        }
    }

    /**
     * 生成指定栏目所在TAB下的栏目列表
     * @param parentId
     */
    private void categoryDataToTabList(String parentId) {
        // Builds a tab's list: the parent entity comes first, relabelled, followed by its direct
        // children in stored order.
        List<MarketCategoryEntity> list = new ArrayList<MarketCategoryEntity>();
        categoryMaps.put(parentId, list);
        MarketCategoryEntity mcentity = marketCateList.get(parentId);
        //设置为已展开,以免在Adapter里的图标点击时响应
        mcentity.setOpen(true);
        mcentity.isParent = false;
        // The original name moves to title, which is the label used for tabs beyond the fixed
        // title array. name then gets a fixed label for the first row.
        mcentity.title = mcentity.name;
        mcentity.name = "\u5168\u90e8\u5185\u5bb9";
        list.add(mcentity);
        //将下级栏目放入该栏目对应的列表中
        String pids = marketCateRelated.get(parentId);
        if (pids != null) {
            String[] arr = pids.split(",");
            for (int i = 0; i < arr.length; i++) {
                // Skips empty segments; for "a,,b", only a and b are added.
                if (arr[i] != null && !"".equals(arr[i])) {
                    MarketCategoryEntity en = marketCateList.get(arr[i]);
                    list.add(en);
                }
            }
        }
    }

    /**
     * 当Token过期时，触发此方法，给予对应的提示
     */
    @SuppressWarnings("unchecked")
    @Override
    public void showPromptForTokenTimeout() {
        // The retry runs loadMore on the current tab's loader. On a category tab, resourceAdapter
        // is the adapter created by the most recent first-time visit in onPageSelected.
        Service serivce = null;
        if (currentTabIndex == titleList.size() - 1) {
            serivce = new Service() {
                @Override
                public Object service(Object object) throws Exception {
                    updateRecentlyAdapter.loadMore();
                    return null;
                }
            };
        } else {
            serivce = new Service() {
                @Override
                public Object service(Object object) throws Exception {
                    resourceAdapter.loadMore();
                    return null;
                }
            };

        }
        showTokenTimeoutDialog(serivce);

    }

    /**
     * Shows the session-timeout prompt and hands continueUse to TokenFailureService.
     */
    public void showTokenTimeoutDialog(Service continueUse) {
        TokenFailureService tokenFailureService = new TokenFailureService(activity);
        tokenFailureService.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Records the scroll state before the base class handles it.
        pageIndicatorFinaSkipService.setStatus(state);
        super.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Both next and previous are fed on every scroll step, with the current position and pixel
        // offset.
        pageIndicatorFinaSkipService.next(position);
        pageIndicatorFinaSkipService.previous(position, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the title, then records the index that handle, onClickListener and the retry all
        // read later.
        String title2 = "\u8d85\u5e02-" + titleList.get(position);
        MainActivity.setTitle(title2);
        super.setTitle(title2);
        currentTabIndex = position;
        UtilsLog.e("onPageSelected" + currentTabIndex);
        // The last tab reloads on every selection: it posts 3000 and then calls loadMore on its
        // stored adapter.
        if (position == titleList.size() - 1) {
            updateRecentlyAdapter = adapterMap.get(position);
            UIUtils.sendMessage2Handler(handler, 3000);
            updateRecentlyAdapter.loadMore();
        } else {

            SuperMarketFragment superMarketFragment = (SuperMarketFragment) fragmentList.get(currentTabIndex);
            // A null flag marks a first visit. The flag is set only when the fragment's listView
            // already exists, so a visit before the view is ready will be retried on the next
            // selection.
            Boolean flag = flags.get(position);
            if (flag == null) {
                if (superMarketFragment.listView != null) {
                    UtilsLog.e("flag" + flag);
                    flags.put(position, true);
                    Log.i(tag, "resourceAdapter.loadMore();");

                    UIUtils.sendMessage2Handler(handler, 3000);

                    List<MarketCategoryEntity> categoryEntities = categoryMaps.get(tabTitles.get(position).columnId);
                    // Index 0 is the parent entity placed first by categoryDataToTabList, so the
                    // first load covers the whole column.
                    MarketCategoryEntity marketCategory = categoryEntities.get(0);
                    ResourceData resourceData = new ResourceData();
                    // Each first visit creates a new adapter and loader for that tab's fragment
                    // and overwrites the resourceAdapter field.
                    resourceAdapter = new Adapter(activity, resourceData.resources,
                            1, null);
                    superMarketFragment.setResourceData(resourceData);
                    superMarketFragment.setResourceAdapter(resourceAdapter);
                    MarketResourceDataLoader dataLoader = new MarketResourceDataLoader(UserCache.userEntity,
                            resourceData, baseActivity, marketCategory, new Service() {
                        @Override
                        public Object service(Object object) throws Exception {
                            //更新界面
                            UIUtils.sendMessage2Handler(handler, 10000);
                            UIUtils.sendMessage2Handler(handler, 4000);
                            return null;
                        }
                    });
                    resourceAdapter.setDataLoader(dataLoader);
                    ResourceDataPublisher data = new ResourceDataPublisher(R.layout.resource_list_row, activity, null, false);
                    resourceAdapter.setDataPublisher(data);
                    superMarketFragment.listView.setAdapter(resourceAdapter);
                    superMarketFragment.setDataLoader(dataLoader);
                    UIUtils.sendMessage2Handler(handler, 3000);
                    resourceAdapter.loadMore();
                }

            }
        }
    }

    /**
     * 更新数据，即获取资源列表后界面更新
     */
    @Override
    public void updateData() {

        // Shows the fragment's no-data view when no resources were loaded, otherwise hides it, and
        // then refreshes the list.
        SuperMarketFragment superMarketFragment = (SuperMarketFragment) fragmentList.get(currentTabIndex);
        if (!superMarketFragment.isHaveData()) {
            superMarketFragment.setNoDataViewVisible(View.VISIBLE);
        } else {
            superMarketFragment.setNoDataViewVisible(View.INVISIBLE);
        }

        superMarketFragment.notifyDataSetChanged();
    }

    @Override
    public void resourceListItemClick() {

    }


    /**
     * Depends on updateRecentlyAdapter having been set by selecting the last tab.
     */
    @Override
    public void updateRecentlyData() {
        //更新界面
        updateRecentlyAdapter.notifyDataSetChanged();
    }

    //点击栏目回调方法
    @Override
    public void onClickListener(View v, int position) {
        //首先更新上次选中View的显示属性
        MarketCategoryPublisher publisher = categoryPublisherMap.get(currentTabIndex);
        //表明本次不是第一次点击该tab下的栏目列表
        publisher.flag.set(false);
        // The first-row highlight set by the publisher callback is cleared on every click in this
        // tab.
        View firstView = firstViews.get(currentTabIndex);
        if (firstView != null) {
            firstView.setBackgroundColor(activity.getResources().getColor(R.color.supermarket_category_background));

        }
        // Resets the row clicked previously, which may belong to a different tab.
        if (this.view != null) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.supermarket_category_background));
        }
        //将当前View的背景颜色置为选中时该View的背景色
        this.view = v;
        v.setBackgroundColor(activity.getResources().getColor(R.color.supermarket_category_frontground));

        List<MarketCategoryEntity> list = tabIndexToCategoryMap.get(currentTabIndex);

        Log.i(tag, "this.currentTabIndex = " + currentTabIndex);
        // position indexes the tab's current list, including any children that are expanded at the
        // moment.
        MarketCategoryEntity marketCategoryEntity = list.get(position);
        String cateIds = marketCateRelated.get(marketCategoryEntity.columnId);
        // Level-1 entries are treated as leaves even when they have children, so clicking one
        // loads resources instead of expanding it.
        if (marketCategoryEntity.level == 1) {
            cateIds = null;
        }
        //本地不存在该菜单的下级菜单
        if (cateIds == null) {
            // For a leaf: if the fragment has a list view, the list is reloaded in place for this
            // category; otherwise ResourceListActivity is opened with the entity and contentSource
            // 1.
            SuperMarketFragment superMarketFragment = (SuperMarketFragment) fragmentList.get(currentTabIndex);
            if (superMarketFragment.listView != null) {
                UIUtils.sendMessage2Handler(handler, 3000);

                //更新fragment对应的dataLoader对象中的栏目实体信息
                superMarketFragment.setMarketCategoryToDataLoader(marketCategoryEntity);
                //清空UI列表中的原有数据
                superMarketFragment.clearData();
                //重新加载列表
                superMarketFragment.loadData();
            } else {
                System.out.println("\u8df3\u8df3\u8df3\u8df3\u8df3\u8df3");
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", marketCategoryEntity);
                bundle.putInt("contentSource", 1);
                UIUtils.nextPage(activity, ResourceListActivity.class, bundle);
            }


        } else {
            // For a collapsed row, the children are inserted directly after it. With position 2
            // and children x,y, x goes to index 3 and y to index 4.
            if (!marketCategoryEntity.isOpen()) {
                //是收缩状态，在该项后面添加下级列表
                String[] ids = marketCateRelated.get(marketCategoryEntity.columnId).split(",");

                for (int j = 0; j < ids.length; j++) {
                    MarketCategoryEntity en = marketCateList.get(ids[j]);
                    list.add(position + 1 + j, en);
                }
                marketCategoryEntity.isOpen = true;
            } else {
                //是展开状态，则将下级栏目从列表中删除
                String[] ids = marketCateRelated.get(marketCategoryEntity.columnId).split(",");
                // Each direct child is removed by object equality, which removes its first
                // occurrence in the list.
                for (int j = 0; j < ids.length; j++) {
                    MarketCategoryEntity en = marketCateList.get(ids[j]);
                    list.remove(en);
                }
                marketCategoryEntity.isOpen = false;
            }

            // This adapter wraps the same list that was just edited, so notifying it redraws the
            // expanded or collapsed rows.
            Adapter adapter = adapterMap.get(currentTabIndex);
            adapter.notifyDataSetChanged();
        }
    }

    //加载指定栏目下的资源列表
    private void loadDataUnderCategory(int position) {

    }


    /**
     * 栏目数据加载类
     * @ClassName: CategoryDataLoader
     */
    class CategoryDataLoader extends AbstractDataLoader {
        /**
         * The same object the initUI callback reads state, xml and timeStamp from.
         */
        CategoryData categoryData;

        CategoryDataLoader(User user, BaseActivity activity,
                           Service service, CategoryData categoryData) {
            super(activity, user, service, categoryData);
            this.categoryData = categoryData;
        }


        @Override
        public void run() {
            Map<String, String> para = new HashMap<String, String>();
            // Sends the stored timestamp, which is "0" when none was saved for this unit.
            para.put("timeStamp", this.categoryData.timeStamp);
            //访问网络的目的:其一：通过传递过去的时间戳得到服务器是否需要更新,State:true/false;
            //其二：服务器通知客户进行更新时的更新内容:资源栏目树状结构XML数据：Xml
            String url = this.getUrl(R.string.loadCategory);
            Parameters parameters = new Parameters(url, para);
            // Passing categoryData here gives the load the object that the initUI callback
            // inspects.
            super.load(parameters, this.categoryData);
        }

    }

    /**
     * Records, for one tab, the row view that the publisher reports, and highlights it.
     */
    private class MarketCategoryPublisherCallBack extends AbstractCallBack {
        private int index;

        public MarketCategoryPublisherCallBack(int index) {
            super();
            this.index = index;
        }

        @Override
        public void callBack(Object obj1, Object obj2, Object obj3) {
            // Only the first two arguments are passed to the base callback; obj3 is unused.
            super.callBack(obj1, obj2);
            View view = (View) obj1;
            // Stored so that onClickListener can clear this highlight once the user clicks a row.
            firstViews.put(index, view);
            view.setBackgroundColor(activity.getResources().getColor(R.color.supermarket_category_frontground));
        }

    }

    /**
     * 最近更新内容加载类
     * @ClassName: UpdateRecentlyLoader
     */
    class UpdateRecentlyLoader extends AbstractDataLoader {

        /**
         * The same ResourceData whose resources list the last tab's adapter wraps.
         */
        private ResourceData resourceData;

        UpdateRecentlyLoader(User user, BaseActivity activity, ResourceData data, Service servcie) {
            super(activity, user, servcie, data);
            this.resourceData = data;
        }

        @Override
        public void run() {
            Map<String, String> para = new HashMap<String, String>();
            // The request parameter is the user's level, taken from the user passed to the
            // constructor.
            para.put("userLevel", this.user.getSlevel());
            String url = this.getUrl(R.string.loadUpdateRecently);
            Parameters parameters = new Parameters(url, para);
            // Passes the element name "resource", a template ResourceEntity and the list the
            // adapter displays.
            super.load(parameters, this.resourceData, "resource",
                    new ResourceEntity(), resourceData.resources);
        }

    }

    /**
     * Returns the cache file path: the download directory, then "column", then the unit id with
     * ".xml". The directory is created if needed. Returns null when looking up the download path
     * throws DeviceException.
     */
    private File getFilePath() {
        File file = null;
        String path = null;
        try {
            path = new StringBuilder(String.valueOf(InfoUtils.getDownLoadPath(activity))).append(File.separator).append("column").toString();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        if (path != null) {
            FileUtils.makeDirectory(path);
            file = new File(path, new StringBuilder().append(UserCache.userEntity.getUnit_id()).append(".xml").toString());
        }
        return file;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void updateResourceList() {
        // Hides the current category tab's list, notifies its adapter, and shows the list again.
        SuperMarketFragment superMarketFragment = (SuperMarketFragment) fragmentList.get(currentTabIndex);
        Adapter adapter = (Adapter) superMarketFragment.listView.getAdapter();
        superMarketFragment.listView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        superMarketFragment.listView.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled: it finishes the activity and returns true. Any other key
        // returns false.
        boolean is = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            is = true;
        }
        return is;
    }
}
