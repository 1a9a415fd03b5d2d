/*
 * Serializable holder for one public-opinion item whose fields are all strings, plus a private
 * sourceType that starts as SOURCE_TYPE_DEFAULT. The TYPE_ codes are not stored in any field here,
 * so callers carry them separately.
 */
package com.common.entity;

import java.io.Serializable;

public class WlyqEntity implements Serializable {

	/**
	 * 标题
	 */
	public String opinion_name;

	/**
	 * 摘要
	 */
	public String opinion_abstract;

	/**
	 * 舆情内容
	 */
	public String content;

	/**
	 * 舆情ID
	 */
	public String opinion_id;

	/**
	 * 舆情热度
	 */
	public String opinion_heat;

	/**
	 * 舆情来源地址
	 */
	public String sourceUrl;

	/**
	 * 日期
	 */
	public String date;

	/**
	 * 0是资源中心，1是单位学习计划，2是自学学习计划
	 */
	public static final String TYPE_COMMON = "0";
	public static final String TYPE_COMPANY = "1";
	/**
	 * These codes, "0" to "2", differ from PlanEntity's "22" and "11" for the same company and
	 * personal split, so the two sets are not interchangeable.
	 */
	public static final String TYPE_PERSON = "2";

	public static final String SOURCE_TYPE_DEFAULT = "default";
	public static final String SOURCE_TYPE_NOTE = "note";

	/**
	 * 来源类型
	 */
	private String sourceType = SOURCE_TYPE_DEFAULT;

	public String getOpinion_name() {
		return opinion_name;
	}

	public void setOpinion_name(String opinion_name) {
		this.opinion_name = opinion_name;
	}

	public String getOpinion_abstract() {
		return opinion_abstract;
	}

	public void setOpinion_abstract(String opinion_abstract) {
		this.opinion_abstract = opinion_abstract;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOpinion_id() {
		return opinion_id;
	}

	public void setOpinion_id(String opinion_id) {
		this.opinion_id = opinion_id;
	}

	public String getOpinion_heat() {
		return opinion_heat;
	}

	public void setOpinion_heat(String opinion_heat) {
		this.opinion_heat = opinion_heat;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSourceType() {
		return sourceType;
	}

	/**
	 * Accepts any string, including null, replacing the default; nothing limits it to
	 * SOURCE_TYPE_DEFAULT or SOURCE_TYPE_NOTE.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
