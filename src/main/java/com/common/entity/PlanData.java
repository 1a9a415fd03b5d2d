/*
 * Data holder for a list of PlanEntity plans that starts empty.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class PlanData extends Data {

	public List<PlanEntity> plans = new ArrayList<PlanEntity>();
}
