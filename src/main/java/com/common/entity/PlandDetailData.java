/*
 * Holds one plan's detail view: year, resource count, type, state, plan id and minimum as strings,
 * plus two lists of PlanDetailEntity items, courses and course, each wrapped by
 * Collections.synchronizedList. Only course has a getter and setter; courses is reached solely
 * through its public field.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlandDetailData extends Data
{
	/**
	 * 学习计划年份
	 */
	public String yearId;

	/**
	 * 资源条数
	 */
	public String count;

	/**
	 * 类型
	 */
	public String htype;

	/**
	 * 计划状态
	 */
	public String cstate;

	/**
	 * 学习计划Id
	 */
	public String planId;

	/**
	 * 最小学分
	 */
	public String minNum;

	/**
	 * 学习资源列表
	 */
	public List<PlanDetailEntity> courses = Collections.synchronizedList(new ArrayList<PlanDetailEntity>());

	/**
	 * 学习资源列表
	 */
	public List<PlanDetailEntity> course = Collections.synchronizedList(new ArrayList<PlanDetailEntity>());

	public String getYearId()
	{
		return yearId;
	}

	public void setYearId(String yearId)
	{
		this.yearId = yearId;
	}

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public String getHtype()
	{
		return htype;
	}

	public void setHtype(String htype)
	{
		this.htype = htype;
	}

	public String getCstate()
	{
		return cstate;
	}

	public void setCstate(String cstate)
	{
		this.cstate = cstate;
	}

	public String getPlanId()
	{
		return planId;
	}

	public void setPlanId(String planId)
	{
		this.planId = planId;
	}

	public String getMinNum()
	{
		return minNum;
	}

	public void setMinNum(String minNum)
	{
		this.minNum = minNum;
	}

	/**
	 * Returns the live list rather than a copy; iterating it across threads still needs a
	 * synchronized block on the list.
	 */
	public List<PlanDetailEntity> getCourse()
	{
		return course;
	}

	/**
	 * Stores the given list as is, so after this call thread safety depends on the list the caller
	 * passed.
	 */
	public void setCourse(List<PlanDetailEntity> course)
	{
		this.course = course;
	}

}
