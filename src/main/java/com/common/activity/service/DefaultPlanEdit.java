/*
 * Plan-edit service that shows any "message" string from the launching intent's extras during init
 * and routes menu selections to the plan-edit UI service. The back key finishes the activity and
 * is reported as handled, while other keys fall through to the base forwarding.
 */
package com.common.activity.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.android.base.view.BaseActivity;
import com.android.base.view.UIService;
import com.common.uiservice.PlanEditService;

public class DefaultPlanEdit extends BaseActivityService implements PlanEdit {
	private final String TAG = this.getClass().getName();
	private PlanEditService planEditService = null;

	private Bundle bundle;
	private AlertDialog dialog;

	@Override
	public void init(UIService uiService, BaseActivity activity) {
		super.init(uiService, activity);
		// uiService must be a PlanEditService; a missing intent, extras bundle or message key just
		// skips the prompt.
		planEditService = (PlanEditService) uiService;
		Intent intent = activity.getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				String message = bundle.getString("message");
				if (message != null) {
					planEditService.showMessage(message);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return planEditService.optionsActionsHandle(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			baseActivity.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
