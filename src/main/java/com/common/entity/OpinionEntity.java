/*
 * Data record of one opinion item; every field is a public string except sourceType, which is
 * private and starts as the default constant.
 */
package com.common.entity;

public class OpinionEntity extends Data {
	/**
	 * Named values for sourceType; the default one stays in place unless setSourceType changes it.
	 */
	static final public String SOURCE_TYPE_DEFAULT = "default";
	static final public String SOURCE_TYPE_NOTE = "note";

	public String opinion_id;
	public String opinion_name;
	public String opinion_abstract;
	public String content;
	public String opinion_heat;
	public String sourceUrl;
	public String date;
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
	 * Accepts any string, including null, not only the two constants.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
	
}
