/*
 * A loading dialog with an animated icon and a message. onCreate inflates dialog_wait, finds the
 * two views and loads the animation; show then starts the animation and writes the stored text.
 * setContent may be called before or after showing, because the text is kept in contentString and
 * also applied right away once the view exists.
 */
package com.norvenix.literary.web;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenix.literary.activity.R;

public  class WaitDialog extends Dialog {
	private ImageView icon;
	private TextView content;
	/**
	 * Default text shown until setContent is called.
	 */
	private String contentString = "loading...";
	
	private Context mContext;
	
	public WaitDialog(Context context) {
		super(context,R.style.normal_dialog);
		this.mContext = context;
	}
	
	private void initWidget(){
		icon = (ImageView) findViewById(R.id.dialog_wait_icon);
		content = (TextView) findViewById(R.id.dialog_wait_content);
	}
	private Animation animation = null;
	private void init(){
		animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
	}
	private void setAnimation(){
		icon.startAnimation(animation);
	}
	
	public void setContent(String contentText){
		contentString = contentText;
		if(content != null){
			content.setText(contentString);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		initWidget();
		init();
	}
	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so icon, content and animation exist
		// before they are used below.
		super.show();
		setAnimation();
		content.setText(contentString);
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
