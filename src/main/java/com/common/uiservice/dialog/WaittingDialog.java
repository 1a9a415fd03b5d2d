/*
 * Builds a translucent, untitled wait dialog from a given layout the first time showWaitDialog
 * runs and sets its hint text then. Later calls only re-show that same instance, and
 * closeWaitDialog cancels it without discarding it.
 */
package com.common.uiservice.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.pelteria.R;

public class WaittingDialog {
	private Activity activity;
	private AlertDialog dialog;
	private String hint;
	private TextView hintTextView;
	private int styleLayoutId;
	public WaittingDialog(Activity activity,int styleLayoutId) {
		this.activity = activity;
		this.hint = this.activity.getResources().getString(R.string.waittingHintLoadData);
		this.styleLayoutId = styleLayoutId;
	}
	
	public  void createWaitDialog(){
		dialog = new AlertDialog.Builder(activity,android.R.style.Theme_Translucent_NoTitleBar).create();
		dialog.show();
		dialog.setContentView(this.styleLayoutId);
		this.hintTextView = (TextView)dialog.findViewById(R.id.hint_text);
		dialog.setCanceledOnTouchOutside(false); 
	}
	
	public void showWaitDialog(){
		if(dialog == null){
			createWaitDialog();
			// The hint is written only when the dialog is first created, so setText2Dialog takes
			// effect only before the first showWaitDialog.
			if((hint != null)&&(hintTextView !=null)){
				hintTextView.setText(hint);
			}
		}else{
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
	
	public void closeWaitDialog(){
		if((  dialog != null)&&dialog.isShowing()){
			dialog.cancel();
		}
	}
	public void setText2Dialog(String hint){
		this.hint = hint;
	}
}
