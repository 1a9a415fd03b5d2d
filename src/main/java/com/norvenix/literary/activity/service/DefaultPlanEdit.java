/*
 * Activity service for plan editing. init casts the UI service to PlanEditService and shows any
 * "message" extra from the launching intent through it. Menu item selections go to the same
 * service, and the back key closes the activity. init must run before onOptionsItemSelected, which
 * uses the field that init sets.
 */
package com.norvenix.literary.activity.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.android.base.view.BaseActivity;
import com.android.base.view.BaseActivityService;
import com.android.base.view.UIService;
import com.common.uiservice.PlanEditService;

public class DefaultPlanEdit extends BaseActivityService implements PlanEdit {
    private final String TAG = getClass().getName();
    private PlanEditService planEditService;
    private AlertDialog dialog;
    private Bundle bundle;
    public DefaultPlanEdit(Activity _baseActivity) {
        super(_baseActivity);
    }

    public void init(UIService _uiService, BaseActivity _baseActivity) {
        super.init(_uiService);
        planEditService = (PlanEditService) _uiService;
        // A "message" extra, such as text a previous screen attached, is shown as soon as init
        // runs. A missing intent, missing extras or missing key each skip this quietly.
        Intent intent = _baseActivity.getIntent();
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
        boolean isHandle;
        // Back closes the activity and counts as handled; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            baseActivity.finish();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
}
