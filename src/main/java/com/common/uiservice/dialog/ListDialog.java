/*
 * Shows an AlertDialog whose body is an inflated layout holding a ListView and optional clickable
 * TextViews. Call setAdapter, then createDialog, then refresh or close as needed. createDialog
 * wires each listed button to the shared listener and gives the list the stored adapter.
 */
package com.common.uiservice.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvenix.literary.activity.R;

public class ListDialog {
	private Activity activity;
	private BaseAdapter adapter;
	private AlertDialog dialog;
	private View.OnClickListener viewClickListener;
	private int dialogLayout;
	private int[] buttonIds;
	private int listViewId;
	private ListView listView;
	public TextView noData;
	public ListDialog(View.OnClickListener viewClickListener,int dialogLayout,int[] buttonIds,int listViewId,Activity activity) {
		this.viewClickListener  =viewClickListener;
		this.dialogLayout = dialogLayout;
		this.buttonIds = buttonIds;
		this.listViewId = listViewId;
		this.activity = activity;
	}
	
	@SuppressWarnings("static-access")
	public void createDialog(){
		dialog = new AlertDialog.Builder(activity).create();
		// The dialog is shown before setContentView so that the inflated layout replaces the
		// content the AlertDialog installs when first shown.
		dialog.show();
		LayoutInflater factory = LayoutInflater.from(activity);
		final View view = factory.inflate(dialogLayout, null);
		dialog.setContentView(view);
		// The lookup always uses R.id.noData, whatever layout is passed, and gives null when the
		// layout lacks that id.
		this.noData = (TextView)view.findViewById(R.id.noData);
		if(buttonIds !=null){
			for(int i=0; i<buttonIds.length;i++){
				TextView tv = (TextView)view.findViewById(buttonIds[i]);
				// Ids that are absent from the layout are skipped instead of failing.
				if(tv !=null){
					tv.setOnClickListener(viewClickListener);
				}
			}
		}
		this.listView = (ListView)view.findViewById(listViewId);
		// This attaches whatever adapter setAdapter stored, so setAdapter must come first for the
		// list to get one; refresh also relies on it.
		listView.setAdapter(this.adapter);
	}
	public void refresh(){
		this.adapter.notifyDataSetChanged();
	}
	
	public void close(){
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	public ListView getListView() {
		return listView;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
