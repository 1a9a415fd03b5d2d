/*
 * Carries one study plan's data as public String fields, each also reachable through a plain
 * getter and setter, so code may read or write either way and sees the same value. Alongside the
 * fields it defines string codes for plan category, company-plan tabs, personal-plan status and
 * resource category, with label and code arrays that pair up by index. Codes repeat across groups:
 * "1" is an unselected company tab, a started personal plan and a resource category, so compare a
 * value only against the group it came from.
 */
package com.common.entity;

/**
 * 学习计划实体类
 * 
 * @ClassName: PlanEntity
 * 
 */
public class PlanEntity extends Data
{

	/**
	 * 学习计划ID
	 */
	public String planId;

	/**
	 * 学习计划名称
	 */
	public String title;

	/**
	 * 计划类别
	 */
	public String bbasis;

	/**
	 * 计划类别，22单位学习计划，11个人学习计划
	 */
	public final static String PLAN_TYPE_COMPANY = "22";
	/**
	 * Category codes are strings, so compare them with equals rather than ==; PlanType carries the
	 * same numbers, 22 and 11, as ints.
	 */
	public final static String PLAN_TYPE_PERSON = "11";

	/**
	 * 个人学习计划查询tab
	 */
	public final static String[] person_tabString = { "单位学习计划", "我的学习计划" };
	/**
	 * Paired with person_tabString by index: tab 0 shows 单位学习计划 and maps to "22", and tab 1 shows
	 * 我的学习计划 and maps to "11". Changing one array without the other mismatches labels and codes.
	 */
	public final static String[] person_tabID = { PLAN_TYPE_COMPANY, PLAN_TYPE_PERSON };

	/**
	 * 单位学习计划查询tab
	 */
	public final static String PLAN_TYPE_COMPANY_UNSELECTED = "1";
	/**
	 * Company-plan tab codes run from "1" to "3", in the same order as the labels below.
	 */
	public final static String PLAN_TYPE_COMPANY_STARTED = "2";
	public final static String PLAN_TYPE_COMPANY_ENDED = "3";

	public final static String[] person_company_tabString = { "待选课", "学习中", "已结束" };
	/**
	 * Indexed like person_company_tabString, so tab 1 (学习中) yields code "2"; both arrays must keep
	 * three entries in matching order.
	 */
	public final static String[] person_company_tabID = { PLAN_TYPE_COMPANY_UNSELECTED, PLAN_TYPE_COMPANY_STARTED, PLAN_TYPE_COMPANY_ENDED };

	/**
	 * 个人学习计划状态
	 */
	public final static String PLAN_TYPE_PERSON_STARTED = "1";
	/**
	 * Personal-plan status codes reuse the strings "1" to "3" from the company tab codes with a
	 * different meaning, so a bare "2" does not show which group it belongs to.
	 */
	public final static String PLAN_TYPE_PERSON_ENDED = "2";
	public final static String PLAN_TYPE_PERSON_DELETED = "3";

	/**
	 * 计划资源类别
	 */
	public final static String PLAN_RESOURCE_NULL = "0";
	/**
	 * Resource category codes run from "0" to "3", with "0" under the NULL name; nothing here ties
	 * a field to them or checks a value against them.
	 */
	public final static String PLAN_RESOURCE_BI = "1";
	public final static String PLAN_RESOURCE_XUAN = "2";
	public final static String PLAN_RESOURCE_CAN = "3";

	/**
	 * 计划目标/资源目标
	 */
	public String target;

	/**
	 * 计划需求
	 */
	public String demand;

	/**
	 * 计划定额
	 */
	public String isQuota;

	/**
	 * 是否为目标
	 */
	public String isTarget;

	/**
	 * 是否为学习范围
	 */
	public String isStudy;

	/**
	 * 课程状态
	 */
	public String cstate;

	/**
	 * 计划年份
	 */
	public String year;

	/**
	 * 开始时间
	 */
	public String startTime;

	/**
	 * 结束时间
	 */
	public String endTime;

	/**
	 * 需要完成
	 */
	public String requireNum;

	/**
	 * 可选
	 */
	public String electiveNum;

	/**
	 * 参考
	 */
	public String referNum;

	/**
	 * 选经
	 */
	public String etmin;

	/**
	 * 必经
	 */
	public String rfmin;

	/**
	 * 必修
	 */
	public String renum;

	/**
	 * 电子公告
	 */
	public String eenum;

	// 共享文件
	public String rrnum;

	/**
	 * 学习对象
	 */
	public String htype;

	/**
	 * 选修必经
	 */
	public String rebar;

	/**
	 * 引导页面展示
	 */
	public String eebar;
	public String rrbar;

	/**
	 * 学习进度
	 */
	public String schedule;

	/**
	 * 截止日期
	 */
	public String lastDay;

	/**
	 * 学习状态(TYPE_PERSON_DELETED)
	 */
	public String pstatus;

	/**
	 * 学习情况
	 */
	public String score;

	/**
	 * 已选
	 */
	public String selNum;

	/**
	 * 完成
	 */
	public String finishNum;

	/**
	 * 学习时间
	 */
	public String readTime;

	/* -------------getter/setter--------------- */

	public String getPlanId()
	{
		return planId;
	}

	/**
	 * Setters store the argument as given, without null checks, trimming or validation; because
	 * the fields are public, code can also bypass them entirely.
	 */
	public void setPlanId(String planId)
	{
		this.planId = planId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getBbasis()
	{
		return bbasis;
	}

	public void setBbasis(String bbasis)
	{
		this.bbasis = bbasis;
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getDemand()
	{
		return demand;
	}

	public void setDemand(String demand)
	{
		this.demand = demand;
	}

	public String getIsQuota()
	{
		return isQuota;
	}

	public void setIsQuota(String isQuota)
	{
		this.isQuota = isQuota;
	}

	public String getIsTarget()
	{
		return isTarget;
	}

	public void setIsTarget(String isTarget)
	{
		this.isTarget = isTarget;
	}

	public String getIsStudy()
	{
		return isStudy;
	}

	public void setIsStudy(String isStudy)
	{
		this.isStudy = isStudy;
	}

	public String getCstate()
	{
		return cstate;
	}

	public void setCstate(String cstate)
	{
		this.cstate = cstate;
	}

	public String getYear()
	{
		return year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	public String getStartTime()
	{
		return startTime;
	}

	/**
	 * Year, start and end times are kept as text; nothing here parses them or checks that the
	 * start precedes the end.
	 */
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getRequireNum()
	{
		return requireNum;
	}

	/**
	 * Counts such as requireNum, electiveNum and referNum are strings, so arithmetic needs parsing
	 * first, and Integer.parseInt throws NumberFormatException on null, empty or non-digit text.
	 */
	public void setRequireNum(String requireNum)
	{
		this.requireNum = requireNum;
	}

	public String getElectiveNum()
	{
		return electiveNum;
	}

	public void setElectiveNum(String electiveNum)
	{
		this.electiveNum = electiveNum;
	}

	public String getReferNum()
	{
		return referNum;
	}

	public void setReferNum(String referNum)
	{
		this.referNum = referNum;
	}

	public String getEtmin()
	{
		return etmin;
	}

	public void setEtmin(String etmin)
	{
		this.etmin = etmin;
	}

	public String getRfmin()
	{
		return rfmin;
	}

	public void setRfmin(String rfmin)
	{
		this.rfmin = rfmin;
	}

	public String getRenum()
	{
		return renum;
	}

	public void setRenum(String renum)
	{
		this.renum = renum;
	}

	public String getEenum()
	{
		return eenum;
	}

	public void setEenum(String eenum)
	{
		this.eenum = eenum;
	}

	public String getRrnum()
	{
		return rrnum;
	}

	public void setRrnum(String rrnum)
	{
		this.rrnum = rrnum;
	}

	public String getHtype()
	{
		return htype;
	}

	public void setHtype(String htype)
	{
		this.htype = htype;
	}

	public String getRebar()
	{
		return rebar;
	}

	public void setRebar(String rebar)
	{
		this.rebar = rebar;
	}

	public String getEebar()
	{
		return eebar;
	}

	public void setEebar(String eebar)
	{
		this.eebar = eebar;
	}

	public String getRrbar()
	{
		return rrbar;
	}

	public void setRrbar(String rrbar)
	{
		this.rrbar = rrbar;
	}

	public String getSchedule()
	{
		return schedule;
	}

	public void setSchedule(String schedule)
	{
		this.schedule = schedule;
	}

	public String getLastDay()
	{
		return lastDay;
	}

	public void setLastDay(String lastDay)
	{
		this.lastDay = lastDay;
	}

	public String getPstatus()
	{
		return pstatus;
	}

	/**
	 * Any string is accepted; the field's doc points at the personal status codes, but nothing
	 * here restricts it to PLAN_TYPE_PERSON_STARTED, _ENDED or _DELETED.
	 */
	public void setPstatus(String pstatus)
	{
		this.pstatus = pstatus;
	}

	public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public String getSelNum()
	{
		return selNum;
	}

	public void setSelNum(String selNum)
	{
		this.selNum = selNum;
	}

	public String getFinishNum()
	{
		return finishNum;
	}

	public void setFinishNum(String finishNum)
	{
		this.finishNum = finishNum;
	}

	public String getReadTime()
	{
		return readTime;
	}

	public void setReadTime(String readTime)
	{
		this.readTime = readTime;
	}
}
