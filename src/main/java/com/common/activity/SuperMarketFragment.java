/*
 * List fragment whose layout and category-list ids come from its arguments. The caller injects the
 * category adapter, the resource adapter, the data loader and the ResourceData through setters
 * before use. onCreateView binds the adapters to the two lists it finds, and the other public
 * methods forward to the injected objects, so calling them before injection throws.
 */
package com.common.activity;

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
import com.norvenix.literary.activity.R;

public class SuperMarketFragment extends Fragment{
	public static final String contentViewId = "contentViewId";

	public static final String layoutId = "layoutId";
	public ListView listView;
	public ListView categoryListView;
	private View noData;

	private final String tag = getClass().getName();

	/**
	 * Static, so all instances share it. The first onStart sets it true, and it stays true.
	 */
	private static boolean flag = false;
	
	private ListAdapter adapter;
	private MarketResourceDataLoader dataLoader;
	private ResourceData resourceData;
	private Adapter resourceAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		final Bundle b = getArguments();
		if(b == null){
			// With no arguments, an empty placeholder View is returned and no list is bound.
			return new View(getActivity());
		}
		int resourceId = b.getInt(layoutId);
		int contentId = b.getInt(contentViewId);
		final View rootView = inflater.inflate(resourceId, container, false);
		
		categoryListView = ((ListView) rootView.findViewById(contentId));
		
		if(categoryListView != null){
			// getAdapter returns whatever setAdapter stored before this call, or null if it was
			// never set.
			categoryListView.setAdapter(getAdapter());
		}
		noData = rootView.findViewById(R.id.noData);
		listView = (ListView) rootView.findViewById(R.id.list_content);
		if (listView != null) {
			// resourceAdapter has to be set before the view is created, or the list is bound to
			// null.
			listView.setAdapter(resourceAdapter);
		}
		return rootView;
	}
	
	@Override
	public void onStart() {
		if (!flag) {
			flag = true;
		}
		super.onStart();
	}
	
	public void loadData(){
		resourceAdapter.loadMore();
	}
	
	public void clearData(){
		// Clears the list inside the shared ResourceData object, so every holder of that object
		// sees it emptied.
		resourceData.resources.clear();
	}
	
	public void setMarketCategoryToDataLoader(MarketCategoryEntity category){
		dataLoader.setMarketCategory(category);
	}
	
	public void notifyDataSetChanged(){
		resourceAdapter.notifyDataSetChanged();
	}
	
	public void setDataLoader(MarketResourceDataLoader dataLoader){
		this.dataLoader = dataLoader;
	}
	
	
	public boolean isHaveData(){
		return !resourceData.resources.isEmpty();
	}
	
	public void setNoDataViewVisible(int visibility){
		// Does nothing until onCreateView has found a view with the noData id.
		if(noData != null){
			noData.setVisibility(visibility);
		}
	}
	
	
	
	public void setResourceData(ResourceData resourceData) {
		this.resourceData = resourceData;
	}

	public void setResourceAdapter(Adapter resourceAdapter) {
		this.resourceAdapter = resourceAdapter;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}
}
