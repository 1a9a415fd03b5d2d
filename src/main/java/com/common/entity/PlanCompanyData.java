/*
 * Data holder for a plan's course data: the count, state, type, minimum number and plan id are
 * kept as strings, and the course entries sit in two separately created synchronized lists.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 学习方案详情中计划课程数据
 */
public class PlanCompanyData extends Data{
	/**
	 * 学习方案详情中计划课程总数
	 */
	public String count;
	
	/**
	 * 计划状态
	 */
	public String cstate;
	
	/**
	 * 计划类型
	 */
	public String htype;
	/**
	 * 最少完成数
	 */
	public String minNum;

	/**
	 * 学习方案Id
	 */
	public String planId;
	
	/**
	 * 学习方案详情中计划课程
	 */
	public List<PlanCompanyEntity> courses = Collections.synchronizedList(new ArrayList<PlanCompanyEntity>());

	/**
	 * 学习方案详情中计划课程
	 */
	public List<PlanCompanyEntity> course = Collections.synchronizedList(new ArrayList<PlanCompanyEntity>());
	
	
	
	
	
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getHtype() {
		return htype;
	}

	public void setHtype(String htype) {
		this.htype = htype;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	/**
	 * Returns the minimum as a string, so callers must parse it themselves.
	 */
	public String getMinNum() {
		return minNum;
	}

	public void setMinNum(String minNum) {
		this.minNum = minNum;
	}

	/**
	 * Only course has accessors; courses is reached through its public field.
	 */
	public List<PlanCompanyEntity> getCourse() {
		return course;
	}

	/**
	 * Replaces the synchronized list with the caller's list as given, so later access is
	 * synchronized only if that list is.
	 */
	public void setCourse(List<PlanCompanyEntity> course) {
		this.course = course;
	}
	
	

}
