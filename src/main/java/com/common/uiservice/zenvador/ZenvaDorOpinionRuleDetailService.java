/*
 * Edits a customized opinion column: its name, AND/OR keyword rule, matching, excluded and hint
 * keywords, and whether hints are shown. If the intent carries a category under "object",
 * OpinionCustomizedLoader fills opinionColumnEntity. Its callback then posts 10000, which
 * updateData uses to turn the keyword JSON arrays into semicolon-joined text and fill the form.
 * Each keyword field opens OpinionRuleKeyEditActivity, and the edited text is routed back by the
 * buttonId extra. On save, check validates the form and sets title, and then
 * OpinionCustomizedSaver sends the JSON built by makeJsonForSave. The returned column_id is put on
 * the entity, which goes back to the caller with result code 100.
 */
package com.common.uiservice.zenvador;

import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.OpinionCategoryEntity;
import com.common.entity.OpinionColumnEntity;
import com.common.parser.JsonParser;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.common.utils.Utils;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.OpinionRuleKeyEditActivity;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类详细
 */
public class ZenvaDorOpinionRuleDetailService extends AbstractUIService implements DataUpdateUIService<Object>,View.OnClickListener{
	private final String tag = this.getClass().getName();
	String title = "";
	/**
	 * "0" means AND (opinion_type_1) and "1" means OR (opinion_type_2). initUI overwrites this
	 * starting value.
	 */
	String keyword_rule = "0";//关系匹配
	String matchKeyword = "";
	String unMatchKeyword = "";
	String hintKeyword;
	/**
	 * "0" while the hint checkbox is checked and "1" while it is unchecked; sent as hint_status on
	 * save.
	 */
	String hintStatus = HINTSTATUS_SHOW;
	
	private static final String OPINIONTYPE_AND = "0";
	private static final String OPINIONTYPE_OR = "1";
	private static final String HINTSTATUS_SHOW = "0";
	private static final String HINTSTATUS_HIDDEN = "1";
	private static final String pattern = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
	/**
	 * Stays "0" for a new column; updateData replaces it with the loaded id. Sent as column_id on
	 * save.
	 */
	String column_id = "0";
	

	private BaseActivity baseActivity;
	
	/**
	 * Shared state: the loader fills it, updateData rewrites its keyword fields in place, and the
	 * save callback sets its id and name before returning it.
	 */
	OpinionColumnEntity opinionColumnEntity = new OpinionColumnEntity();
	
	EditText opinionTitle;
	TextView text_matchKeyword;
	TextView text_unMatchKeyword;
	TextView text_hintKeyword;
	
	TextView btn_matchKeywordEdit;
	TextView btn_unMatchKeywordEdit;
	TextView btn_hintKeywordEdit;
	
	RadioGroup keywordType;
	
	CheckBox text_hintStatus;

	String[] function_value;
	
	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);

		activity.setContentView(R.layout.opinion_rule_edit);
		this.baseActivity = (BaseActivity) activity;
		
		opinionTitle = (EditText)activity.findViewById(R.id.opinion_title);
		keywordType = (RadioGroup)activity.findViewById(R.id.opinion_type);
		
		//关键字类型切换
		keywordType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(R.id.opinion_type_1 == checkedId){
					keyword_rule=OPINIONTYPE_AND;
				}else if(R.id.opinion_type_2 == checkedId){
					keyword_rule=OPINIONTYPE_OR;
				}
				
			}
		});
		
		// The listener is registered before this call, so the check fires it and sets keyword_rule
		// to "1". A new column therefore defaults to OR.
		keywordType.check(R.id.opinion_type_2);
		
		//关键字控件
		text_matchKeyword = (TextView)activity.findViewById(R.id.opinion_matching_keyword);
		text_unMatchKeyword = (TextView)activity.findViewById(R.id.opinion_matching_unkeyword);
		text_hintKeyword = (TextView)activity.findViewById(R.id.opinion_hintword);
		
		text_matchKeyword.setOnClickListener(this);
		text_unMatchKeyword.setOnClickListener(this);
		text_hintKeyword.setOnClickListener(this);
		
		btn_matchKeywordEdit = (TextView)activity.findViewById(R.id.opinion_matching_keyword_edit);
		btn_unMatchKeywordEdit = (TextView)activity.findViewById(R.id.opinion_matching_unkeyword_edit);
		btn_hintKeywordEdit = (TextView)activity.findViewById(R.id.opinion_hintword_edit);
		
		btn_matchKeywordEdit.setOnClickListener(this);
		btn_unMatchKeywordEdit.setOnClickListener(this);
		btn_hintKeywordEdit.setOnClickListener(this);

		
		//关键字提示复选框
		text_hintStatus = (CheckBox)activity.findViewById(R.id.opinion_hintword_status);

		//提示关键字是否选中
		text_hintStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					text_hintStatus.setButtonDrawable(R.drawable.common_checkbox_img_on);
					hintStatus=HINTSTATUS_SHOW;
				}else{
					text_hintStatus.setButtonDrawable(R.drawable.common_checkbox_img_off);
					hintStatus=HINTSTATUS_HIDDEN;
				}
			}
		});
		
		// Without a category nothing is loaded, so the form starts empty and column_id stays "0".
		OpinionCategoryEntity opinionCategory = (OpinionCategoryEntity) activity.getIntent().getSerializableExtra("object");
		
		if(opinionCategory !=null){
			OpinionCustomizedLoader opinionCustomizedLoader = new OpinionCustomizedLoader(opinionCategory.getColumn_id(), UserCache.userEntity, baseActivity, 
					new Service(){
				@Override
				public Object service(Object param) throws Exception {
					// Message 10000 fills the form through updateData; 4000 is passed to the base
					// class by super.handle.
					UIUtils.sendMessage2Handler(handler, 10000);
					UIUtils.sendMessage2Handler(handler, 4000);
					return null;
				}
				
			});
			UIUtils.sendMessage2Handler(handler, 3000);
			opinionCustomizedLoader.loader();
		}
	}
	
	@Override
	public void handle(Message msg) {
		// Every message goes to the base handler first, including codes not matched below.
		super.handle(msg);
		switch (msg.what) {
			case 5000:{
				this.showPromptForTokenTimeout();
				break;
			}
			case 10000:{
				String url = (String) msg.obj;
				this.updateData(url);
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void updateData(Object data) {
		if(opinionColumnEntity!=null){
				try {
					// Parses run in order. If one throws, it and the fields after it keep their
					// raw JSON text, and the form then shows that text.
					opinionColumnEntity.setMatching_keyword(parserKeyword(opinionColumnEntity.matching_keyword));
					opinionColumnEntity.setMismatching_keyword(parserKeyword(opinionColumnEntity.mismatching_keyword));
					opinionColumnEntity.setHint_keyword(parserKeyword(opinionColumnEntity.hint_keyword));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			column_id = opinionColumnEntity.column_id;
			opinionTitle.setText(opinionColumnEntity.column_name);
			// A keyword_rule of "0" selects opinion_type_1; any other value, including null,
			// selects opinion_type_2. The check fires the listener, so keyword_rule follows the
			// loaded value.
			keywordType.check(OPINIONTYPE_AND.equals(opinionColumnEntity.keyword_rule)?R.id.opinion_type_1:R.id.opinion_type_2);
			text_matchKeyword.setText(opinionColumnEntity.matching_keyword);
			text_unMatchKeyword.setText(opinionColumnEntity.mismatching_keyword);
			text_hintKeyword.setText(opinionColumnEntity.hint_keyword);
			
			if(HINTSTATUS_SHOW.equals(opinionColumnEntity.hint_status)){
				text_hintStatus.setChecked(true);
				// The drawable is set directly because setChecked does not fire the listener when
				// the state is unchanged.
				text_hintStatus.setButtonDrawable(R.drawable.common_checkbox_img_on);
			}else{
				text_hintStatus.setChecked(false);
				text_hintStatus.setButtonDrawable(R.drawable.common_checkbox_img_off);
			}
		}
	}
	
	
	/**
	 * Turns '[{"keyword":"a"},{"keyword":"b"}]' into "a;b;", with a trailing separator after every
	 * entry. A null input gives "", and an entry without "keyword" throws JSONException.
	 */
	private String parserKeyword(String json) throws JSONException{
		if(json!=null){
			JSONArray ja = new JSONArray(json);
			StringBuffer sb = new StringBuffer();
			int size = ja.length();
			for(int i=0;i<size;i++){
				sb.append(ja.getJSONObject(i).getString("keyword"));
				sb.append(";");
			}
			return sb.toString();
		}
		return "";
		
	}


	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			@Override
			public Object service(Object value) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				return null;
			}
		};
		this.showTokenTimeoutDialog(serivce);
	}
	
	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureService = new TokenFailureService(activity);
		tokenFailureService.notifyTokenFailure(com.android.base.R.string.sessionTimeout,
				continueUse);
	}
	/**
	 * Uses the title set by check, so it must run after check. Returns "" if building the JSON
	 * throws.
	 */
	private String makeJsonForSave(){
		String json = "";
		try {
			JSONObject o = new JSONObject();
			o.put("opinion_scope", "2");
			// Reads the unit and user ids from UserCache.userEntity, which must be non-null.
			JSONObject aa = new JSONObject().put("company_id", UserCache.userEntity.getUnit_id()).put("user_id", UserCache.userEntity.getUser_id());
			o.put("author", aa);
			o.put("column_name", title);
			o.put("column_id", column_id);
			o.put("trade", "");
			o.put("keyword_rule", keyword_rule);

			JSONArray ja = new JSONArray();
			// The text "a;b;" splits into ["a","b"] because split drops trailing empty strings. An
			// empty field gives [""], which is sent as one entry with an empty keyword.
			String[] matcheKeyArray = text_matchKeyword.getText().toString().trim().split(";");
			int size = matcheKeyArray.length;
			for(int i=0;i<size;i++){
					JSONObject temp = new JSONObject();
					temp.put("keyword", matcheKeyArray[i]);
					ja.put(temp);
			}
			o.put("matching_keyword", ja);
			
			ja = new JSONArray();
			matcheKeyArray = text_unMatchKeyword.getText().toString().trim().split(";");
			size = matcheKeyArray.length;
			for(int i=0;i<size;i++){
					JSONObject temp = new JSONObject();
					temp.put("keyword", matcheKeyArray[i]);
					ja.put(temp);
			}
			o.put("mismatching_keyword", ja);
			
			o.put("hint_status", hintStatus);
			
			ja = new JSONArray();
			matcheKeyArray = text_hintKeyword.getText().toString().trim().split(";");
			size = matcheKeyArray.length;
			for(int i=0;i<size;i++){
					JSONObject temp = new JSONObject();
					temp.put("keyword", matcheKeyArray[i]);
					ja.put(temp);
			}
			o.put("hint_keyword", ja);
			
			json = o.toString();

		} catch (JSONException e) {
		}
		
		return json;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){		
			case R.id.opinion_matching_keyword:
			case R.id.opinion_matching_keyword_edit:
			case R.id.opinion_matching_unkeyword:
			case R.id.opinion_matching_unkeyword_edit:
			case R.id.opinion_hintword:
			case R.id.opinion_hintword_edit:{
				// Each of the six keyword labels and edit buttons opens the editor for its own
				// field.
				edit(v.getId());
				break;
			}
			default:break;
		}
		
	}
	
	private void edit(int btnId){
		Intent in = new Intent();
		in.setClass(activity,
				OpinionRuleKeyEditActivity.class);
		switch(btnId){
			case R.id.opinion_matching_keyword:
			case R.id.opinion_matching_keyword_edit:{
				//参数
				in.putExtra("content", text_matchKeyword.getText().toString());
				// flag is true only for matching keywords. keyType is "1" for matching, "2" for
				// excluded and "3" for hint keywords.
				in.putExtra("flag", true);
				in.putExtra("keyType", "1");
				break;
			}
			case R.id.opinion_matching_unkeyword:
			case R.id.opinion_matching_unkeyword_edit:{
				//参数
				in.putExtra("content", text_unMatchKeyword.getText().toString());
				in.putExtra("flag", false);
				in.putExtra("keyType", "2");
				break;
			}
			case R.id.opinion_hintword:
			case R.id.opinion_hintword_edit:{
				//参数
				in.putExtra("content", text_hintKeyword.getText().toString());
				in.putExtra("flag", false);
				in.putExtra("keyType", "3");
				break;
			}
		}
		
		// The clicked id travels with the request so that onActivityResult can pick the field to
		// update.
		in.putExtra("buttonId", btnId);
		activity.startActivityForResult(in, 20);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are not checked; any returned data is routed by its
		// buttonId. A null or empty key clears the field, and an unknown id (default 0) changes
		// nothing.
		if(data != null){
			String key = data
					.getStringExtra("key");
			//空判断
			if(key == null || "".equals(key)){
				key = "";
			}
			
			int buttonId = data.getIntExtra("buttonId",0);
			switch(buttonId){
				case R.id.opinion_matching_keyword:
				case R.id.opinion_matching_keyword_edit:{
					text_matchKeyword.setText(key);
					break;
				}
				case R.id.opinion_matching_unkeyword:
				case R.id.opinion_matching_unkeyword_edit:{
					text_unMatchKeyword.setText(key);
					break;
				}
				case R.id.opinion_hintword:
				case R.id.opinion_hintword_edit:{
					text_hintKeyword.setText(key);
					break;
				}
			}

		}
	}
	

	@Override
	public int getOptionsActionsID() {
		return R.menu.save_options_actions;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		// Items other than home and save return false.
		boolean handled = true;
		switch (item.getItemId()) {
		// 点击返回按钮
		case android.R.id.home:{
			activity.onBackPressed();
			break;
		}

		case R.id.save:{
			// 增加数据检查
			boolean flag = check();

			// 检查通过后，保存
			if (flag) {
				OpinionCustomizedSaver opinionCustomizedSaver = new OpinionCustomizedSaver(UserCache.userEntity, baseActivity,
						new Service() {
							@Override
							public Object service(Object param) throws Exception {
								// The reply must be a JSON string whose column_id value is an
								// Integer, otherwise the cast fails. The new id and the checked
								// title go onto the entity, which is returned under "object".
								String result = (String) param;  
								Integer column_id = (Integer) JsonParser.newInstance().getValueFromJsonByKey(result, "column_id");
								String valueOf = String.valueOf(column_id);
								opinionColumnEntity.setColumn_id(valueOf);
								opinionColumnEntity.setColumn_name(title);
								Intent in = new Intent();
								in.putExtra("object", opinionColumnEntity);
								activity.setResult(100, in);
								activity.finish();
								return null;
							}

						});
				opinionCustomizedSaver.loader();
			}
			break;

		}
		default:{
			handled = false;
			break;
		}

		}
		return handled;
	}

	// 保存前的数据验证
	private boolean check(){
		boolean flag = false;
		title = opinionTitle.getText().toString().trim();
		if (title == null || "".equals(title)) {
			UIUtils.showMsg(activity, "请输入"
					+ activity.getResources().getString(
							R.string.opinion_column_name));
		} else if (title != null && !"".equals(title) && title.length()>10) {
			UIUtils.showMsg(activity, activity.getResources().getString(
					R.string.opinion_column_name_notice));
		} else if (!Utils.RegexName(title, pattern)) {
			UIUtils.showMsg(activity, activity.getResources().getString(
					R.string.opinion_column_name_notice));
		}  else {
			
			matchKeyword = text_matchKeyword.getText().toString().trim();
			
			if (matchKeyword == null || "".equals(matchKeyword)) {
				UIUtils.showMsg(
						activity,
						"请输入"
								+ activity
										.getResources()
										.getString(
												R.string.opinion_matching_keyword));
			} else{
				flag = true;
			}
		}
		
		return flag;
	}
	
	
	/**
	 * Loads one column by id.
	 */
	class OpinionCustomizedLoader extends AbstractDataLoader {
		private String column_id;

		OpinionCustomizedLoader(String column_id, User user,
				BaseActivity activity, Service service) {
			super(activity, user, service);
			this.column_id = column_id;
		}

		@Override
		public void run() {
			Map<String, String> para = new HashMap<String, String>();
			para.put("column_id", column_id);
			String url = this.getUrl(R.string.loadOpinionCustomized);
			Parameters parameters = new Parameters(url, para);
			// Fills the outer opinionColumnEntity directly rather than a copy of its own.
			super.load(parameters, opinionColumnEntity);
		}

	
	}
	
	class OpinionCustomizedSaver extends AbstractDataLoader {

		OpinionCustomizedSaver(User user, BaseActivity activity,
				Service service) {
			super(activity, user, service);
		}

		@Override
		public void run() {
			String url = this.getUrl(R.string.saveOpinionCustomized);
			String param = makeJsonForSave();
			// The JSON from makeJsonForSave is appended after "&json=" on the save URL; the
			// callback then receives the reply.
			super.loadForJsonResult(url+"&json="+param);
		}

	}
}
