/*
 * Lets the user enter a plan title, pick start and end dates and save the plan to the server.
 * initUI connects each date field to a date dialog that writes the chosen day back into that
 * field. The save menu item posts message 10, and handle calls save. save checks the dates, builds
 * a PlanDataSave loader and runs it, and the loader's callback closes the screen. On a token
 * timeout the dialog offers to run that same loader again.
 */
package com.common.uiservice.zenvador;

import android.app.DatePickerDialog;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.PlanEditService;
import com.common.utils.DateUtils;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加编辑计划
 */

public class ZenvaDorPlanEditService extends AbstractViewPagerUIService
		implements PlanEditService {
	private final String tag = this.getClass().getName();

	private PlanDataSave planDataSave;
	private BaseActivity baseActivity;// 当前Activity

	private PlanEntity plan;

	private EditText start, end, title;

	String begin, over;

	/**
	 * One dialog field serves both date inputs. Each click replaces it, and the listener cancels
	 * whichever dialog is current.
	 */
	DatePickerDialog date_dlg;
	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.plan_add_edit);
		start = (EditText)activity.findViewById(R.id.start);
		title = (EditText)activity.findViewById(com.pelteria.R.id.title);
		end = (EditText)activity.findViewById(com.pelteria.R.id.end);
		start.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				
				date_dlg = UIUtils.createDateDialog(activity, new DatePickerDialog.OnDateSetListener()
				{
					

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						// DatePicker months start at zero, hence the +1. The parts are not
						// zero-padded, so the fifth of March is written as year-3-5.
						start.setText(year + "-" 
						+ (monthOfYear + 1) + "-" + dayOfMonth);
						date_dlg.cancel();
					}

					
				});
			}});
		end.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				
				date_dlg = UIUtils.createDateDialog(activity, new DatePickerDialog.OnDateSetListener()
				{
					

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						end.setText(year + "-" 
						+ (monthOfYear + 1) + "-" + dayOfMonth);
						date_dlg.cancel();
					}

					
				});
			}});
	}
	

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 10:
			save();
			break;

		case 5000:
			showPromptForTokenTimeout();
			break;

		default:
			break;
		}
	}

	@Override
	public void save() {
		// A new PlanEntity is built on every save from the trimmed field text.
		plan = new PlanEntity();
		
		plan.startTime = start.getText().toString().trim();
		plan.endTime = end.getText().toString().trim();
		plan.title = title.getText().toString().trim();
		// Nothing is sent when a date is missing or the end comes before the start.
		if (!checkDate(plan.startTime, plan.endTime)) {
			UIUtils.showMsg(activity, "请选择开始时间和结束时间，结束时间不能早于开始时间");
			return;
		}

		Data data = new Data();
		planDataSave = new PlanDataSave(UserCache.userEntity, plan, data,
				baseActivity, new Service() {

					@Override
					public Object service(Object object) throws Exception {
						// On success 4000 is sent, pairing with the 3000 sent just before the
						// request, and then the screen closes.
						UIUtils.sendMessage2Handler(handler, 4000);
						activity.finish();
						return null;
					}
				});
		UIUtils.sendMessage2Handler(handler, 3000);
		planDataSave.loader();
	}

	/**
	 * 要求结束时间不早于开始时间
	 * */
	private boolean checkDate(String start,String end){
		// Null or empty dates fail. Otherwise DateUtils.formatDate converts both dates to numbers
		// for comparison, so equal start and end dates pass and only a start later than the end
		// fails.
		if(end == null || start == null)
			return false;
		if("".equals(end) || "".equals(start))
			return false;
		
		long start_date = DateUtils.formatDate(start);
		long end_date = DateUtils.formatDate(end);
		if(start_date > end_date)
			return false;
		return true;
	}
	/**
	 * 保存计划数据
	 * 
	 */
	class PlanDataSave extends AbstractDataLoader {

		private PlanEntity planEntity;

		PlanDataSave(User user, PlanEntity planEntity, Data data,
				BaseActivity activity, final Service service) {
			super(activity, user, service,data);

			this.planEntity = planEntity;
		}

		@Override
		public void run() {
			// The title, startTime and endTime are sent to the savePlan URL, and the response is
			// loaded into the inherited data field.
			Map<String, String> para = new HashMap<String, String>();
			para.put("title", this.planEntity.getTitle());
			para.put("startTime", this.planEntity.getStartTime());
			para.put("endTime", this.planEntity.getEndTime());

			String url = getUrl(R.string.savePlan);
			Log.i(tag, "url = " + url);
			Parameters parameters = new Parameters(url, para);

			super.load(parameters, data);

		}
	}

	@Override
	public void showMessage(String errorMessage) {

	}

	/**
	 * 提示token已过期
	 */
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {

			@Override
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				// This reruns the loader created by the last save, so the retry depends on save
				// having run before the timeout.
				planDataSave.loader();
				return null;
			}

		};
		showTokenTimeoutDialog(serivce);
	}

	/**
	 * 
	 * 功能: token过期时显示提示框， 服务二级确认跟确认操作相关的跳转
	 * 
	 * @param continueUse
	 *            ，二级跳转的操作
	 */
	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailure = new TokenFailureService(activity);
		tokenFailure.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	@Override
	public int getOptionsActionsID() {
		return R.menu.save_options_actions;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackPressed();
			break;
		case R.id.save:
			// handle turns message 10 into a call to save.
			UIUtils.sendMessage2Handler(handler, 10);
			break;
		default:
			break;
		}
		return true;

	}

}
