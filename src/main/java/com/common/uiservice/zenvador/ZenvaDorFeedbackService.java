/*
 * Runs a feedback form screen. initUI binds the form views and wires clicks and touches, then
 * loadModules fetches a module list whose first id becomes the function id sent with every
 * submission. save() builds a FeedbackEntity from the three text fields and validates it with
 * check(). If the fields pass, FeedbackDataSave posts them to the saveFeedback URL. Message 5000
 * opens a token-timeout dialog whose continue action reruns the FeedbackDataSave instance stored
 * by the latest save. Touching any field clears all three error labels.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.FeedbackEntity;
import com.common.entity.FeedbackModulesData;
import com.common.entity.FeedbackModulesEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenvaDorFeedbackService extends AbstractUIService implements View.OnClickListener, View.OnTouchListener {
	// 提需求：1  提意见：2
	private static final String FEEDTYPE_R = "1";
	private static final String FEEDTYPE_A = "2";

	
	private final String tag = getClass().getName();
	
	EditText contact, content, title;
	/**
	 * check() fills the first three with trimmed copies of the field text, but save() sends the
	 * untrimmed text. feedType keeps FEEDTYPE_R only until initUI overwrites it with the intent
	 * extra.
	 */
	String feedContact = "", feedTitle = "", feedContent = "", feedType = FEEDTYPE_R;
	/**
	 * Sent as module_id. It stays "0" when the module list comes back empty or hasn't arrived
	 * before the user saves.
	 */
	String function = "0";
	
	// 保存反馈意见数据
	FeedbackDataSave feedbackDataSave;
	Map<Integer, String> feedbackTypeMap;
	
	/**
	 * Loaded in initUI; check() plays it on whichever error label it fills.
	 */
	private Animation shake;
	private TextView top_title, close_icon, save, close_text;
	private TextView contact_error, content_error, title_error;
	private BaseActivity baseActivity;

	@Override
	public void initUI() {
    	activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    	activity.getActionBar().setDisplayShowHomeEnabled(false);
		
    	CommonUI.setActionBarBackground(activity);
		// The cast requires the host to be a BaseActivity, because both loaders take one.
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.feedback);
		top_title = (TextView)activity.findViewById(R.id.top_title);
		close_icon = (TextView)activity.findViewById(R.id.close_icon);
		save = (TextView)activity.findViewById(R.id.save);
		shake = AnimationUtils.loadAnimation(activity, R.anim.shake); // 加载动画
		
		Map<String, String> feedbackTypeMap = new HashMap<String, String>();
		feedbackTypeMap.put(FEEDTYPE_R, "提需求");
		feedbackTypeMap.put(FEEDTYPE_A, "提意见");
		// When the layout has its own save view, the action bar is hidden and the in-layout
		// buttons are used. Otherwise saving goes through the options menu from
		// getOptionsActionsID.
		if(save!=null) {
			ActionBar bar = activity.getActionBar();
			if(bar!= null) {
				bar.hide();
			}
			save.setOnClickListener(this);
			close_icon.setOnClickListener(this);
			// This runs before feedType is read from the intent, so the title text is looked up
			// with the default FEEDTYPE_R.
			top_title.setText(feedbackTypeMap.get(feedType));
		}
		
		// getStringExtra returns null when the "type" extra is absent. That null is then what
		// save() sends as "type".
		feedType = activity.getIntent().getStringExtra("type");
		contact = (EditText)activity.findViewById(R.id.feedback_contact);
		title = (EditText)activity.findViewById(R.id.feedback_title);
		content = (EditText)activity.findViewById(R.id.feedback_content);
		
		title_error = (TextView)activity.findViewById(R.id.title_error);
		content_error = (TextView)activity.findViewById(R.id.content_error);
		contact_error = (TextView)activity.findViewById(R.id.contact_error);
		
		// All three fields share onTouch, which returns false so the EditText still handles the
		// touch.
		title.setOnTouchListener(this);
		contact.setOnTouchListener(this);
		content.setOnTouchListener(this);
		
		loadModules();
	}
	
	private void loadModules(){
		FeedbackModulesData feedbackModulesData = new FeedbackModulesData();
		FeedbackModulesLoader feedbackModulesLoader = new FeedbackModulesLoader(
				UserCache.userEntity, baseActivity, 
				feedbackModulesData, new Service() {
					
					@Override
					public Object service(Object obj) throws Exception {
						
						// The loader fills this same feedbackModulesData instance before the
						// callback runs, so the list is read here.
						List<FeedbackModulesEntity> modules = feedbackModulesData.modules;
						
						// Only the first module's id is kept. An empty list leaves function at
						// "0".
						if(modules.size()!=0){
							FeedbackModulesEntity FeedbackModulesEntity = 
									modules.get(0);
							function = FeedbackModulesEntity.getId();
						}
						return null;
					}
				});
		// Message 3000 is posted before the load starts; the loader posts 4000 to the activity
		// handler when load returns true.
		UIUtils.sendMessage2Handler(handler, 3000);
		feedbackModulesLoader.loader();
	}
	
	/**
	 * The entity takes the raw field text before validation, so a failed check() discards it
	 * unsent.
	 */
	private void save(){
		FeedbackEntity feedbackEntity = new FeedbackEntity();
		
		feedbackEntity.type = feedType;
		feedbackEntity.topic = title.getText().toString();
		feedbackEntity.content = content.getText().toString();
		feedbackEntity.contact = contact.getText().toString();
		feedbackEntity.functionId = function;
		
		if (!check()) {
			// Validation failed; check() has already set an error label, and only message 4000 is
			// posted.
			UIUtils.sendMessage2Handler(handler, 4000);
		} else {
			
			UIUtils.sendMessage2Handler(handler, 3000);
			
			final Data data = new Data();
			// Stored in a field so that showPromptForTokenTimeout can rerun exactly this
			// submission.
			feedbackDataSave = new FeedbackDataSave(UserCache.userEntity, feedbackEntity, 
					baseActivity,
					data, new Service() {
				
				@Override
				public Object service(Object obj) throws Exception {
					
					// On success, 4000 is posted, then 10001 carrying the thank-you text.
					UIUtils.sendMessage2Handler(handler, 4000);
					UIUtils.sendMessage2Handler(handler, 10001, "保存成功，谢谢您!!");
					return null;
				}
			});
			feedbackDataSave.loader();
		}
		
	}
	
	@Override
	public void showPromptForTokenTimeout(){
		
		Service serivce = new Service() {
			
			@Override
			public Object service(Object obj) throws Exception {
				
				UIUtils.sendMessage2Handler(handler, 3000);
				// Reuses the stored loader, so the resent entity is the one built by the last
				// save().
				feedbackDataSave.loader();
				return null;
			}
		};
		
		showTokenTimeoutDialog(serivce);
	}
	
	public void showTokenTimeoutDialog(Service continueUse){
		
		new TokenFailureService(activity).notifyTokenFailure(
				com.android.base.R.string.sessionTimeout, continueUse);
	}
	
	class FeedbackDataSave extends AbstractDataLoader {
		private Data data;
		private FeedbackEntity feedbackEntity;

		FeedbackDataSave(User user, FeedbackEntity feedbackEntity, BaseActivity activity,
				 Data data, Service service) {
			super(activity, user, service);
			this.feedbackEntity = feedbackEntity;
			this.data = data;
		}
		
		@Override
		public void run() {
			// These map keys are the request parameter names; functionId goes out as module_id.
			Map<String, String> para = new HashMap<String, String>();
			para.put("type", feedbackEntity.getType());
			para.put("topic", feedbackEntity.getTopic());
			para.put("content", feedbackEntity.getContent());
			para.put("contact", feedbackEntity.getContact());
			para.put("module_id", feedbackEntity.getFunctionId());
			
			String url = getUrl(R.string.saveFeedback);
			Parameters parameters = new Parameters(url, para);
			// The server response is parsed into the Data object handed in by save().
			super.load(parameters, data);
		}
		
	}
	
	class FeedbackModulesLoader extends AbstractDataLoader {
		private FeedbackModulesData feedbackModulesData;

		FeedbackModulesLoader(User userEntity, BaseActivity activity,
				FeedbackModulesData feedbackModulesData,
				Service service) {

			super(activity, userEntity, service);
			this.feedbackModulesData = feedbackModulesData;
		}

		public void run() {
			
			String url = getUrl(R.string.loadModules);
			Parameters parameters = new Parameters(url);
			
			// The "modules" element is parsed into feedbackModulesData.modules, using a fresh
			// FeedbackModulesEntity as the item type.
			if (super.load(parameters, feedbackModulesData, 
					"modules",
					new FeedbackModulesEntity(), 
					feedbackModulesData.modules,
					null)) {
				
				 UIUtils.sendMessage2Handler(activity.getHandler(), 4000);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_icon: {
				activity.finish();
				break;
			}
			case R.id.save: {
				// Message 3000 is posted here, and save() posts 3000 again when validation passes.
				UIUtils.sendMessage2Handler(handler, 3000);
				save();
				break;
			}
		}
	}
	
	@Override
	public void handle(Message msg) {
		switch (msg.what) {
			// Token超时
			case 5000: {
				showPromptForTokenTimeout();
				break;
			}
		}
	}
	
	/**
	 * Fields are checked in the order title, content, contact, and checking stops at the first
	 * failure, so each call sets at most one error label. Limits apply after trimming: title 50,
	 * content 200, contact 30 characters. Example: a title of 51 characters after trim fails with
	 * feedback_title_notice, and content is not checked.
	 */
	private boolean check() {
		feedTitle = title.getText().toString().trim();
		if(TextUtils.isEmpty(feedTitle)){
			title_error.setText(activity.getResources().getString(R.string.feedback_title_hint));
			title_error.startAnimation(shake);
			return false;
		}else if(!TextUtils.isEmpty(feedTitle) && feedTitle.length() > 50){
			title_error.setText(activity.getResources().getString(R.string.feedback_title_notice));
			title_error.startAnimation(shake);
			return false;
		}
		
		
		feedContent = content.getText().toString().trim();
		if(TextUtils.isEmpty(feedContent)){
			// Only the content message gets the "请输入" prefix added in code.
			content_error.setText("请输入"+activity.getResources().getString(R.string.feedback_content_hint));
			content_error.startAnimation(shake);
			return false;
		}else if(!TextUtils.isEmpty(feedContent) && feedContent.length() > 200){
			content_error.setText(activity.getResources().getString(R.string.feedback_content));
			content_error.startAnimation(shake);
			return false;
		}
		
		feedContact = contact.getText().toString().trim();
		if(TextUtils.isEmpty(feedContact)){
			contact_error.setText(activity.getResources().getString(R.string.feedback_contact_hint));
			contact_error.startAnimation(shake);
			return false;
		}else if(!TextUtils.isEmpty(feedContact) && feedContact.length() > 30){
			contact_error.setText(activity.getResources().getString(R.string.feedback_contact_notice));
			contact_error.startAnimation(shake);
			return false;
		}

		return true;
	}
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on any of the three fields clears every label, not just its own.
		contact_error.setText("");
		title_error.setText("");
		content_error.setText("");
		return false;
	}

	@Override
	public int getOptionsActionsID() {
		return R.menu.save_options_actions;
	}
	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				activity.onBackPressed();
				break;
			}
			case R.id.save: {
				save();
				break;
			}
			default:
		}
		return true;
	}

	
}
