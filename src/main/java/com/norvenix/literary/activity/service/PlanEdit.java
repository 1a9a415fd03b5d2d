/*
 * Marker contract for the plan-editing activity service; it adds nothing to ActivityService.
 */
package com.norvenix.literary.activity.service;

import com.android.base.view.ActivityService;

public interface PlanEdit extends ActivityService {

}
