/*
 * Marker subtype of ActivityService that adds no methods.
 */
package com.common.activity.service;

public interface PlanEdit extends ActivityService {

}
