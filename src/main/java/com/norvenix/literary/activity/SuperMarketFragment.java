/*
 * Fragment that shows a category list and a resource list inside a layout named by its arguments;
 * the owning code hands it adapters, data and a data loader through setters. onCreateView attaches
 * whichever adapters are set at that moment, so setAdapter and setResourceAdapter must be called
 * before the view is created. A static reference shared by all instances lets onStart select page
 * 0 of the market service once per service.
 */
package com.norvenix.literary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.adapter.Adapter;
import com.common.adapter.MarketResourceDataLoader;
import com.common.entity.MarketCategoryEntity;
import com.common.entity.ResourceData;
import com.common.uiservice.zenvador.ZenvaDorSuperMarketService;

public class SuperMarketFragment extends Fragment {

	public static final String layoutId = "layoutId";

	public static final String contentViewId = "contentViewId";

	public ListView categoryListView;
	public ListView listView;
	private View noData;
	private ResourceData resourceData;
	private Adapter resourceAdapter;
	private ListAdapter adapter;
	private MarketResourceDataLoader dataLoader;
	private final String tag=getClass().getName();
	
	ZenvaDorSuperMarketService zenvaDorSuperMarketService;
	
	public SuperMarketFragment() {
		super();
	}

	/**
	 * Keeps the service so that onStart can select its first page.
	 */
	public SuperMarketFragment(ZenvaDorSuperMarketService zenvaDorSuperMarketService) {
		super();
		this.zenvaDorSuperMarketService = zenvaDorSuperMarketService;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;
		Bundle args = getArguments();
		// Without arguments an empty View is returned and none of the list fields are set.
		if (args == null) {
			view = new View(getActivity());
		} else {
			// The layout and the category list's id both come from the arguments; noData and
			// list_content are looked up by fixed ids and may be absent, hence the null checks.
			int layoutIdP = args.getInt(layoutId);
			int contentViewIdP = args.getInt(contentViewId);
			view = inflater.inflate(layoutIdP, container, false);
			categoryListView = (ListView) view.findViewById(contentViewIdP);
			if (categoryListView != null) {
				categoryListView.setAdapter(getAdapter());
			}
			noData = view.findViewById(R.id.noData);
			listView = (ListView) view.findViewById(R.id.list_content);
			if (listView != null) {
				listView.setAdapter(resourceAdapter);
			}
		}
		return view;
	}

	@Override
	public void onStart() {
		// Page 0 is selected once per market screen, on the first start of one of its fragments.
		if(zenvaDorSuperMarketService!=null && flag!=zenvaDorSuperMarketService){
			flag=zenvaDorSuperMarketService;
			zenvaDorSuperMarketService.onPageSelected(0);
		}
		super.onStart();
	}

	/**
	 * Paging is delegated to the adapter; nothing happens before setResourceAdapter has been
	 * called.
	 */
	public void loadData() {
		if (resourceAdapter != null) {
			resourceAdapter.loadMore();
		}
	}

	public void clearData() {
		// The resource list is emptied in place rather than replaced.
		if (resourceData != null) {
			resourceData.resources.clear();
		}
	}
	
	public void setMarketCategoryToDataLoader(MarketCategoryEntity marketCategory) {
		if(this.dataLoader!=null){
			dataLoader.setMarketCategory(marketCategory);
		}
	}
	
	public void notifyDataSetChanged() {
		resourceAdapter.notifyDataSetChanged();
	}

	public void setDataLoader(MarketResourceDataLoader dataLoader) {
		
		this.dataLoader = dataLoader;
		
	}
	
	/**
	 * Shared by every instance: the service whose page 0 was last selected, compared by reference
	 * in onStart.
	 */
	private static ZenvaDorSuperMarketService flag;

	/**
	 * Expects setResourceData to have been called first.
	 */
	public boolean isHaveData() {
		
		return !(resourceData.resources.isEmpty());
	}

	public void setNoDataViewVisible(int visible) {
		if (noData != null) {
			noData.setVisibility(visible);
		}
	}

	public void setResourceData(ResourceData resourceData) {
		
		this.resourceData = resourceData;
	}

	public void setResourceAdapter(Adapter resourceAdapter) {
		
		this.resourceAdapter =  resourceAdapter;
	}
	
	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}
}
