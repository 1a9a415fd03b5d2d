/*
 * Shows one opinion's title, date and HTML body in a zoomable web view, with no ink layer. initUI
 * reads the OpinionEntity from the intent extras, binds the views, enables zoom with a 300 percent
 * starting scale, and starts OpinionDetailLoader. The loader's callback posts message 10000, which
 * handle routes through updateData to showView. Message 5000 goes to showPromptForTokenTimeout,
 * which passes a continue action to TokenFailureService together with the session-timeout text.
 */
package com.common.uiservice.zenvador;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.OpinionEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorOpinionDetailService extends AbstractUIService
		implements DataUpdateUIService<Object> {

	private final String tag = getClass().getName();
	private BaseActivity baseActivity;
	private OpinionEntity opinionEntity;
	private TextView text_title;
	private TextView text_time;
	private TextView text_publish;
	private WebView text_content;

	@Override
	public void initUI()
	{
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.opinion_detail);
		Bundle bundle = activity.getIntent().getExtras();
		// Without extras, opinionEntity stays null, yet the loader and showView below read it.
		if (bundle != null)
		{
			opinionEntity = (OpinionEntity) bundle.getSerializable("object");
		}
		text_title = (TextView) activity.findViewById(R.id.wlyq_detail_title);
		text_time = (TextView) activity.findViewById(R.id.wlyq_detail_time);
		text_publish = (TextView) activity.findViewById(R.id.wlyq_detail_publish);
		text_content = (WebView) activity.findViewById(R.id.wlyq_detail_content);
		text_content.getSettings().setBuiltInZoomControls(true);
		text_content.getSettings().setSupportZoom(true);
		// The scale is a percentage, so the page starts at three times its size; the zoom settings
		// above let the reader change it.
		text_content.setInitialScale(300);

		OpinionDetailLoader loader = new OpinionDetailLoader(opinionEntity, UserCache.userEntity, baseActivity,
				new Service() {
					@Override
					public Object service(Object object) throws Exception {
						// Runs once loading is done: 10000 makes handle draw the page, and 4000 is
						// posted after it.
						UIUtils.sendMessage2Handler(handler, 10000);
						UIUtils.sendMessage2Handler(handler, 4000);
						return null;
					}
				}
		);
		loader.loader();
	}

	@Override
	public void handle(Message msg)
	{
		switch(msg.what)
		{
		case 5000 :
			showPromptForTokenTimeout();
			break;
		case 10000:
			String response = (String)msg.obj;
			updateData(response);
			break;
		}
	}

	@Override
	public void updateData(Object notifyObj)
	{
		// The argument is not used; all text comes from opinionEntity.
		showView();
	}

	@Override
	public void showPromptForTokenTimeout()
	{
		// The action handed to TokenFailureService only posts message 3000 to this page's handler.
		Service service = new Service() {

			@Override
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				return null;
			}
		};


		showTokenTimeoutDialog(service);
	}

	public void showTokenTimeoutDialog(Service continueUse)
	{
		TokenFailureService tokenFailureService = new TokenFailureService(activity);

		tokenFailureService.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	private void showView()
	{
		text_title.setText(opinionEntity.getOpinion_name().trim());
		// A missing or empty date clears the label rather than showing the prefix alone.
		if (opinionEntity.getDate() != null && !"".equals(opinionEntity.getDate()))
		{
			text_time.setText("日期:" + opinionEntity.getDate());
		} else {
			text_time.setText("");
		}
		
		// The HTML string is loaded with an empty base URL as UTF-8 text, and the scroll bars are
		// drawn over the content at the view's edge.
		text_content.loadDataWithBaseURL("", opinionEntity.content, "text/html","UTF-8", "");
		text_content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		boolean handled = false;
		// Only the home item is handled, as back; other items return false.
		switch (item.getItemId())
		{
		// com.norvenix.literary.activity.R.id.home的按钮
		case android.R.id.home:
			activity.onBackPressed();
			handled = true;
			break;
		}
		return handled;
	}

	class OpinionDetailLoader extends AbstractDataLoader
	{
		private OpinionEntity opinionEntity;
		public OpinionDetailLoader(OpinionEntity opinionEntity, User user,
                                   BaseActivity baseActivity, Service Service) {
			super(baseActivity, user, Service);
			this.opinionEntity = opinionEntity;
		}

		@Override
		public void run()
		{
			// The detail is requested by opinion id from the loadOpinionDetail URL, and the entity
			// is handed to load along with the parameters.
			Map<String, String> para = new HashMap<String, String>();
			para.put("opinion_id", opinionEntity.getOpinion_id());
			String url = getUrl(R.string.loadOpinionDetail);
			Parameters params = new Parameters(url, para);
			super.load(params, opinionEntity);
		}
	}
}
